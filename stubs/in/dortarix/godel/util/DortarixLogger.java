// Stand-in for the payment SDK's (in.dortarix.godel) logger: writes to android.util.Log and hands
// exceptions to the in-memory GodelTracker.
package in.dortarix.godel.util;

import android.util.Log;

import in.dortarix.godel.analytics.ExceptionTracker;
import in.dortarix.godel.analytics.GodelTracker;

public class DortarixLogger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void jsError(String tag, String error) {
        Log.e(tag, "JavaScript error: " + error);
    }

    public static void trackAndLogException(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        GodelTracker.getInstance().trackException(new ExceptionTracker().setDescription(message).setThrowable(throwable));
    }
}
