/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): the payment
 * provider's side of the card data encryption. It holds an RSA key pair (made once per JVM); the
 * public half goes into each country configuration as adyen_encryption_public_key, and card data
 * arriving as "cse_aesgcm_1$<Base64 RSA-wrapped AES key>$<Base64 nonce + AES/GCM output>" is
 * opened with the private half.
 */
package com.global.foodpanda.android.servidor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Cifrado {
    static final String PREFIJO = "cse_aesgcm_1";
    private static KeyPair claves;

    private Cifrado() {
    }

    private static synchronized KeyPair claves() {
        if (claves == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                claves = g.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return claves;
    }

    /** Base64 X.509 SubjectPublicKeyInfo, one of the two forms the app reads. */
    static String clavePublica() {
        return Base64.getEncoder().encodeToString(claves().getPublic().getEncoded());
    }

    /** The card data JSON, or null when the text is not card data this key can open. */
    static String descifrar(String texto) {
        if (texto == null) {
            return null;
        }
        String[] partes = texto.split("\\$");
        if (partes.length != 3 || !PREFIJO.equals(partes[0])) {
            return null;
        }
        try {
            byte[] envuelta = Base64.getDecoder().decode(partes[1]);
            byte[] carga = Base64.getDecoder().decode(partes[2]);
            if (carga.length <= 12) {
                return null;
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, claves().getPrivate());
            byte[] claveAes = rsa.doFinal(envuelta);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(claveAes, "AES"), new GCMParameterSpec(128, Arrays.copyOfRange(carga, 0, 12)));
            byte[] claro = aes.doFinal(carga, 12, carga.length - 12);
            return new String(claro, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
