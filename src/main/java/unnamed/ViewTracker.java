package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.appsee.AppseeBackgroundUploader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ViewTracker {
    private Window.Callback originalCallback;

    private Window.Callback wrappedCallback;

    private WeakReference<Object> targetRef;

    private WeakReference<View> viewRef;

    private ViewsListener listener;

    private static HashMap<Class<?>, String> classCallbacks = new HashMap<Class<?>, String>();

    private WeakReference<Menu> menuRef;

    private WeakReference<List<View>> touchedViews;

    private long timestamp = 0L;

    View.OnTouchListener popupTouchListener;

    /**
     * Finds the views of the target and passes them to the listener.
     */
    public void notifyViews() throws Exception {
        if (listener != null && SessionManager.getInstance().isStarted() && (SessionConfig.getInstance().isRecordOnLaunch() && SessionConfig.getInstance().isReportEnabled())) {
            List<View> list = findViews();
            if (list != null && !list.isEmpty()) {
                removeMenuItemViews(list);
                if (getWindow() != null) {
                    listener.onViewsFound(this, list);
                }
            }
        }
    }

    /**
     * Returns views to notify.
     * 
     * @return views to notify, or null if none were found
     */
    private List<View> findViews() throws Exception {
        Object view = targetRef.get();
        if (view == null) {
            return null;
        }

        List<View> views = null;
        if (view instanceof Window) {
            Object[] viewRefs = (Object[]) ReflectionUtils.getFieldValue(getWindow(), AppseeBackgroundUploader.g(""));

            if (viewRefs != null && viewRefs.length > 0) {
                for (Object v : viewRefs) {
                    if (v != null) {
                        Object refView = ReflectionUtils.getFieldValue(v, AppseeBackgroundUploader.g(""));
                        View viewForHost = (View)refView;
                        views = collectViews(viewForHost);
                        if (views != null && !views.isEmpty()) {
                            return views;
                        }
                    }
                }
            }
        } else if (view instanceof PopupWindow) {
            views = collectViews(getView());
            if (views != null && !views.isEmpty()) {
                return views;
            }
        }

        return null;
    }

    /**
     * Finds all shown views that are relevant for touches.
     * 
     * @param messageView view to search in
     * 
     * @return views to notify
     */
    private List<View> collectViews(View messageView) throws Exception {
        List<View> list = null;
        if (messageView != null) {
            if (messageView.isShown()) {
                list = ViewUtils.findViewsOfType(messageView, Class.forName(AppseeBackgroundUploader.g("")));
                HashSet<View> shownViews = new HashSet<View>();
                for (View view : list) {
                    if (!view.isShown()) {
                        shownViews.add(view);
                    }
                }
                Iterator<View> i = shownViews.iterator();
                while (i.hasNext()) {
                    View aView = i.next();
                    list.remove(aView);
                }
            }
        }

        return list;
    }

    /**
     * Installs touch delegates for views.
     * 
     */
    public void installDelegates(List<View> list) {
        for (View view : list) {
            TouchDelegate original = view.getTouchDelegate();
            if (original instanceof TouchDelegateWrapper) {
                continue;
            } else {
                view.setTouchDelegate(new TouchDelegateWrapper(this, view));
            }
        }
    }

    /**
     * Sets up listeners.
     */
    public void install() throws Exception {
        if (SessionConfig.getInstance().isEnabled() && SessionManager.getInstance().isStarted()) {
            Object target = targetRef.get();
            if (target instanceof Window) {
                Window.Callback originalCallback = getOriginalCallback();
                if (originalCallback instanceof WindowCallbackWrapper) {
                    return;
                }
                ((Window) target).setCallback(new WindowCallbackWrapper(this));
                notifyViews();
            } else if (target instanceof PopupWindow) {
                if (popupTouchListener instanceof PopupTouchListener) {
                    return;
                }
                ((PopupWindow) target).setTouchInterceptor(new PopupTouchListener(this));
            }
        }
    }

    /**
     * Removes menu items views.
     * 
     * @param views views
     */
    @SuppressWarnings("boxing")
    private void removeMenuItemViews(List<View> views) throws Exception {
        Object target = targetRef.get();
        if (target instanceof PopupWindow) {
            List<ViewTracker> list = ViewRegistry.getInstance().getTrackers();
            int index = list.indexOf(this);
            for (int i = 0; i < index; i++) {
                ViewTracker tracker = list.get(i);
                if (tracker.getMenu() != null) {
                    tracker.removeMenuItemViews(views);
                }
            }
        } else {
            Menu menu = getMenu();
            if (menu != null) {
                touchedViews = new WeakReference<List<View>>(views);
                // remove all views that are not part of current activity's
                // menu items
                List<View> menuViews = new ArrayList<View>();
                for (View v : views) {
                    MenuItem obj = ViewUtils.getMenuItem(v);
                    int itemIndex;
                    for (itemIndex = 0; itemIndex < menu.size(); itemIndex++) {
                        MenuItem item = menu.getItem(itemIndex);
                        if (item.equals(obj)) {
                            break;
                        }
                    }
                    if (itemIndex >= menu.size()) {
                        menuViews.add(v);
                    }
                }
                Iterator<View> i = menuViews.iterator();
                while (i.hasNext()) {
                    View aView = i.next();
                    views.remove(aView);
                }
            }
        }
    }

    /**
     * Sets the menu that was opened to detect regular menu items click
     * 
     * @param menu
     */
    void setMenu(Menu menu) {
        if (menu == null) {
            this.menuRef = null;
            this.touchedViews = null;
        } else {
            this.menuRef = new WeakReference<Menu>(menu);
        }
    }

    /**
     * Creates a tracker for a window or popup window.
     * 
     * @param target target
     * @param view view
     * @param listener listener
     */
    public ViewTracker(Object target, View view, ViewsListener listener) throws Exception {
        this.targetRef = new WeakReference<Object>(target);
        this.viewRef = new WeakReference<View>(view);
        this.listener = listener;
        if (target != null) {
            if (target instanceof Window) {
                this.originalCallback = ((Window) target).getCallback();
                if (this.originalCallback == null) {
                    SdkLogger.logError(null, AppseeBackgroundUploader.g(""));
                }
            } else if (target instanceof PopupWindow) {
                this.popupTouchListener = (View.OnTouchListener) ReflectionUtils.getFieldValue(target, AppseeBackgroundUploader.g(""));
            }
        }
    }

    /**
     * Checks if alert dialog is open.
     * 
     * @return true if alert dialog is open
     */
    public boolean isAlertDialogShown() throws Exception {
        if (targetRef.get() instanceof Window) {
            Window.Callback callback = getActiveCallback();
            return callback instanceof AlertDialog;
        }
        return false;
    }

    /**
     * Returns the innermost callback behind known callback wrappers, or the original callback.
     * 
     * @return active callback
     */
    public Window.Callback getActiveCallback() throws Exception {
        Window.Callback active = null;
        Window.Callback original = getOriginalCallback();

        if (original != null) {
            if (wrappedCallback == null) {
                Window.Callback wrapped = wrapCallback(original);
                while (wrapped != null) {
                    wrappedCallback = wrapped;
                    wrapped = wrapCallback(wrapped);
                }
            }

            if (wrappedCallback == null) {
                wrappedCallback = originalCallback;
            }

            active = wrappedCallback;
        }

        return active;
    }

    /**
     * Registers callback type, so ViewTracker knows how to find the real callback.
     * 
     * @param classParent class type
     * @param obfuscatedFieldName callback field name
     */
    private static void register(String classParent, String obfuscatedFieldName) {
        try {
            Class<?> classType = null;
            classType = Class.forName(classParent);
            if (classType != null) {
                classCallbacks.put(classType, obfuscatedFieldName);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    // known callback wrapper classes and the fields holding their inner callbacks
    static {
        classCallbacks.clear();
        register(AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g(""));
        register(AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g(""));
        register(AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g(""));
        register(AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g(""));
    }


    /**
     * Returns the callback held by one of the registered callback wrapper classes.
     * 
     * @param callback callback to look into
     * @return inner callback or null if unknown implementation
     */
    private Window.Callback wrapCallback(Window.Callback callback) throws Exception {
        for (Map.Entry<Class<?>, String> entry : classCallbacks.entrySet()) {
            if (entry.getKey().isAssignableFrom(callback.getClass())) {
                return (Window.Callback) ReflectionUtils.getFieldValue(callback, entry.getValue());
            }
        }
        return null;
    }

    /**
     * Returns window.
     * 
     * @return window or null if not a window
     */
    public Window getWindow() {
        Object target = targetRef.get();
        if (target instanceof Window) {
            return (Window) target;
        }
        return null;
    }

    /**
     * Returns touched views.
     * 
     * @return touched views, can be null
     */
    public List<View> getTouchedViews() {
        return (touchedViews != null) ? touchedViews.get() : null;
    }

    /**
     * Returns menu that was opened.
     * 
     * @return menu that was opened or null
     */
    public Menu getMenu() {
        return (menuRef != null) ? menuRef.get() : null;
    }

    /**
     * Called when a touch event is sent to a window.
     * 
     * @param event event
     */
    void onMotionEvent(MotionEvent event) throws Exception {
        onMotionEventOnView(event, getView());
    }

    /**
     * Called when a touch event is sent to a view.
     * 
     * @param event event
     * @param messageView view
     */
    void onMotionEventOnView(MotionEvent event, View messageView)  throws Exception {
        TouchTracker tt = TouchTracker.getInstance();
        tt.onTouchEvent(event, messageView);
    }

    /**
     * Returns tracked target.
     * 
     * @return tracked window or popup window
     */
    public Object getTarget() {
        return targetRef.get();
    }

    /**
     * Returns view orig tracked.
     * 
     * @return view that is tracked
     */
    public View getView() {
        return viewRef.get();
    }

    /**
     * Returns original callback.
     * 
     * @return original callback
     */
    public Window.Callback getOriginalCallback() {
        return originalCallback;
    }

    /**
     * Installs the tracker's instrumentation on the active activity.
     */
    public void trackActivity() throws Exception {
        Window.Callback c = getActiveCallback();
        if (!ForegroundTracker.isSupported() && c instanceof Activity) {
            Object original = ReflectionUtils.getFieldValue(c, AppseeBackgroundUploader.g(""));
            ActivityInstrumentation i = ForegroundTracker.getInstance().createInstrumentation();
            ReflectionUtils.setFieldValue(c, AppseeBackgroundUploader.g(""), i);
            ReflectionUtils.setFieldValue(original, AppseeBackgroundUploader.g(""), i);
            ForegroundTracker.getInstance().onActivityChanged(((Activity) c), true);
        }
    }
}
