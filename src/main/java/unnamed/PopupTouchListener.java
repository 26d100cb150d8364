package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Popup's touch listener that reports touches and passes them on to the original listener.
 */
class PopupTouchListener implements View.OnTouchListener {

    final ViewTracker tracker;

    PopupTouchListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TaskDispatcher.dispatch(new PopupTouchTask(this, event));
        if (tracker.popupTouchListener != null) {
            return tracker.popupTouchListener.onTouch(view, event);
        }
        return false;
    }

}
