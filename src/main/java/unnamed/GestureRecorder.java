package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabWidget;

import com.appsee.AppseeBackgroundUploader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A collection of touchscreen events
 */
class GestureRecorder implements GestureDetector.OnGestureListener, TapListener, TwoFingerListener {

    private static GestureRecorder instance;

    private TwoFingerGestureDetector multi = new TwoFingerGestureDetector(this);

    private List<TouchSample> events = new ArrayList<TouchSample>();

    /**
     * The view the active tap has touched
     */
    private WeakReference<View> target;

    private TapDetector tap = new TapDetector(this);

    /**
     * Detector for tap/doubletap/etc
     */
    private GestureDetector touch;

    @Override
    public void onTap(MotionEvent tapUp) {
        emitGesture(TouchSampleType.PRESS, tapUp);
    }

    /**
     * Append a gesture
     * 
     * @param touchEventType Type of touch
     * @param e The raw event to store
     * @param pointers Input pointers
     * @param target UI element target
     */
    public void recordGesture(TouchSampleType touchEventType, MotionEvent e, short[] pointers, View target)
    {
        if(!SessionManager.getInstance().isStarted())
        {
            return;
        }

        // Does our input have touches associated
        if (pointers == null || pointers.length == 0)
        {
            pointers = TouchTracker.getInstance().getEventPointers(e.hashCode());
        }

        if (pointers != null && pointers.length != 0)
        {
            TouchSample evt = new TouchSample(touchEventType, true, pointers, -1, -1, null, e != null ? e.hashCode() : 0);

            synchronized (TouchTracker.getInstance().getTouches())
            {
                // Set the timestamp of first and last sample
                List<Short> currentPointers = evt.getSamples();
                if (currentPointers != null)
                {
                    for(TouchRecord touch : TouchTracker.getInstance().getTouches())
                    {
                        if(currentPointers.contains(touch.getX()))
                        {
                            // First time
                            if (evt.getTimestamp() == -1 || touch.getTimestamp() < evt.getTimestamp())
                            {
                                evt.setTimestamp(touch.getTimestamp());
                            }

                            // Last time
                            if (evt.getDuration() == -1 || touch.getTimestamp() > evt.getDuration())
                            {
                                evt.setDuration(touch.getTimestamp());
                            }
                        }
                    }
                }
            }

            // Only events with both a first and a last time are kept
            if (evt.getTimestamp() != -1 && evt.getDuration() != -1)
            {
                if(!SessionConfig.getConfig().isStateful()) evt.setSamples(null); // No pointers to log

                // Tap events
                if (touchEventType == TouchSampleType.TAP)
                {
                    try
                    {
                        Set<FeatureFlag> flags = SessionConfig.getConfig().getFeatureFlags();

                        View directTarget = ViewUtils2.findClickable(target);
                        View clickableParentTarget = ViewUtils2.findClickableParent(target);

                        resolveTargets(evt, target, directTarget, clickableParentTarget);

                        // Display debug info
                        if (flags.contains(FeatureFlag.LOG_VIEWS) || flags.contains(FeatureFlag.LOG_HIERARCHY))
                        {
                            Log2.logDebug(AppseeBackgroundUploader.g("") + ViewUtils2.describeView(target), 1);
                            Log2.logDebug(AppseeBackgroundUploader.g("") + ViewUtils2.describeView(directTarget), 1);
                            ViewUtils2.logHierarchy(target.getRootView(), flags.contains(FeatureFlag.LOG_VIEWS), flags.contains(FeatureFlag.LOG_HIERARCHY));
                        }

                        // Notify state change
                        ViewEventRecorder.getInstance().onTouch(directTarget, target, evt, e);

                        // Without diagnostics, a tap with no clickable parent is deactivated
                        if (!SessionConfig.getConfig().isDiagnosticsEnabled() && (clickableParentTarget == null))
                        {
                            evt.setActive(false);
                        }
                    }
                    catch (Exception er)
                    {
                        SdkLogger.logError(er, AppseeBackgroundUploader.g(""));
                    }
                }

                // Append the recorded event straight away
                synchronized (events)
                {
                    // Skip an event that repeats the previous one
                    TouchSample last = events.isEmpty() ? null : events.get(events.size() - 1);
                    if (last == null || !last.isSecondary() || !evt.isPrimary() || last.getTimestamp() != evt.getTimestamp()
                            || last.getDuration() != evt.getDuration())
                    {
                        // Add
                        events.add(evt);
                        Log2.logDebug(AppseeBackgroundUploader.g("") + touchEventType + AppseeBackgroundUploader.g("") + evt.getTimestamp() 
                                + AppseeBackgroundUploader.g("") + evt.getDuration(), 1);
                    }
                }
            }        
        }
    }


