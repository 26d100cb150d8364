/*
 * Replaces a window's callback, installed by ViewTracker.install, so touches and keys can be
 * reported while each call still reaches the callback the window had before. Every method fetches
 * that original from the tracker and forwards to it, falling back to false, null or no action when
 * there is none. Touches are queued through TaskDispatcher twice: before forwarding as a
 * MotionEventTask, and after it, with the dispatch result, as a TouchUpTask. Key events become
 * KeyEventTasks, and opening a menu or closing a panel sets or clears the tracker's menu, which
 * ViewTracker uses to filter menu-item views.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window.Callback;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;

/**
 * Window's callback wrapper to pass all touches to our touch tracker class and
 * still keep all other callbacks.
 */
class WindowCallbackWrapper implements Callback {

    /**
     * Holds the original callback that all forwarded calls reach; MotionEventTask also reaches the
     * tracker through this field.
     */
    final ViewTracker tracker;

    WindowCallbackWrapper(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Callback original = tracker.getOriginalCallback();
        // Without an original callback the menu is not stored, and false keeps the menu from
        // opening.
        if (original == null) {
            return false;
        }
        // The original handles the menu first; the menu is stored afterwards whatever the result,
        // so ViewTracker.removeMenuItemViews can keep only views that belong to this menu's items.
        boolean isOpen = original.onMenuOpened(featureId, menu);
        tracker.setMenu(menu);
        return isOpen;
    }

    @Override
    public void onWindowAttributesChanged(LayoutParams params) {
        Callback original = tracker.getOriginalCallback();
        if (original != null) {
            original.onWindowAttributesChanged(params);
        }

    }

    @Override
    public void onAttachedToWindow() {
        Callback original = tracker.getOriginalCallback();
        if (original != null) {
            original.onAttachedToWindow();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Callback original = tracker.getOriginalCallback();
        if (original != null) {
            original.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        Callback original = tracker.getOriginalCallback();
        if (original != null) {
            original.onPanelClosed(featureId, menu);
            // setMenu(null) also drops the tracker's touched-views list; this clearing happens
            // only when an original callback exists.
            tracker.setMenu(null);
        }
    }

    @TargetApi(12)
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // dispatchGenericMotionEvent exists only from API 12, so below that the call is skipped
        // and the event counts as not consumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            Callback original = tracker.getOriginalCallback();
            if (original != null) {
                return original.dispatchGenericMotionEvent(event);
            }
        }
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        Callback original = tracker.getOriginalCallback();
        return (original == null) ? false : original.onSearchRequested();
    }

    @TargetApi(11)
    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Action mode callbacks exist only from API 11; on older releases nothing is forwarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Callback original = tracker.getOriginalCallback();
            if (original != null) {
                original.onActionModeStarted(mode);
            }
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        Callback original = tracker.getOriginalCallback();
        return (original == null) ? false : original.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;

        // Queued before forwarding, so this report is dispatched ahead of the TouchUpTask below
        // for the same event.
        TaskDispatcher.dispatch(new MotionEventTask(this, event));

        Callback original = tracker.getOriginalCallback();

        // With no original callback, the window's own superDispatchTouchEvent handles the touch;
        // if the tracker has no live window, the touch counts as unhandled and no TouchUpTask is
        // queued.
        if (original == null) {
            if (tracker.getWindow() == null) {
                return false;
            } else {
                result = tracker.getWindow().superDispatchTouchEvent(event);
            }
        } else {
            result = original.dispatchTouchEvent(event);
        }

        // The result tells TouchUpTask whether any view consumed the touch; only an unconsumed
        // ACTION_UP is reported as an unhandled touch.
        TaskDispatcher.dispatch(new TouchUpTask(this, result, event));

        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is queued, but KeyEventTask records only back-key downs; the key still
        // goes on to the original.
        TaskDispatcher.dispatch(new KeyEventTask(this, event));

        Callback original = tracker.getOriginalCallback();
        return (original == null) ? false : original.dispatchKeyEvent(event);
    }

    @TargetApi(11)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Stays null below API 11 or when there is no original callback.
        ActionMode mode = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Callback original = tracker.getOriginalCallback();
            if (original != null) {
                mode = original.onWindowStartingActionMode(callback);
            }
        }
        return mode;
    }

    @TargetApi(11)
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // dispatchKeyShortcutEvent exists only from API 11; below that, or with no original, the
        // shortcut counts as not handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Callback original = tracker.getOriginalCallback();
            if (original != null) {
                return original.dispatchKeyShortcutEvent(event);
            }
        }
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        Callback original = tracker.getOriginalCallback();
        return (original == null) ? null : original.onCreatePanelView(featureId);
    }

    @Override
    public void onContentChanged() {
        final Callback original = tracker.getOriginalCallback();
        if (original != null) {
            original.onContentChanged();
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        Callback original = tracker.getOriginalCallback();
        return (original == null) ? false : original.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Callback original = tracker.getOriginalCallback();
        return (original == null) ? false : original.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        Callback original = tracker.getOriginalCallback();
        if (original != null) {
            original.onDetachedFromWindow();
        }
    }

    @TargetApi(11)
    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Callback original = tracker.getOriginalCallback();
            if (original != null) {
                original.onActionModeFinished(mode);
            }
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        Callback original = tracker.getOriginalCallback();
        return (original == null) ? false : original.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Callback original = tracker.getOriginalCallback();
        return (original == null) ? false : original.onMenuItemSelected(featureId, item);
    }

    /**
     * Lets code that holds only the window's callback find the ViewTracker behind it.
     */
    public ViewTracker getTracker() {
        return tracker;
    }
}
