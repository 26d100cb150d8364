// Stand-in for the payment SDK's (in.dortarix.godel) session information: the attributes of the current
// payment session and the kind of network the device is on.
package in.dortarix.godel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class SessionInfo {

    private static SessionInfo instance;

    private final Map<String, String> attributes = new HashMap<String, String>();

    private SessionInfo() {
    }

    public static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    public synchronized String getSessionAttribute(String name) {
        return attributes.get(name);
    }

    public synchronized void setSessionAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * "wifi", "mobile" (the connection's type name in lower case) or "none" when there is no connection.
     */
    public String networkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager != null ? manager.getActiveNetworkInfo() : null;
        if (active == null || !active.isConnected()) {
            return "none";
        }
        return active.getTypeName().toLowerCase();
    }
}
