/*
 * Holds a description and a Throwable, set through setters that return this so calls can be
 * chained. The constructor captures the creation time, which is exposed only through a getter.
 */
package in.dortarix.godel.analytics;

import java.util.Date;

public class ExceptionTracker {
    String description;
    Date timeStamp;
    Throwable throwable;

    public String getDescription() {
        return description;
    }

    public ExceptionTracker setDescription(String description) {
        this.description = description;
        return this;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public ExceptionTracker setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public ExceptionTracker() {
        this.timeStamp = new Date();
    }
}
