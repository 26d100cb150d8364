// Stand-in for the payment SDK's (in.dortarix.godel) tracker. It keeps events, infos, JavaScript errors
// and exceptions in memory and sends nothing.
package in.dortarix.godel.analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GodelTracker {

    private static GodelTracker instance;

    private final List<Event> events = new ArrayList<Event>();
    private final List<String> infos = new ArrayList<String>();
    private final List<String> jsErrors = new ArrayList<String>();
    private final List<ExceptionTracker> exceptions = new ArrayList<ExceptionTracker>();

    private GodelTracker() {
    }

    public static synchronized GodelTracker getInstance() {
        if (instance == null) {
            instance = new GodelTracker();
        }
        return instance;
    }

    public synchronized void trackEvent(Event event) {
        events.add(event);
    }

    public synchronized void trackInfo(String info) {
        infos.add(info);
    }

    public synchronized void trackJsError(Date date, String error) {
        jsErrors.add(date.getTime() + " " + error);
    }

    public synchronized void trackException(ExceptionTracker exception) {
        exceptions.add(exception);
    }
}