    /**
     * Write to JSON
     */
    public JSONArray toJson() throws JSONException
    {
        synchronized (events)
        {
            JSONArray result = new JSONArray();       

            for (TouchSample e : events)
            {
                result.put(e.toJson());
            }

            return result;
        }
    }

    /**
     * Records a pinch gesture
     * 
     * @param distanceDiff
     *            Change of distance; zero or more records a pinch out, less a pinch in
     * @param pointers
     *            the selected pointers indexes
     * @param e
     *            the motion event that triggered the pinch
     */
    @Override
    public void onPinch(int distanceDiff, short[] pointers, MotionEvent e) {
        TouchSampleType pinchType = TouchSampleType.PINCH_OUT;
        if(distanceDiff < 0)
            pinchType = TouchSampleType.PINCH_IN;


        queueGesture(pinchType, e, pointers);
    }

    /**
     * Compute the view-specific reactive area and log layout
     * 
     * @param evt The model to populate with reactive area
     * @param rawTarget Raw target for event
     * @param directTarget Next level down from the target
     * @param clickableParentTarget Hierarchy scan parent
     */
    private void resolveTargets(TouchSample evt, View rawTarget, View directTarget, View clickableParentTarget)
    {
        boolean isStateful = SessionConfig.getConfig().isStateful();

        try
        {
            View targetContainer = directTarget;
            View cssHierarchyContainer = clickableParentTarget;

            if (isStateful)
            {
                boolean hasScrollList = hasScrollableList(rawTarget);

                if (ViewUtils2.isTappable(directTarget) || hasScrollList)
                {
                    //Don't target sublists
                    if(hasScrollList && directTarget instanceof AbsListView)
                    {
                        cssHierarchyContainer = targetContainer = ViewUtils2.findChildContaining((ViewGroup)directTarget, rawTarget);
                    }
                    else
                    {
                        cssHierarchyContainer = targetContainer;
                    }
                }
                else
                {
                    if (directTarget instanceof TabWidget)
                    {
                        cssHierarchyContainer = targetContainer = ViewUtils2.findChildContaining((ViewGroup)directTarget, rawTarget);
                    }
                    else
                    {
                        if (ViewUtils2.isOfCategory(ViewKind.CLICKABLE, directTarget))
                        {
                            cssHierarchyContainer = targetContainer;
                        }
                        else
                        {
                            // Attach to first scrolling ancestor
                            View firstScrollingAncestor = ViewUtils2.findScrollableAncestor(rawTarget);
                            if (firstScrollingAncestor != null)
                            {
                                // Internal view in a scrolling container
                                cssHierarchyContainer = targetContainer = firstScrollingAncestor;
                            }
                            else
                            {
                                // Fall back to the raw target when there is no clickable parent
                                if (clickableParentTarget == null)
                                {
                                    cssHierarchyContainer = rawTarget;
                                }
                                targetContainer = cssHierarchyContainer;
                            }
                        }
                    }
                }

                // Rotate bounds
                evt.setBounds(ViewUtils2.toRotatedRect(ViewUtils2.getScreenRect(targetContainer)));

                Log2.logDebug(AppseeBackgroundUploader.g("") + ViewUtils2.describeView(cssHierarchyContainer), 1);
            }
        }
        catch (Exception e)
        {
            evt.setBounds((Rect)null);
        }
    }

