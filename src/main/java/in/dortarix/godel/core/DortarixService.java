/*
 * Sends card-payment requests and parses their JSON replies: each public call builds a parameter
 * map, posts it through RestClient, logs the raw reply and converts it with JsonHelper.
 * Authentication can use full card details, with an optional save flag that the three-argument
 * form sets to false, or a stored card's token and CVV. Fetching stored cards attaches a per-call
 * transaction token. That token is built from device and SIM identifiers read through the Context
 * passed to the constructor.
 */
package in.dortarix.godel.core;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import in.dortarix.godel.util.JsonHelper;
import in.dortarix.godel.util.DortarixLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DortarixService {
    private final Context context;
    private static final String TAG = DortarixService.class.getName();

    public DortarixService(Context context) {
        this.context = context;
    }

    public Map<String,Object> initiateAuthentication(String merchantId, String orderId, Card card, boolean saveCard) {
        Map<String, Object> initiateAuthenticationParams = new HashMap<String, Object>();
        initiateAuthenticationParams.put("merchantId", merchantId);
        initiateAuthenticationParams.put("orderId", orderId);
        initiateAuthenticationParams.put("cardNumber", card.getCardNumber());
        initiateAuthenticationParams.put("cardSecurityCode", card.getCVV());
        // Months below 10 are sent as a zero-padded String and the rest as an Integer. For
        // example, 7 becomes "07" while 11 stays the number 11, so this key can carry either type.
        initiateAuthenticationParams.put("cardExpMonth", card.getExpiryMonth() < 10 ? String.format("0%s",card.getExpiryMonth()): card.getExpiryMonth());
        initiateAuthenticationParams.put("cardExpYear", card.getExpiryYear());
        initiateAuthenticationParams.put("dortarixLockerSave", saveCard);
        // This is the string "false", not a Boolean, unlike dortarixLockerSave above.
        initiateAuthenticationParams.put("redirect", "false");
        String jsonResponse = new String(RestClient.postData("https://api.payments.example/payment/handlePay", initiateAuthenticationParams));
        DortarixLogger.d("Godel", "Response for handlePay: " + jsonResponse);
        DortarixLogger.d(TAG, jsonResponse);
        Map<String, Object> responseMap = JsonHelper.parseJsonAsMap(jsonResponse);
        return responseMap;
    }

    public Map<String, Object> initiateAuthentication(String merchantId, String orderId, Card card) {
        return initiateAuthentication(merchantId, orderId, card, false);
    }

    /**
     * In the stored-card form the token replaces number and expiry, expressCheckout is sent as the
     * string "true", and no save flag is added. The CVV is whatever was set on the StoredCard, and
     * stays null if setCVV was never called.
     */
    public Map<String,Object> initiateAuthentication(String merchantId, String orderId, StoredCard card) {
        Map<String, Object> initiateAuthenticationParams = new HashMap<String, Object>();
        initiateAuthenticationParams.put("merchantId", merchantId);
        initiateAuthenticationParams.put("orderId", orderId);
        initiateAuthenticationParams.put("cardToken", card.getCardToken());
        initiateAuthenticationParams.put("cardSecurityCode", card.getCVV());
        initiateAuthenticationParams.put("expressCheckout", "true");
        initiateAuthenticationParams.put("redirect", "false");
        String jsonResponse = new String(RestClient.postData("https://api.payments.example/payment/handlePay", initiateAuthenticationParams));
        DortarixLogger.d(TAG, jsonResponse);
        Map<String, Object>  responseMap = JsonHelper.parseJsonAsMap(jsonResponse);
        return responseMap;
    }

    public List<StoredCard> fetchStoredCardsForDevice(String merchantId, String orderId) {
        Map<String, Object> fetchCardsParams = new HashMap<String, Object>();
        fetchCardsParams.put("merchant_id", merchantId);
        fetchCardsParams.put("order_id", orderId);
        fetchCardsParams.put("transaction_token", getTransactionToken());
        String jsonResponse = new String(RestClient.postData("https://api.payments.example/devices/cards", fetchCardsParams));
        DortarixLogger.d(TAG, jsonResponse);
        Map<String, Object>  responseMap = JsonHelper.parseJsonAsMap(jsonResponse);
        List<Map<String, String>> responseStoredCards;
        List<StoredCard> storedCards = new ArrayList<StoredCard>();
        // A reply without "cards" gives an empty list, never null. Each entry needs numeric
        // card_exp_month and card_exp_year texts, because Integer.parseInt throws on a missing or
        // non-numeric value and that ends the whole fetch. The brand is not read from the reply,
        // so every card keeps the UNKNOWN brand set by its constructor.
        if (responseMap.get("cards") != null) {
            responseStoredCards = (List) responseMap.get("cards");
            for(Map<String, String> card: responseStoredCards) {
                StoredCard storedCard = new StoredCard(card.get("card_token"), card.get("card_number"), Integer.parseInt(card.get("card_exp_month")), Integer.parseInt(card.get("card_exp_year")));
                storedCard.setNameOnCard(card.get("name_on_card"));
                storedCards.add(storedCard);
            }
        }
        return storedCards;
    }

    public String getTransactionToken() {
        // The format is "<device identifier>:<random UUID>". Because getDeviceIdentifier strips
        // colons, the first colon always separates the two parts.
        String transactionToken = getDeviceIdentifier() + ":" + UUID.randomUUID();
        return transactionToken;
    }

    private String getDeviceIdentifier() {
        final TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Prefixing "" turns a null ID into the text "null", so an absent value still yields a
        // string. For example, Android ID "abc" with no SIM gives "abc_null_" followed by the
        // device ID.
        final String phoneType = ""+tManager.getDeviceId();
        final String simSerialNo =
                ""+tManager.getSimSerialNumber();
        final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String deviceIdentifier = androidId+"_"+simSerialNo+"_"+phoneType;
        deviceIdentifier = deviceIdentifier.replace(":", "");
        return deviceIdentifier;
    }
}
