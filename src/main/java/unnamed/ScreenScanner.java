package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * User screen scanner for text, controls, etc
 *
 */
class ScreenScanner {

    private static ScreenScanner instance;

    private String lastKey;
    private boolean changed = false;

    /**
     * Scan the top-most window and record an entry when its content changed
     *
     * @throws Exception The exception
     */
    public void scan() throws Exception
    {
        if(!isEnabled()) return;

        ViewTracker top = findTopWindow();
        if(top == null) return;
        Object target = top.getMenu();
        if (target == null)
        {
            target = top;
        }
        EntryType entryType = screenType(target);
        switch (entryType) 
        {
            case CONTENT:
            {
                if(target instanceof Menu)
                {
                    scanMenu(top, (Menu)target);
                }
                else
                {
                    scanListView((ViewTracker)target, 0);
                }
                
                break;  
            }
            case DIALOG:
            {
                scanDialog((ViewTracker)target, 0);
                
                break;
            }
            default:
            {
                String key = getWindowName((ViewTracker)target);
                if(updateLastKey(target, key)) //Has what has been shown in the screen changed?
                {
                    SessionManager2.getInstance().addEntry(key, entryType, true);
                    
                    Log2.logDebug(AppseeBackgroundUploader.g("") + key, 1);
                    
                }
                break;
            }
        }
    }

    /**
     * Dialog scanner
     *
     * @param ml Content wrapper of scanned item
     * @param movesLeft How many moves remain
     * @throws Exception The excepton
     */
    private void scanDialog(ViewTracker ml, int movesLeft) throws Exception
    {
        Window.Callback dialogCallback = ml.getActiveCallback();
        if(ml.isAlertDialogShown() && dialogCallback instanceof AlertDialog)
        {
            List items = ViewUtils2.findAllOfType(ml.getView(), Button.class);
            if(ViewUtils2.firstVisible(items) != null)
            {
                // Read a text value from the dialog by reflection
                Object reflectedValue = ReflectionUtils.getFieldValue(ReflectionUtils.getFieldValue(dialogCallback, AppseeBackgroundUploader.g("")), AppseeBackgroundUploader.g(""));
                String reflectedText = ((reflectedValue != null) && (reflectedValue instanceof CharSequence)) ? reflectedValue.toString() : "";
                String message = "";
                TextView messageView = (TextView)ml.getWindow().findViewById(android.R.id.message);
                if(messageView != null) {
                    message = messageView.getText().toString();
                }

                // Obtain the button values
                List<String> labels = new ArrayList<String>();
                for (View item : (List<View>) items) 
                {
                    if((item != null) && item instanceof Button && item.isShown() && item.getWidth() > 0 && item.getHeight() > 0)
                    {
                        labels.add( ((Button)item).getText().toString());
                    }
                }

                SignedRecord sig = new SignedRecord(reflectedText, message, labels);
                String signature = sig.getSignature();

                if(updateLastKey(ml, signature)) //Has what has been shown in the screen changed?
                {
                    SessionManager2.getInstance().addEntry(signature, EntryType.DIALOG, true);
                    SessionManager2.getInstance().addRecord(sig, signature);

                    Log2.logDebug(AppseeBackgroundUploader.g("") + signature, 1);
                }
            }
        }
    }

    /**
     * Find the top-most window in the view hierarchy
     *
     * @return The window
     */
    private ViewTracker findTopWindow()
    {
        List<ViewTracker> windows = ViewRegistry.getInstance().getTrackers();

        Window topWindow = null;
        ViewTracker topView = null;

        boolean hasFocus = false;
        for (ViewTracker w : windows) 
        {
            Window window = w.getWindow();
            View view = w.getView(); //Root window view
            
            if(window == null || view == null) continue;
            if(!view.isShown()) continue;
            if(!isTopmost(w)) continue; //Within its window type, is it the top modal window?
                
            if(view.hasWindowFocus() == hasFocus)
            {
                if(topWindow == null || window.getAttributes().type >= topWindow.getAttributes().type)
                {
                    hasFocus |= view.hasWindowFocus();

                    topWindow = window;
                    topView = w;
                }
            }
            else if(view.hasWindowFocus()) 
            {
                hasFocus |= view.hasWindowFocus();
                
                topWindow = window;
                topView = w;
            }
        }

        // Error if none - list active windows and their visibility
        // for debug info
        if(topView == null)
        {
            List<String> windowDescr = new ArrayList<String>();
            for (ViewTracker w : windows) 
            {
                boolean visible = w.getView() != null && w.getView().isShown();
                Object markup = w.getTarget();
                String markupDescr = markup != null ? markup.toString() : AppseeBackgroundUploader.g("");

                windowDescr.add(markupDescr + AppseeBackgroundUploader.g("") + visible);
            }

            Log2.logDebug(AppseeBackgroundUploader.g("") + (windowDescr.isEmpty() ? AppseeBackgroundUploader.g("") : StringUtils.join(windowDescr, AppseeBackgroundUploader.g(""))), 2);
        }

        return topView;
    }
    
