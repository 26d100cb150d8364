/*
 * Forwards a window touch to the tracker's onMotionEvent, which hands it to TouchTracker together
 * with the tracked view; WindowCallbackWrapper.dispatchTouchEvent queues one per touch.
 */
package unnamed;

import android.view.MotionEvent;

class MotionEventTask implements Action {

    final WindowCallbackWrapper wrapper;

    final MotionEvent event;

    @Override
    public void execute() throws Exception {
        wrapper.tracker.onMotionEvent(event);
    }

    MotionEventTask(WindowCallbackWrapper wrapper, MotionEvent event) {
        this.wrapper = wrapper;
        this.event = event;
    }

}
