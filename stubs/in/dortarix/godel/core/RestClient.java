// Stand-in for the payment SDK's (in.dortarix.godel) REST client. It contacts no server: it answers every
// request the way the payment service answers a device that is not signed in and has paid nothing.
package in.dortarix.godel.core;

import in.dortarix.godel.util.DortarixLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

public class RestClient {

    private static final String TAG = RestClient.class.getName();

    /**
     * The answer names the order the request was about (under "orderId" or "order_id"), says it is not
     * paid, and holds no stored cards.
     */
    public static byte[] postData(String url, Map<String, Object> params) {
        DortarixLogger.d(TAG, "POST " + url + " answered as not signed in");
        try {
            JSONObject answer = new JSONObject();
            answer.put("status", "NOT_AUTHENTICATED");
            answer.put("paid", false);
            Object orderId = params.containsKey("orderId") ? params.get("orderId") : params.get("order_id");
            if (orderId != null) {
                answer.put("orderId", orderId);
            }
            return answer.toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resources are only served to a signed-in device, so every GET is refused.
     */
    public static byte[] get(String url) {
        DortarixLogger.d(TAG, "GET " + url + " refused: not signed in");
        throw new IllegalStateException("Not signed in: " + url);
    }
}
