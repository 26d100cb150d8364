/*
 * Keeps one shared list of screen rectangles to hide, and refreshMaskedAreas rebuilds it. A
 * refresh clears the list, then masks each shown root view whole when its window is secure, or
 * otherwise walks its view tree. During the walk, a view that shouldMask picks is added if it is
 * visible and not fully transparent, and, unless sensors are enabled, maskable and not covered by
 * another window. A view qualifies through configuration (password fields, text inputs, excluded
 * class names) or by being passed to registerView, which holds it only weakly.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.appsee.AppseeBackgroundUploader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SensitiveViewMasker
{
    /**
     * Views registered for masking, held weakly so registration does not keep them alive;
     * unregisterView also purges cleared references.
     */
    private HashSet<WeakReference<View>> weakViews;
    private static SensitiveViewMasker instance;
    /**
     * Bounds collected by the latest refreshMaskedAreas call, guarded by synchronizing on the list
     * itself.
     */
    private List<Rect> maskedRects;

    private SensitiveViewMasker()
    {
        weakViews = new HashSet<>();
        maskedRects = new ArrayList<>();
    }

    public void registerView(View view)
    {
        synchronized(weakViews)
        {
            weakViews.add(new WeakReference<>(view));
        }
    }

    public void unregisterView(View view)
    {
        synchronized(weakViews)
        {
            List<WeakReference<View>> toremove = new ArrayList<>();

            // Besides the matching view, any reference whose view was collected is dropped;
            // removal happens after the loop so the set is not modified while it is iterated.
            for(WeakReference<View> ref : weakViews)
                if(ref.get() == null || ref.get().equals(view))
                    toremove.add(ref);

            weakViews.removeAll(toremove);
        }
    }

    /**
     * True when the last timed event's name equals, ignoring case, the second piece of any
     * excluded-screen entry that carries the screen prefix, after splitting on a separator from g.
     */
    public boolean isCurrentScreenExcluded()
    {
        List<String> screens = SessionConfig.getInstance().getExcludedScreens();
        if(screens != null && !screens.isEmpty())
            for(String screen : screens)
                if(screen.startsWith(AppseeBackgroundUploader.g("")))
                {
                    String screenName = screen.split(AppseeBackgroundUploader.g(""))[1];
                    TimedEvent lastEvent = SessionManager2.getInstance().getLastEvent();
                    if(lastEvent != null && lastEvent.getName().equalsIgnoreCase(screenName))
                        return true;
                }

        return false;
    }

    private boolean shouldMask(View view)
    {
        // Password fields are checked only in full-screen mode; hasFlag needs every bit of class
        // plus variation, e.g. TYPE_CLASS_TEXT 0x1 | TYPE_TEXT_VARIATION_PASSWORD 0x80 = 0x81
        // matches an input type of 0x81.
        if(SessionConfig.getInstance().isFullScreen() && EditText.class.isAssignableFrom(view.getClass()))
        {
            EditText edit = (EditText)view;

            // password input types
            if(hasFlag(edit.getInputType(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
               hasFlag(edit.getInputType(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ||
               hasFlag(edit.getInputType(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD) ||
               hasFlag(edit.getInputType(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD))
                return true;
        }

        if(SessionConfig.getInstance().isVideoEnabled() &&
           (EditText.class.isAssignableFrom(view.getClass()) ||
            AutoCompleteTextView.class.isAssignableFrom(view.getClass())))
            return true;

        // Entries with the class prefix name a view class; the fully qualified class name must
        // match, ignoring case, so subclasses are not caught.
        List<String> screens = SessionConfig.getInstance().getExcludedScreens();
        if(screens != null && !screens.isEmpty())
            for(String screen : screens)
                if(screen.startsWith(AppseeBackgroundUploader.g("")))
                {
                    String view_class = screen.split(AppseeBackgroundUploader.g(""))[1];
                    if(view.getClass().getName().equalsIgnoreCase(view_class))
                        return true;
                }
        
        synchronized(weakViews)
        {
            for(WeakReference<View> ref : weakViews)
                if(ref.get() != null && ref.get().equals(view))
                    return true;
        }

        return false;
    }

    /**
     * Walks windows until it reaches the view's own root; any window met earlier whose bounds
     * fully contain the view's bounds covers it. Because filterRootViews reverses registry order,
     * windows later in that order are checked first.
     */
    private boolean isOverlapped(View view, List<View> windows)
    {
        for(View win : windows)
        {
            if(view.getRootView() == win)
                break;

            if(ViewUtils2.getBounds(win).contains(ViewUtils2.getBounds(view)))
                return true;
        }
        return false;
    }

    private boolean hasFlag(int flags, int flag) { return (flags & flag) == flag; }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void collectMaskedRects(View view, List<View> windows)
    {
        if(view instanceof ViewGroup)
        {
            ViewGroup container = (ViewGroup)view;

            for(int i = 0; i < container.getChildCount(); i++)
                collectMaskedRects(container.getChildAt(i), windows);
        }

        // Children are visited first, so a container's rect is added after those of its
        // descendants.
        if(shouldMask(view))
            synchronized(maskedRects)
            {
                // The alpha test applies only from Honeycomb on; with sensors disabled a candidate
                // must also be maskable and uncovered.
                if(view.isShown() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view.getAlpha() <= 0.0f) &&
                   (SessionConfig.getInstance().isSensorsEnabled() || (ViewUtils2.isMaskable(view) && !isOverlapped(view, windows))))
                    maskedRects.add(ViewUtils2.getBounds(view));
            }
    }

    public void refreshMaskedAreas() throws Exception
    {
        synchronized(maskedRects)
        {
            maskedRects.clear();
        }

        // The list is cleared before this check, so a stopped session leaves nothing masked.
        if(!SessionManager.getInstance().isStarted())
            return;

        Object[] rootViews = ViewRegistry.getInstance().getViews();
        
        //get non null
        if(rootViews == null || rootViews.length == 0)
            return;

        List<View> filteredViews = filterRootViews(rootViews);

        for(int i = 0; i < rootViews.length; i++)
        {
            View view = ((View)rootViews[i]);
            if(!isSecureWindow(view) && view.isShown())
                collectMaskedRects(view, filteredViews);
        }
    }

    /**
     * A window flagged FLAG_SECURE is masked whole unless isOptedOut is true, and its tree is then
     * not walked.
     */
    private boolean isSecureWindow(View view)
    {
        ViewTracker tracker = ViewRegistry.getInstance().getTracker(view);
        if(tracker == null)
            return false;

        Window win = tracker.getWindow();

        if(win != null)
        {
            WindowManager.LayoutParams params = win.getAttributes();
            if(params != null && (params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0 &&
               !SessionConfig.getInstance().isOptedOut())
            {
                maskedRects.add(ViewUtils2.getBounds(view)); //mask the whole secure window
                return true;
            }
        }
        
        return false;
    }

    private List<View> filterRootViews(Object[] rootViews) throws Exception
    {
        List<View> filteredViews = new ArrayList<>();
        List<View> views = ViewUtils2.toViewList(rootViews);

        // Iterates from the end, so the result is in reverse order and keeps only roots whose
        // tracker has a window.
        for(int i = views.size() - 1; i >= 0; i--)
        {
            View view = views.get(i);
            ViewTracker tracker = ViewRegistry.getInstance().getTracker(view);
            if(tracker == null || tracker.getWindow() == null)
                continue;

            filteredViews.add(view);
        }

        return filteredViews;
    }

    /**
     * Returns the live list, not a copy, so its contents change on the next refresh.
     */
    public List<Rect> getMaskedRects()
    {
        return maskedRects;
    }
    
    public static synchronized SensitiveViewMasker getInstance()
    {
        if(instance == null)
            instance = new SensitiveViewMasker();

        return instance;
    }
}
