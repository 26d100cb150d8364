/*
 * Forwards a touch caught by a popup's PopupTouchListener to that listener's tracker, which hands
 * it to TouchTracker together with the popup's tracked view.
 */
package unnamed;

import android.view.MotionEvent;

class PopupTouchTask implements Action {

    final PopupTouchListener listener;

    final MotionEvent event;

    @Override
    public void execute() throws Exception {
        listener.tracker.onMotionEvent(event);
    }

    PopupTouchTask(PopupTouchListener listener, MotionEvent event) {
        this.listener = listener;
        this.event = event;
    }

}
