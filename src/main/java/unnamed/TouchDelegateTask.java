/*
 * Reports a touch delivered through a TouchDelegateWrapper: only on the first finger down, it
 * sends the touch and the wrapped view to the tracker and records a VIEW_DOWN sample.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

class TouchDelegateTask implements Action {

    final TouchDelegateWrapper wrapper;

    final MotionEvent event;

    @Override
    public void execute() throws Exception {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The view is held through a weak reference; once it has been collected the touch is
            // dropped and nothing is recorded.
            View view = wrapper.view.get();
            if (view != null) {
                wrapper.tracker.onMotionEventOnView(event, view);
                GestureRecorder.getInstance().addTouch(TouchSampleType.VIEW_DOWN, event, null, view);
            }
        }
    }

    TouchDelegateTask(TouchDelegateWrapper wrapper, MotionEvent event) {
        this.wrapper = wrapper;
        this.event = event;
    }

}
