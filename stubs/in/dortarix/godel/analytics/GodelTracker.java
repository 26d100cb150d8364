// Stand-in for the payment SDK's (in.dortarix.godel) tracker. It keeps nothing and sends nothing.
package in.dortarix.godel.analytics;

import java.util.Date;

public class GodelTracker {

    private static GodelTracker instance;

    private GodelTracker() {
    }

    public static synchronized GodelTracker getInstance() {
        if (instance == null) {
            instance = new GodelTracker();
        }
        return instance;
    }

    public void trackEvent(Event event) {
    }

    public void trackInfo(String info) {
    }

    public void trackJsError(Date date, String error) {
    }

    public void trackException(ExceptionTracker exception) {
    }
}
