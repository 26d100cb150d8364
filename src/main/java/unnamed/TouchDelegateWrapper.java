/*
 * Takes a view's touch-delegate slot: each touch is queued as a TouchDelegateTask, then passed to
 * the delegate the view had before, whose result is returned.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Touch delegate that reports touches on a view and passes them on to the
 * view's original delegate.
 */

class TouchDelegateWrapper extends TouchDelegate {

    final ViewTracker tracker;

    private TouchDelegate originalDelegate;

    WeakReference<View> view;

    public TouchDelegateWrapper(ViewTracker tracker, View view) {
        // The delegate bounds are an empty Rect; when view is null, both the delegate view and the
        // weak reference fall back to the tracker's view, but no earlier delegate is captured, so
        // touches then return false.
        super(new Rect(), view == null ? tracker.getView() : view);
        this.tracker = tracker;
        this.view = new WeakReference<View>(view == null ? tracker.getView() : view);
        if (view != null) {
            this.originalDelegate = view.getTouchDelegate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TaskDispatcher.dispatch(new TouchDelegateTask(this, event));
        if (originalDelegate != null) {
            return originalDelegate.onTouchEvent(event);
        }
        return false;
    }

}
