/*
 * Serializable holder for a card saved on the server: token, masked number and expiry are fixed
 * when it is built, while brand, holder name and CVV can change. The brand starts as UNKNOWN and
 * the name as empty. The CVV stays null until setCVV is called, and the stored-card authentication
 * request reads it from there.
 */
package in.dortarix.godel.core;

import java.io.Serializable;

public class StoredCard implements Serializable {
    private final String maskedCardNumber;
    private final String cardToken;
    private Card.CardBrand cardBrand;
    private final int expiryMonth;
    private final int expiryYear;
    private String nameOnCard;
    private String cvv;

    public StoredCard(String cardToken, String maskedCardNumber, int expiryMonth, int expiryYear) {
        this.cardToken = cardToken;
        this.maskedCardNumber = maskedCardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cardBrand = Card.CardBrand.UNKNOWN;
        this.nameOnCard = "";
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getCardToken() {
        return cardToken;
    }

    public Card.CardBrand getCardBrand() {
        return cardBrand;
    }

    /**
     * Upper-cases the name and looks up the matching CardBrand constant, falling back to UNKNOWN
     * when none matches. A null name throws NullPointerException, which is not caught.
     */
    public void setCardBrand(String brand) {
        try {
            setCardBrand(Card.CardBrand.valueOf(brand.toUpperCase()));
        } catch (IllegalArgumentException e) {
            setCardBrand(Card.CardBrand.UNKNOWN);
        }

    }

    public void setCardBrand(Card.CardBrand cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getCVV() {
        return cvv;
    }

    public void setCVV(String CVV) {
        this.cvv = CVV;
    }
    /**
     * Takes the last four characters, so "XXXXXXXXXXXX1234" gives "1234". A masked number shorter
     * than four characters throws StringIndexOutOfBoundsException.
     */
    public String getLastFourDigits() {
        return maskedCardNumber != null ? maskedCardNumber.substring(maskedCardNumber.length() - 4) : null;
    }
}
