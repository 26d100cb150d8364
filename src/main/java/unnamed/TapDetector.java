/*
 * Detects taps by remembering where and when each pointer went down, keyed by pointer id, and
 * comparing that with the pointer's up event. onTouchEvent sends down events to recordPointerDown
 * and up events to checkForTap. checkForTap tells the listener only when the movement on each axis
 * stays under tapSlop and the press lasts under tapTimeout.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.HashMap;

class TapDetector {

    public TapDetector(TapListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false for every event, so it never marks an event as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The action index picks the pointer whose state changed; for a plain DOWN or UP it is 0.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                recordPointerDown(pointerId, event.getX(pointerIndex), event.getY(pointerIndex), event.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                checkForTap(pointerId, event.getX(pointerIndex), event.getY(pointerIndex), event.getEventTime(), event);
                break;
        }
        return false;
    }

    private void checkForTap(int pointerId, float x, float y, long eventTime, MotionEvent event) {
        DownPoint downPoint = downPoints.get(pointerId);
        // Each axis is checked on its own, so a move of 25 dp on both x and y still counts as a
        // tap, although its straight-line length of about 35 dp exceeds 30. A null listener never
        // produces a tap.
        boolean isTap = listener != null
                && Clock.pxToDp(Math.abs(x - downPoint.downX)) < tapSlop
                && Clock.pxToDp(Math.abs(y - downPoint.downY)) < tapSlop
                && eventTime - downPoint.downTime < tapTimeout;
        if (isTap) {
            listener.onTap(event);
        }
    }

    private void recordPointerDown(int pointerId, float x, float y, long downTime) {
        // A new down for the same id replaces the old entry rather than adding one.
        downPoints.put(pointerId, new DownPoint(this, x, y, downTime));
    }

    private HashMap<Integer, DownPoint> downPoints = new HashMap<>();
    /**
     * Compared against distances that pxToDp has converted.
     */
    int tapSlop = 30;
    /**
     * In the same milliseconds as MotionEvent.getEventTime, so 1500 is 1.5 s.
     */
    short tapTimeout = 1500;
    private TapListener listener;
}
