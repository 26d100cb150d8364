// Stand-in for the payment SDK's (in.dortarix.godel) details of the payment a browser fragment shows:
// the issuing bank and the card brand.
package in.dortarix.godel.core;

public class PaymentDetails {

    private final String bank;
    private final Card.CardBrand cardBrand;

    public PaymentDetails(String bank, Card.CardBrand cardBrand) {
        this.bank = bank;
        this.cardBrand = cardBrand;
    }

    public String getBank() {
        return bank;
    }

    public Card.CardBrand getCardBrand() {
        return cardBrand;
    }
}
