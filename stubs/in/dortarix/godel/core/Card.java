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

    private final String cardNumber;
    private final String cvv;
    private final int expiryMonth;
    private final int expiryYear;

    public Card(String cardNumber, String cvv, int expiryMonth, int expiryYear) {
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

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