    /**
     * Get the type of screen the incumbent is
     * 
     * @param incumbent The window to scan
     * 
     * @return The screen type
     * @throws Exception The exception
     */
    public EntryType screenType(Object incumbent) throws Exception 
    {
        if((incumbent != null) && incumbent instanceof Menu)
        {
            return EntryType.CONTENT;
        }
        else
        {
            ViewTracker ml = (ViewTracker)incumbent;
            Object markup = ml.getTarget();
            if((markup instanceof Window))
            {
                Window.Callback target = ml.getActiveCallback();
                if(target instanceof Activity)
                {
                    int editBoxes = ViewUtils2.countVisibleOfType(ml.getView(), EditText.class);
                    int buttons = ViewUtils2.countVisibleOfType(ml.getView(), Button.class);

                    // At least two edit boxes and a button make a form
                    if (editBoxes >= 2 && buttons > 0)
                    {
                        return EntryType.FORM;
                    }
                    
                    return EntryType.OTHER;
                }
                else
                {
                    //Check is a dialog
                    if(target instanceof android.app.AlertDialog)
                    {
                        if((target instanceof TimePickerDialog) || (target instanceof DatePickerDialog))
                        {
                            return EntryType.OTHER;
                        }
                        // A dialog with a list counts as content
                        int lists = ViewUtils2.countVisibleOfType(ml.getView(), AbsListView.class);                   

                        return lists > 0 ? EntryType.CONTENT : EntryType.DIALOG;
                    }
                }
            }
            else if(markup instanceof PopupWindow)
            {
                return EntryType.CONTENT;
            }
            
            return EntryType.OTHER;
        }
    }

    /**
     * Handle scanning for menu text
     * 
     * @param w The window with the menu
     * @param item Menu to scan
     * @throws Exception The error
     */
    private void scanMenu(ViewTracker w, Menu item) throws Exception 
    {
        // Only when there is a menu and scanning is enabled
        if(item != null && isEnabled())
        {
            List<View> touched = w.getTouchedViews();
            touched = ((touched != null) && !touched.isEmpty()) ? touched : null;
            if (touched != null)
            {
                StringBuilder output = new StringBuilder(touched.size() * 50);
                output.append(touched.size());
                for(View v : touched)
                {
                    MenuItem mi = ViewUtils2.getMenuItem(v);
                    if(mi != null)
                    {
                        if(mi.getTitle() != null)
                        {
                            output.append(mi.getTitle().toString());
                        }
                    }
                }

                String titleHash = StringUtils.digestString(output.toString());
                String key = AppseeBackgroundUploader.g("") + titleHash;

                // Compare to last, update last
                if(updateLastKey(item, key))
                {
                    SessionManager2.getInstance().addEntry(key, EntryType.CONTENT, true);
                }
            }
        }
    }

    public void hasChangedSetter(Object data) throws Exception
    {
        // Set when the active callback's class name matches
        if ((data != null) && (data instanceof ViewTracker))
        {
            Window.Callback callback = ((ViewTracker)data).getActiveCallback();
            if (callback != null && callback.getClass().getName().equalsIgnoreCase(AppseeBackgroundUploader.g("")))
            {
                changed = true;
                return;
            }
        }
        changed = false;
    }

