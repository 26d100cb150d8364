// Stand-in for the payment SDK's (in.dortarix.godel) card to pay with: number, security code and expiry.
package in.dortarix.godel.core;

public class Card {

    /**
     * Card schemes the footer has an icon for, and UNKNOWN for any other.
     */
    public enum CardBrand {
        VISA,
        MASTERCARD,
        MAESTRO,
        DINERSCLUB,
        DISCOVER,
        JCB,
        AMEX,
        UNKNOWN
    }

    private String cardNumber;
    private String cvv;
    private int expiryMonth;
    private int expiryYear;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCVV() {
        return cvv;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }
}
