/*
 * Reports a touch that nothing consumed: WindowCallbackWrapper queues it after dispatch with the
 * callback's result, and only an unhandled ACTION_UP reaches GestureRecorder.onUnhandledTouch.
 */
package unnamed;

import android.view.MotionEvent;

class TouchUpTask implements Action {

    final WindowCallbackWrapper wrapper;

    final boolean handled;

    final MotionEvent event;

    @Override
    public void execute() throws Exception {

        if (!handled) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                GestureRecorder.getInstance().onUnhandledTouch(event);
            }
        }

    }

    TouchUpTask(WindowCallbackWrapper wrapper, boolean handled, MotionEvent event) {
        this.wrapper = wrapper;
        this.handled = handled;
        this.event = event;
    }

}