    /**
     * Grab the window name type by its view source
     * 
     * @param w The window wrapper
     * @return The output, never null
     */
    private String getWindowName(ViewTracker w) throws Exception
    {
        Object markup = w.getTarget();
        String name = "";

        if (markup != null)
        {
            Window.Callback win = w.getActiveCallback();
            if(markup instanceof Window)
            {
                if (win != null)
                {
                    name = win.getClass().getName();
                    if(StringUtils.isEmpty(name)) return AppseeBackgroundUploader.g("");

                    int separatorPos = name.lastIndexOf(AppseeBackgroundUploader.g(""));
                    name = separatorPos <= 0 ? name : name.substring(separatorPos + 1);
                }
                else 
                {
                    // Windows holding a media controller get a fixed name
                    name = w.getView() != null && ViewUtils2.hasViewNamed(w.getView(), MediaController.class.getName()) ? AppseeBackgroundUploader.g("") : markup.getClass().getName();
                }
            }
            else //For popups, views, etc
            {
                name = markup.getClass().getName();
            }
        }

        return name;
    }

    /**
     * Inspect a window that includes lists and text views
     * @param incumbent The current view
     * @param movesLeft How many moves remain
     */
    public void scanListView(ViewTracker incumbent, int movesLeft) throws Exception {
        // explore each incumbent for lists, if none found bail
        List childLists = ViewUtils2.findAllOfType(incumbent.getView(), AbsListView.class);
        AbsListView scannableList = (AbsListView)ViewUtils2.firstVisible(childLists);
        if(scannableList != null )
        {
            // Extract all text indexed from the screen
            List<String> textsInView = new ArrayList<String>();
            for (View child : (List<View>) childLists) 
            {
                if(child.isShown() && child.getWidth() > 0 && child.getHeight() > 0)
                {
                    AbsListView listView = (AbsListView)child;
                    for(int i = 0; i < listView.getChildCount(); i++)
                    {
                        View data = listView.getChildAt(i);
                        
                        // Extract TextViews
                        List cells = ViewUtils2.findAllOfType(data, TextView.class);
                        for(Object targetView: cells)
                        {
                            TextView cell = (TextView)targetView;
                            textsInView.add(cell.getText().toString());
                        }
                    }
                }
            }

            // Map the count and all texts to a single string and digest it
            StringBuilder output = new StringBuilder(textsInView.size() * 50);
            output.append(textsInView.size());
            for(String s : textsInView)
            {
                output.append(s);
            }

            String titleHash = StringUtils.digestString(output.toString());

            String key = AppseeBackgroundUploader.g("") + titleHash;
            // Compare to last, update last
            if(updateLastKey(incumbent, key))
            {
                EntryType entryType = ViewUtils2.canScrollList(scannableList) ? EntryType.OTHER : EntryType.CONTENT;
                
                SessionManager2.getInstance().addEntry(key, entryType, true);
            }
        }
    }

    /**
     * Get the local singleton instance
     *
     * @return The scanner
     */
    public static synchronized ScreenScanner getInstance()
    {
        if ( instance == null ) {
            instance = new ScreenScanner();
        }
        return instance;
    }

    private ScreenScanner() {
         
    }

    /**
     * Update the last scan key
     *
     * @param markup Title element
     * @param key Key value
     * @return If the key changed
     */
    private boolean updateLastKey(Object markup, String key) throws Exception
    {
        boolean changedOverall = ((lastKey == null) && (key != null)) || (lastKey != null && !lastKey.equals(key));
        if(changedOverall)
        {
            lastKey = key;

            hasChangedSetter(markup);

            return true;
        }

        return false;
    }

    /**
     * Check if the incumbent's window type is top of the list of windows of same type
     *
     * @param data Data to search for
     * @return If the incumbent's window type is top of the list of windows of same type
     */
    private boolean isTopmost(ViewTracker data)
    {
        if(data == null) return false;
        if(data.getTarget() instanceof PopupWindow) return false;
        
        List<ViewTracker> trackers = ViewRegistry.getInstance().getTrackers();
        int dataIdx = trackers.indexOf(data);
        for (int n = 0; n < dataIdx; n++) 
        {
            if(trackers.get(n).getTarget().equals(data.getTarget()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Clear the scanner
     */
    public void reset() throws Exception {
        updateLastKey(null, null);
    }
    
    private boolean isEnabled()
    {
        return SessionManager.getInstance().isStarted() && SessionConfig.getConfig().isRecordOnLaunch();
    }

    /**
     * Get the content changed flag
     * 
     * @return Changed flag
     */
    public boolean hasChanged()
    {
        return changed;
    }
}
