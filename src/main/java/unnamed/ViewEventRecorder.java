/*
 * Records the user-interface events of a session into one in-memory list and serializes that list
 * to a JSON array. onTouch takes the touched view and picks a recorder by its kind (list, tab bar,
 * input group, recordable control or text field). Each recorder builds a name, a view path and
 * bounds and hands them to addEventDetailed, which drops events when no session runs and
 * suppresses repeats of two coalesced types. Images are named by a 72-byte hash of their drawable,
 * Base64 encoded. The list is guarded by synchronizing on it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.Dimension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class ViewEventRecorder
{
    private static ViewEventRecorder instance;
    /**
     * Events in recording order with the newest at the end, which recordText, recordScreen and
     * addEventDetailed rely on.
     */
    private List<SessionEvent> events;

    private ViewEventRecorder()
    {
        events = new ArrayList<>();
    }

    public static synchronized ViewEventRecorder getInstance() {
        if(instance == null)
            instance = new ViewEventRecorder();

        return instance;
    }
    
    public void onTouch(View rootView, View view, TouchSample touch, MotionEvent event) throws Exception
    {
        // Nothing is recorded for a null target, a stopped session or disabled touch recording.
        if(rootView == null || !SessionManager.getInstance().isStarted() || !SessionConfig.getInstance().isTouchEnabled())
            return;

        // The first match wins, so list and tab containers are tested before the generic
        // recordable check; seek bars produce no event here, as recordSeekBar builds those from
        // progress.
        if(rootView instanceof AbsListView)
            recordListItemClick((AbsListView)rootView, event, touch);
        else if(rootView instanceof TabWidget)
            recordTabSelection((TabWidget)rootView, view, touch);
        else if(ViewUtils2.isOfKind(ViewKind.INPUT_GROUP, rootView))
            recordGroupInput((ViewGroup)rootView, view, touch);
        else if(ViewUtils2.isRecordable(rootView))
            recordView(rootView, touch);
        else if(rootView instanceof SeekBar)
        {}
        else if(rootView instanceof EditText)
            addEventDetailed(UiEventType.TEXT_FIELD, null, ViewUtils2.getViewPath(rootView, false, ViewUtils2.classList(EditText.class)), touch,
                             rootView.getId(), ViewUtils2.isDirectInstance(view, EditText.class), ViewUtils2.getBounds(rootView));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void recordView(View rootView, TouchSample touch) throws Exception
    {
        UiEventType type = UiEventType.CLICK;
        String name = null;
        String path = ViewUtils2.getViewId(rootView);
        boolean inSkippedClass = ViewUtils2.isInSkippedClass(rootView, ViewUtils2.getSkippedClasses());
        Rect bounds = ViewUtils2.getBounds(rootView);

        // Inside a list, bounds are moved so their origin is relative to the list, and offsetTo
        // keeps width and height. Example: a view at (100,300) in a list at (0,200) becomes
        // (100,100).
        AbsListView list = (AbsListView)ViewUtils2.findAncestor(rootView, AbsListView.class);
        if(list != null)
        {
            Rect parentBounds = ViewUtils2.getBounds(list);
            Log2.log(AppseeBackgroundUploader.g(""), 1);
            bounds.offsetTo(bounds.left - parentBounds.left, bounds.top - parentBounds.top);
        }
        
        // The first matching branch wins; toggles are named by the opposite of the current checked
        // state and use a class-qualified path instead of the view id.
        if(rootView instanceof CheckBox)
        {
            type = UiEventType.TOGGLE;
            name = Boolean.toString(!((CheckBox)rootView).isChecked());
            path = ViewUtils2.getViewPath(rootView, false, ViewUtils2.classList(CheckBox.class));
        }
        else if(rootView instanceof RadioButton)
        {
            type = UiEventType.CLICK;
            name = ((RadioButton)rootView).getText().toString();
        }
        else if(rootView instanceof ToggleButton)
        {
            type = UiEventType.CLICK;
            name = ((Button)rootView).getText().toString();
        }
        else if(Build.VERSION.SDK_INT > 14 && rootView instanceof Switch)
        {
            type = UiEventType.TOGGLE;
            name = Boolean.toString(!((Switch)rootView).isChecked());
            path = ViewUtils2.getViewPath(rootView, false, ViewUtils2.classList(Switch.class));
        }
        else if(rootView instanceof ImageButton)
        {
            type = UiEventType.CLICK;
            name = encodeDrawable(((ImageButton)rootView).getDrawable());
        }
        else if(ViewUtils2.isOfKind(ViewKind.IMAGE, rootView))
        {
            type = UiEventType.CLICK;
            name = encodeDrawable(((ImageView)rootView).getDrawable());
        }
        else if(ViewUtils2.isOfKind(ViewKind.MENU_ITEM, rootView))
        {
            type = UiEventType.CLICK;
            MenuItem menuItem = ViewUtils2.getMenuItem(rootView);

            // A menu item is named by its title when not blank, else by its icon hash, else empty,
            // which later triggers the image fallback.
            if(menuItem != null && !StringUtils.isBlank(menuItem.getTitle()))
                name = menuItem.getTitle().toString();
            else if(menuItem != null)
                name = encodeDrawable(menuItem.getIcon());
            else
                name = "";
        }
        else if(ViewUtils2.isOfKind(ViewKind.IMAGE_PAIR, rootView))
        {
            // Only a view with exactly two child images is named, by the second image's hash;
            // otherwise the name stays empty.
            type = UiEventType.CLICK;
            List<View> childImages = ViewUtils2.findChildren(rootView, ImageView.class);

            if(childImages.size() == 2)
                name = encodeDrawable(((ImageView)childImages.get(1)).getDrawable());
            else
                name = "";
        }
        else if(ViewUtils2.isOfKind(ViewKind.IMAGE_HOLDER, rootView))
        {
            type = UiEventType.CLICK;
            name = imageViewToString(ViewUtils2.findImageView(rootView));

            // An image holder without an image hash gets a fixed name from g.
            if(StringUtils.isEmpty(name))
                name = AppseeBackgroundUploader.g("");
        }
        else if(ViewUtils2.isOfKind(ViewKind.TEXT_HOLDER, rootView))
        {
            type = UiEventType.CLICK;
            name = viewText(rootView);
        }
        else
        {
            type = UiEventType.CLICK;
            name = ((Button)rootView).getText().toString();
        }

        // An empty name falls back to a hash of a compound drawable or the background, which may
        // still be null.
        if(StringUtils.isEmpty(name))
            name = extractViewImage(rootView);

        // The view id is passed as index; addEventDetailed labels only ids above zero.
        int index = rootView.getId();
        
        addEventDetailed(type, name, path, touch, index, inSkippedClass, bounds);
    }

    private String viewText(View view) throws Exception 
    {
        // When the view has no text, falls back to the hash of the image found under it, and
        // returns null if there is none.
        String text = ViewUtils2.getText(view);

        if(StringUtils.isEmpty(text))
            text = imageViewToString(ViewUtils2.findImageView(view));

        return text;
    }

    public void recordTabSelection(TabWidget rootView, View view, TouchSample touch) throws Exception
    {
        View tabChild = ViewUtils2.findTabView(rootView, view);
        String name = viewText(tabChild);
        int index;

        String path = ViewUtils2.getViewPath(rootView, false, ViewUtils2.classList(TabWidget.class));

        // When the tab's position is known (not -1), it is appended to the path after a string
        // from g, giving one path per tab.
        if((index = ViewUtils2.getTabIndex(rootView, tabChild)) != -1)
            path += AppseeBackgroundUploader.g("") + index;

        addEventDetailed(UiEventType.CLICK, name, path, touch,
                         tabChild.getId(), ViewUtils2.isDirectInstance(tabChild, tabChild.getClass()), ViewUtils2.getBounds(tabChild));
    }

    public void recordListItemClick(AbsListView rootView, MotionEvent event, TouchSample sample)
    {
        // The touch's y position, truncated to a short, picks the item; an index below zero
        // deactivates the sample instead of recording it.
        int index = ViewUtils2.getItemIndex(rootView, (short)event.getY(event.getActionIndex()));

        if(index < 0)
            sample.setActive(false);
        else
            addEvent(UiEventType.LIST_ITEM, AppseeBackgroundUploader.g("") + Integer.toString(index),
                     ViewUtils2.getViewPath(rootView, false, ViewUtils2.classList(AbsListView.class)), sample);
    }

    public void recordText(String text)
    {
        if(!SessionManager.getInstance().isStarted() || !SessionConfig.getInstance().isTouchEnabled())
            return;

        // skip if the same kind of event was recorded less than 4 seconds ago
        if(!events.isEmpty())
        {
            // Only the last event is checked, so any other event in between lets text through.
            // Example: a TEXT at 10000 ms suppresses another at 14000 but not at 14001.
            SessionEvent lastEvent = events.get(events.size() - 1);
            if(lastEvent != null && lastEvent.getType() == UiEventType.TEXT &&
               (SessionManager.getInstance().getElapsedTime() - lastEvent.getTimestamp()) <= 4000)
                return;
        }
        
        addEvent(UiEventType.TEXT, text, null, null);
    }

    public void recordGroupInput(ViewGroup group, View child, TouchSample touch) throws Exception 
    {
        if(group == null || child == null || !(child instanceof EditText || child instanceof ImageView))
            return;

        // The new list is a copy with ImageView added, so the list returned by getSkippedClasses
        // is left unchanged.
        List<Class> skippedClassesImages = new ArrayList<>(ViewUtils2.getSkippedClasses());
        skippedClassesImages.add(ImageView.class);
        
        String path = ViewUtils2.getViewPath(child, true, skippedClassesImages);
        String childText = viewText(child);

        if(StringUtils.isEmpty(childText))
        {
            List<View> images = ViewUtils2.findChildren(group, ImageView.class);
            // Without text, the child is named by the group's second image, but only when the
            // group holds more than two images.
            if(images.size() > 2)
                childText = encodeDrawable(((ImageView)images.get(1)).getDrawable());
        }

        addEventDetailed(UiEventType.CLICK, childText, path, touch, child.getId(),
                         ViewUtils2.isDirectInstance(child, child.getClass()), ViewUtils2.getBounds(child));
    }

    private String imageViewToString(ImageView img) throws Exception
    {
        if(img == null)
            return null;

        return encodeDrawable(img.getDrawable());
    }

    public void recordScreen()
    {
        if(!SessionManager.getInstance().isStarted() || !SessionConfig.getInstance().isTouchEnabled())
            return;

        if(!events.isEmpty())
        {
            SessionEvent lastEvent = events.get(events.size() - 1);
            // Consecutive SCREEN events collapse into the first one.
            if(lastEvent != null && lastEvent.getType() == UiEventType.SCREEN)
                return;
        }
        
        addEvent(UiEventType.SCREEN, null, AppseeBackgroundUploader.g(""), null);
    }

    public void addEvent(UiEventType type, String name, String path, TouchSample touch)
    {
        addEventDetailed(type, name, path, touch, -1, false, null);
    }
    
    public void addEventDetailed(UiEventType type, String name, String path, TouchSample touch, int index, boolean inSkippedClass, Rect bounds)
    {
        // An elapsed time of -1 also drops the event.
        if(!SessionManager.getInstance().isStarted() || SessionManager.getInstance().getElapsedTime() == -1)
            return;

        // these two types are never recorded twice in a row
        if(type != UiEventType.COALESCED_FIRST && type != UiEventType.COALESCED_SECOND || 
           (events.isEmpty() || events.get(events.size() - 1).getType() != type))
        {
            // && binds tighter than ||, so other types always pass, while the two coalesced types
            // pass only when the list is empty or its last event has another type.
            SessionEvent event = new SessionEvent(type,
                                                  name,
                                                  path,
                                                  SessionManager.getInstance().getElapsedTime(),
                                                  ViewUtils2.copyRect(bounds));

            // Ids of zero or below, including the -1 from addEvent, leave the event without label
            // or flag.
            if(index > 0)
            {
                event.setLabel(Integer.toString(index));
                event.setFlagged(inSkippedClass);
            }
            
            // With a touch, its duration overwrites the elapsed time given to the constructor.
            if(touch != null)
                event.setTimestamp(touch.getDuration());

            Log2.log(AppseeBackgroundUploader.g("") + type + AppseeBackgroundUploader.g("") + name + AppseeBackgroundUploader.g("") + path + AppseeBackgroundUploader.g("") + event.getTimestamp(), 1);

            synchronized(events)
            {
                events.add(event);
            }
        }
    }

    public void clearEvents()
    {
        synchronized(events)
        {
            events.clear();
        }
    }

    public SessionEvent findLastEvent(UiEventType type)
    {
        SessionEvent event = null;

        synchronized(events)
        {
            // Scans from newest to oldest and returns the latest event of the type, or null when
            // none exists.
            for(int i = events.size() - 1; i >= 0; i--)
            {
                event = events.get(i);
                if(event != null && event.getType() == type)
                    break;
                event = null;
            }
        }

        return event;
    }

    private String encodeDrawable(Drawable drawable) throws Exception
    {
        String result = null;

        if(drawable != null)
        {
            byte[] hash = computeDrawableHash(drawable);
            if(hash != null)
            {
                String hashStr = Base64.encodeToString(hash, 0);
                Log2.log(AppseeBackgroundUploader.g("") + hashStr, 1);

                String path;
                TimedEvent lastEvent = SessionManager2.getInstance().getLastEvent();
                if(lastEvent != null)
                {
                    // When the last timed event matches a rule key, ignoring case, and the rule
                    // lists this hash, the drawable is saved to a path formatted from the server
                    // URL, the rule value and png.
                    for(TaggedValue rule : SessionConfig.getInstance().getRules())
                        if(lastEvent.getName().equalsIgnoreCase(rule.getKey()))
                        {
                            if(rule.getItems().contains(hashStr))
                            {
                                path = String.format(AppseeBackgroundUploader.g(""), SessionConfig.getInstance().getServerUrl(), rule.getValue(), "png");
                                FileUtils.saveDrawable(path, drawable);
                            }
                        }
                }

                // The returned name is a string from g followed by the hash, whether or not a file
                // was saved.
                result = AppseeBackgroundUploader.g("") + hashStr;
            }
        }

        return result;
    }

    private String extractViewImage(View view) throws Exception
    {
        // Tries the compound drawables in getCompoundDrawables order, then the background, and
        // returns null when none holds a drawable.
        if(view instanceof TextView)
            for(Drawable draw : ((TextView)view).getCompoundDrawables())
                if(ViewUtils2.hasDrawable(draw))
                    return encodeDrawable(draw);

        Drawable backgroundDrawable = view.getBackground();

        if(ViewUtils2.hasDrawable(backgroundDrawable))
            return encodeDrawable(backgroundDrawable);
        
        return null;
    }

    // 64 grayscale bytes of the scaled image followed by 8 bytes of transparency bits
    public static byte[] computeDrawableHash(Drawable drawable) throws Exception
    {
        if(drawable == null)
            return null;

        Bitmap bitmap = ViewUtils2.toBitmap(drawable);
        // A missing or zero-sized bitmap throws; only a null drawable yields null.
        if(bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            throw new Exception(AppseeBackgroundUploader.g(""));

        Bitmap tempBitmap;
        double imageRatio = (double)bitmap.getWidth() / bitmap.getHeight();
        Dimension d1 = new Dimension(8, 8);
        Dimension d2 = new Dimension(16, 4);
        // Both grids hold 64 pixels; the one whose getRatio lies closer to the image's
        // width/height is used, and a tie picks 16x4.
        Dimension scale = Math.abs(imageRatio - d1.getRatio()) < Math.abs(imageRatio - d2.getRatio()) ? d1 : d2;

        tempBitmap = scaleBitmap(bitmap, scale, true);
        byte[] result = new byte[72];
        for(int i = 0; i < tempBitmap.getHeight(); i++)
            for(int j = 0; j < tempBitmap.getWidth(); j++)
            {
                int color = tempBitmap.getPixel(j, i);
                // The grayscale pass draws on white, so red equals the gray level, stored as a
                // signed byte: 200 becomes -56.
                result[i * tempBitmap.getWidth() + j] = (byte)Color.red(color);
            }

        // The second pass has no color filter and no white fill, so alpha survives.
        tempBitmap = scaleBitmap(bitmap, scale, false);
        for(int i = 0; i < tempBitmap.getHeight(); i++)
            for(int j = 0; j < tempBitmap.getWidth(); j++)
            {
                int color = tempBitmap.getPixel(j, i);
                int alpha = Color.alpha(color);
                if(alpha == 0)
                {
                    int offset = i * tempBitmap.getWidth() + j;
                    // Each fully transparent pixel sets one bit, most significant first. Example:
                    // row 1, column 2 of an 8x8 grid is offset 10, so byte 65 gets bit 0x20.
                    result[64 + offset / 8] |= 1 << 7 - (offset % 8);
                }
            }

        return result;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, Dimension scale, boolean colored)
    {
        Bitmap tempBitmap = Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888);
            
        Canvas cvs = new Canvas(tempBitmap);
        // Density 0 keeps the canvas from scaling by screen density.
        cvs.setDensity(0);
            
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG |
                                Paint.ANTI_ALIAS_FLAG |
                                Paint.DITHER_FLAG);
        // Saturation 0 turns colors gray, and the white fill makes transparent areas read as white
        // in the grayscale pass.
        if(colored)
        {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            cvs.drawColor(Color.WHITE);
        }

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // The whole source is stretched into the small grid, ignoring aspect ratio.
        cvs.drawBitmap(bitmap,
                       new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                       new Rect(0,0, scale.getWidth(), scale.getHeight()),
                       paint);

        return tempBitmap;
    }

    public void recordSeekBar(View view)
    {
        if(!(view instanceof SeekBar))
            return;

        // The name is the current progress as a decimal string.
        addEventDetailed(UiEventType.SEEK_BAR, Integer.toString(((SeekBar)view).getProgress()),
                         ViewUtils2.getViewPath(view, false, ViewUtils2.classList(SeekBar.class)),
                         null, view.getId(), ViewUtils2.isDirectInstance(view, SeekBar.class), ViewUtils2.getBounds(view));
    }

    public JSONArray toJsonArray() throws JSONException
    {
        // Held for the whole loop so no event is added during serialization.
        synchronized(events)
        {
            JSONArray array = new JSONArray();

            for(SessionEvent event : events)
                array.put(event.toJson());
            
            return array;
        }
    }
}
