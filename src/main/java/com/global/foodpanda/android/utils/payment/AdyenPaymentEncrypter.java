package com.global.foodpanda.android.utils.payment;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Client-side encryption of card data for the payment provider, so the card number and CVC leave
 * the device only in a form the holder of the private key can read.
 *
 * <p>Each call makes a fresh 256-bit AES key and a 12-byte random nonce, encrypts the data with
 * AES/GCM, and encrypts the AES key with the provider's RSA public key (PKCS#1 v1.5). The result
 * is one string of three parts joined by "$":
 * {@code <PREFIX>$<Base64 RSA-encrypted AES key>$<Base64 nonce followed by the AES/GCM output>}.
 *
 * <p>The public key comes from the country configuration in either of two forms: the RSA exponent
 * and modulus as hex joined by "|" ("10001|C4A2..."), or a Base64 (or PEM) X.509
 * SubjectPublicKeyInfo.
 */
public class AdyenPaymentEncrypter {

    /**
     * This is the first part of the output and names its layout. Changing it changes the format
     * the receiving side has to parse.
     */
    public static final String PREFIX = "cse_aesgcm_1";
    private static final String SEPARATOR = "$";
    private static final int AES_KEY_BITS = 256;
    /**
     * 12 bytes is the usual GCM nonce size. A nonce must never repeat under one key, and a fresh
     * key for each call already ensures that.
     */
    private static final int NONCE_BYTES = 12;
    /**
     * doFinal appends the 16-byte tag to the ciphertext, so the sealed output is 16 bytes longer
     * than the input.
     */
    private static final int TAG_BITS = 128;

    private final PublicKey publicKey;
    private final SecureRandom random = new SecureRandom();
    private final GeneralSecurityException keyError;

    /**
     * An unreadable key is reported by encrypt, as an EncrypterException.
     */
    public AdyenPaymentEncrypter(String publicKey) {
        PublicKey key = null;
        GeneralSecurityException error = null;
        try {
            key = parsePublicKey(publicKey);
        } catch (GeneralSecurityException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new GeneralSecurityException("Unreadable public key", e);
        }
        this.publicKey = key;
        this.keyError = error;
    }

    /**
     * Encrypts the given text (the card data JSON).
     *
     * @throws EncrypterException when the public key could not be read or a cipher is missing
     */
    public String encrypt(String data) throws EncrypterException {
        if (publicKey == null) {
            throw new EncrypterException("No usable public key", keyError);
        }
        if (data == null) {
            throw new EncrypterException("Nothing to encrypt", null);
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(AES_KEY_BITS, random);
            SecretKey aesKey = generator.generateKey();

            byte[] nonce = new byte[NONCE_BYTES];
            random.nextBytes(nonce);

            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(TAG_BITS, nonce));
            // Example: 40 bytes of JSON give 56 sealed bytes, and the payload is then 68 bytes.
            byte[] sealed = aes.doFinal(data.getBytes(Charset.forName("UTF-8")));

            // The nonce comes first, so the reader splits off the leading 12 bytes.
            byte[] payload = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, payload, 0, nonce.length);
            System.arraycopy(sealed, 0, payload, nonce.length, sealed.length);

            // PKCS#1 v1.5 takes at most (modulus bytes - 11), so the 32-byte key needs a modulus
            // of at least 43 bytes. The output is as long as the modulus, e.g. 256 bytes for 2048
            // bits.
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey, random);
            byte[] wrappedKey = rsa.doFinal(aesKey.getEncoded());

            // NO_WRAP keeps line breaks out of the parts, so the string is a single line joined
            // only by "$".
            return PREFIX + SEPARATOR + Base64.encodeToString(wrappedKey, Base64.NO_WRAP)
                    + SEPARATOR + Base64.encodeToString(payload, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new EncrypterException("Card data could not be encrypted", e);
        }
    }

    private static PublicKey parsePublicKey(String key) throws GeneralSecurityException {
        if (key == null || key.trim().length() == 0) {
            throw new GeneralSecurityException("Empty public key");
        }
        String trimmed = key.trim();
        KeyFactory factory = KeyFactory.getInstance("RSA");
        int bar = trimmed.indexOf('|');
        // A "|" at index 0 means there is no exponent, so that input falls through to the X.509
        // path. The exponent comes first in the string, while RSAPublicKeySpec takes the modulus
        // first.
        if (bar > 0) {
            // Both halves are hex. For example, "10001" is the exponent 65537.
            BigInteger exponent = new BigInteger(trimmed.substring(0, bar).trim(), 16);
            BigInteger modulus = new BigInteger(trimmed.substring(bar + 1).trim(), 16);
            return factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
        }
        // PEM armour lines, if any, are dropped; Base64.DEFAULT skips the line breaks.
        byte[] encoded = Base64.decode(trimmed.replaceAll("-----[A-Z ]+-----", ""), Base64.DEFAULT);
        return factory.generatePublic(new X509EncodedKeySpec(encoded));
    }
}
