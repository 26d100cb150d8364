// Stand-in for Google Analytics v4 (play-services-analytics) GoogleAnalytics: makes the
// in-memory Trackers the app uses. Nothing is dispatched anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * A tracker configured by an xml resource: its tracking id is the resource's
     * &lt;string name="ga_trackingId"&gt; (null if the resource names none).
     */
    public Tracker newTracker(int configResId) {
        // Only ga_trackingId is read; the real tracker configuration also applies keys such as
        // ga_autoActivityTracking.
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                    break;
                }
            }
        } catch (Exception e) {
            // an unreadable configuration leaves the tracker without an id
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }

    /** Seconds between dispatches of queued hits: nothing is dispatched. */
    public void setLocalDispatchPeriod(int seconds) {
    }
}