    /**
     * End a tap operation
     * 
     * @param tapUp Event to end
     */
    public void endGesture(MotionEvent tapUp) 
    {
        synchronized (events)
        {
            // Get latest event / tap
            TouchSample last = events.isEmpty() ? null : events.get(events.size() - 1);

            // Deactivate the latest tap if it belongs to this event
            if (last != null && last.getKind() == TouchSampleType.TAP && last.getIndex() == tapUp.hashCode())
            {
                last.setActive(false);
            }
        }
    }


    /**
     * Get the local singleton instance
     * 
     * @return The tracker
     */
    public static synchronized GestureRecorder getInstance()
    {
        if ( instance == null ) {
            instance = new GestureRecorder();
        }
        return instance;
    }

    /**
     * Store a simple normal touch gesture
     * 
     * @param gestureType The type of touch to store
     * @param e2 The gesture input
     */
    private void emitGesture(TouchSampleType gestureType, MotionEvent e2) {
        queueGesture(gestureType, e2, null);
    }



    private GestureRecorder() { }

    // / OnGestureListener impl ///////////////////////////////////////////////
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        float verticalDiff = e2.getY() - e1.getY();
        float horizontalDiff = e2.getX() - e1.getX();
        if(Math.abs(horizontalDiff) > Math.abs(verticalDiff))
        {
            if(horizontalDiff > 0)
            {
                emitGesture(TouchSampleType.SWIPE_RIGHT, e2);
            }
            else
            {
                emitGesture(TouchSampleType.SWIPE_LEFT, e2);
            }
        }
        else
        {
            if(verticalDiff > 0)
            {
                emitGesture(TouchSampleType.SWIPE_DOWN, e2);
            }
            else
            {
                emitGesture(TouchSampleType.SWIPE_UP, e2);
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) 
    {
        View rawEventTarget = ViewUtils2.findViewAt(e, target.get());

        target = null;

        recordGesture(TouchSampleType.TAP, e, null, rawEventTarget);

        return false;
    }

    private void queueGesture(TouchSampleType gestureType, MotionEvent e, short[] pointers)
    {
        recordGesture(gestureType, e, pointers, null);
    }

    @Override
    public void onRotate(float newAngle, short[] pointers, MotionEvent e)
    {
        queueGesture(TouchSampleType.ROTATE, e, pointers);

    }

    /**
     * Dispatch a touch
     * 
     * @param ev The {@link MotionEvent} to process
     * @param reactiveArea The {@link View} associated with the target of the touch
     * @throws Exception Any error
     */
    public void dispatchTouch(MotionEvent ev, View reactiveArea) throws Exception {
        if(SessionConfig.getConfig().isAutoStart())
        {
            // Remember the touched view for the tap handler
            this.target = new WeakReference<View>(reactiveArea);

            if(touch == null)
            {
                touch = new GestureDetector(ApplicationHolder.getApplication(), this);
            }

            // Let our touch/tap recognizers do their stuff
            multi.onTouchEvent(ev);
            touch.onTouchEvent(ev);

            tap.onTouchEvent(ev);

            // Handle the seek bar
            if (ev.getActionMasked() == MotionEvent.ACTION_UP)
            {
                View eventTarget = ViewUtils2.findClickable(ViewUtils2.findViewAt(ev, reactiveArea));
                ViewEventRecorder.getInstance().recordSeekBar(eventTarget);
            }
        }
    }

     /**
     * Checks if there is an alert dialog active with a list that cannot be scrolled
     * 
     * @param reactiveArea The view we are probably touching
     * @return If such a list was found
     * @throws Exception Any error
     */
    private boolean hasScrollableList(View reactiveArea) throws Exception {
        boolean hasScrollableList = false;
        View root = reactiveArea.getRootView();
        ViewTracker tracker = ViewRegistry.getInstance().findTracker(root);
        if(tracker != null)
        {
            // See if this is an alert
            if ( tracker.isAlertDialogShown() ) {
                // If so find the scrollable list
                View lv = ViewUtils2.firstVisible(ViewUtils2.findAllOfType(root, AbsListView.class));
                // true iff we have a list && cannot scroll it
                hasScrollableList = lv != null && !ViewUtils2.canScrollList((AbsListView)lv);
            }
        }

        return hasScrollableList;
    }

    /**
     * Free memory
     */
    public void clear()
    {
        synchronized (events)
        {
            events.clear();    
        }
    }
}
