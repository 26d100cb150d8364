/*
 * Classifies a card number by matching its leading digits against per-brand prefix lists and
 * returns one of the brand codes declared below, or null. The static block loads the lists into an
 * insertion-ordered map, and getCreditCardType walks that map in order, so the first brand with a
 * matching prefix wins.
 */
package com.global.foodpanda.android.utils.payment;

import java.util.LinkedHashMap;
import java.util.Map;

public class CardUtils {
    public static final String CREDIT_CARD_AMERICAN_EXPRESS = "ae";
    public static final String CREDIT_CARD_CARTE_BLANCHE = "cb";
    public static final String CREDIT_CARD_DINERS_CLUB = "dc";
    public static final String CREDIT_CARD_DISCOVER = "disc";
    public static final String CREDIT_CARD_EN_ROUTE = "er";
    public static final String CREDIT_CARD_JCB = "jcb";
    public static final String CREDIT_CARD_MASTER_CARD = "mastercard";
    public static final String CREDIT_CARD_VISA = "visa";
    private static final String[] amexPrefixes = {"34", "37"};
    private static final String[] dinersClubPrefixes = {"300", "301", "302", "303", "304", "305", "36"};
    private static final String[] carteBlanchePrefixes = {"38"};
    private static final String[] discoverPrefixes = {"6011"};
    private static final String[] enRoutePrefixes = {"2014", "2149"};
    private static final String[] jcbPrefixes = {"3"};
    private static final String[] masterCardPrefixes = {"51", "52", "53", "54", "55"};
    private static final String[] visaPrefixes = {"4"};
    private static final String[] jcbAltPrefixes = {"2131", "1800"};
    /**
     * Iteration follows insertion order, which sets the brand precedence used by
     * getCreditCardType.
     */
    private static final LinkedHashMap<String, String[]> cardTypePrefixes = new LinkedHashMap<>();

    static {
        cardTypePrefixes.put(CREDIT_CARD_AMERICAN_EXPRESS, amexPrefixes);
        cardTypePrefixes.put(CREDIT_CARD_DINERS_CLUB, dinersClubPrefixes);
        cardTypePrefixes.put(CREDIT_CARD_CARTE_BLANCHE, carteBlanchePrefixes);
        cardTypePrefixes.put(CREDIT_CARD_MASTER_CARD, masterCardPrefixes);
        cardTypePrefixes.put(CREDIT_CARD_EN_ROUTE, enRoutePrefixes);
        cardTypePrefixes.put(CREDIT_CARD_JCB, jcbAltPrefixes);
        cardTypePrefixes.put(CREDIT_CARD_DISCOVER, discoverPrefixes);
        // A second put on an existing key replaces its value but keeps its first position, so jcb
        // is tested with the single prefix "3", after en route and before discover.
        cardTypePrefixes.put(CREDIT_CARD_JCB, jcbPrefixes);
        cardTypePrefixes.put(CREDIT_CARD_VISA, visaPrefixes);
    }

    public static String getCreditCardType(String cardNumber) {
        // Anything shorter than four characters is rejected before prefixes are checked, so "411"
        // gives null.
        if ((cardNumber == null) || (cardNumber.length() < 4)) return null;

        for (Map.Entry<String, String[]> entry : cardTypePrefixes.entrySet()) {
            String[] allKnownPrefixes = entry.getValue();
            for (String knownPrefix : allKnownPrefixes) {
                // The first match returns: "3712..." hits amex "37", "3800..." reaches carte
                // blanche "38", and "3900..." falls through to jcb "3".
                if (cardNumber.startsWith(knownPrefix)) return entry.getKey();
            }
        }

        return null;
    }

}
