/*
 * Classifies Android views into categories by their runtime class, searches view trees, and
 * computes screen geometry and hit tests. The static initializer fills three class lists and a map
 * from ViewCategory to classes loaded by name; class names that cannot be loaded are dropped. Most
 * queries are recursive walks, either upward through parents (findNearestAncestor,
 * findAncestorOfTypes, isDescendantOf) or downward through children in index order
 * (collectOfTypes, findTopViewAt, describeTree). Hit testing turns touch coordinates into screen
 * coordinates with getScreenRect and then looks for the deepest shown view under that point.
 * describeClickables builds a locator string by sorting matching views by screen position and
 * taking the 1-based index of the one that holds the source view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.Dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class ViewUtils2
{
	// Window type used when a view's window cannot be resolved
	private static int defaultWindowType;
	/**
	 * Classes that findClickable accepts: fixed platform widgets plus every loaded category except
	 * CONTAINER. addAll does no duplicate check, so a class can appear more than once.
	 */
	private static List<Class<?>> clickableTypes;
	/**
	 * Scroll containers. findScrollableAncestor and the interactive branch of describeClickables
	 * use this list.
	 */
	private static List<Class<?>> containerTypes;
	/**
	 * Classes that isInteractive and describeInteractiveViews match. getInteractiveTypes also
	 * hands this list out as a read-only view.
	 */
	private static List<Class<?>> interactiveTypes;
	/**
	 * Filled by initTypeLists with one list per category, possibly empty. Lookups through get
	 * assume the category key is present.
	 */
	private static HashMap<ViewCategory, List<Class<?>>> categoryTypes;
	
	/**
	 * The order of steps matters. categoryTypes must exist and initTypeLists must have run before
	 * the addAll calls read categories, or get would return null. An exception is logged and the
	 * lists stay as far as they were filled.
	 */
	static 
	{
		try
		{
		    // Key given to views whose window cannot be resolved. sortByWindowFocus also treats
		    // views under this key as focused.
		    defaultWindowType = 10000;
			clickableTypes = new ArrayList<Class<?>>();
			containerTypes = new ArrayList<Class<?>>();
			interactiveTypes = new ArrayList<Class<?>>();
			categoryTypes = new HashMap<ViewCategory, List<Class<?>>>();
			// These base classes are platform widgets, so they are added as class literals rather
			// than loaded by name.
			containerTypes.add(AbsListView.class);
			containerTypes.add(ScrollView.class);
			clickableTypes.add(AbsListView.class);
			clickableTypes.add(SeekBar.class);
			clickableTypes.add(Button.class);
			clickableTypes.add(ImageButton.class);
			clickableTypes.add(EditText.class);
			clickableTypes.add(TabWidget.class);
			initTypeLists();
			clickableTypes.addAll(categoryTypes.get(ViewCategory.TAPPABLE_CONTROL));
			clickableTypes.addAll(categoryTypes.get(ViewCategory.TAPPABLE));
			clickableTypes.addAll(categoryTypes.get(ViewCategory.CLICKABLE_CONTAINER));
			clickableTypes.addAll(categoryTypes.get(ViewCategory.CONTROL));
			clickableTypes.addAll(categoryTypes.get(ViewCategory.INTERACTIVE_VIEW));
			clickableTypes.addAll(categoryTypes.get(ViewCategory.WIDGET));
			clickableTypes.addAll(categoryTypes.get(ViewCategory.EXTRA_CONTROL));
			interactiveTypes.add(Button.class);
			interactiveTypes.add(ImageButton.class);
			interactiveTypes.addAll(categoryTypes.get(ViewCategory.TAPPABLE_CONTROL));
			interactiveTypes.addAll(categoryTypes.get(ViewCategory.INTERACTIVE_VIEW));
			interactiveTypes.addAll(categoryTypes.get(ViewCategory.WIDGET));
			interactiveTypes.addAll(categoryTypes.get(ViewCategory.CONTROL));
			interactiveTypes.addAll(categoryTypes.get(ViewCategory.EXTRA_CONTROL));
		}
		catch(Exception ex)
		{
			SdkLogger.logError(ex, AppseeBackgroundUploader.g(""));
		}
	}
	
	/**
	 * Wraps the class in a one-element list. The view itself counts if its class is the given
	 * class or a subclass of it. Returns null when no view on the way up matches.
	 */
	public static View findAncestor(View view, Class<?> ancestor)
	{
		List<Class<?>> list = new ArrayList<Class<?>>(1);
		list.add(ancestor);
		return findNearestAncestor(view, list);
	}
	
	/**
	 * Without interactive, returns the 1-based position of from among the types under the root, or
	 * "-1". With interactive, containers are added to the search set, and then one segment per
	 * enclosing container is appended, each joined by a looked-up separator. For example, a root
	 * index of 3 and a row index of 2 give "3", the separator, then "2".
	 */
	public static String describeClickables(View from, boolean interactive, List<Class<?>> types)
	{
		String str = null;
		if (!interactive)
		{
			str = String.valueOf(indexInSortedTargets(from, from.getRootView(), types));
		}
		else
		{
			// Builds the container classes that get their own index segment: the CONTAINER and
			// CLICKABLE_CONTAINER categories plus containerTypes.
			List<Class<?>> calist = new ArrayList<Class<?>>(2);
			calist.addAll(categoryTypes.get(ViewCategory.CONTAINER));
			calist.addAll(categoryTypes.get(ViewCategory.CLICKABLE_CONTAINER));
			calist.addAll(containerTypes);

			// Copies types so that adding the containers does not change the caller's list.
			List<Class<?>> checklist = new ArrayList<Class<?>>(types);
			checklist.addAll(calist);

			str = String.valueOf(indexInSortedTargets(from, from.getRootView(), checklist));
			// An enclosing AbsListView takes priority over the other containers. The second index
			// is counted only within the list child that holds from, so it is relative to that
			// row.
			AbsListView absListView = (AbsListView) findAncestor(from, AbsListView.class);
			if (absListView != null)
			{
				Log2.logDebug(AppseeBackgroundUploader.g(""), 1);
				View cur = findChildContaining(absListView, from);
				if (cur != null)
				{
					int index = indexInSortedTargets(from, cur, types);
					str = new StringBuilder().insert(0,str).append(AppseeBackgroundUploader.g("")).append(String.valueOf(index)).toString();
				}
			}
			else
			{
				// Each container class that has a matching ancestor appends its own segment.
				// Nested containers therefore give several segments, in calist order.
				for (Class<?> cur : calist)
				{
					View curView = findAncestor(from, cur);
					if (curView != null)
					{
						Log2.logDebug(new StringBuilder().insert(0,AppseeBackgroundUploader.g("")).append(cur.getName()).toString(), 1);
						int index = indexInSortedTargets(from, curView, types);
						str = new StringBuilder().insert(0,str).append(AppseeBackgroundUploader.g("")).append(String.valueOf(index)).toString();
					}
				}
			}
		}
		return str;
	}
	
	/**
	 * Walks upward from from until it finds a view that is shown, enabled and clickable. Returns
	 * null when the chain reaches a parent that is not a View.
	 */
	public static View findActiveClickable(View from)
	{
		View result = null;
		if (from == null)
		{
			result = null;
		}
		else if (from.isShown() && from.isEnabled() && from.isClickable())
		{
			result = from;
		}
		else
		{
			ViewParent parent = from.getParent();
			if (parent instanceof View && from != null)
			{
				result = findActiveClickable((View)parent);
			}
			else
			{
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Depth-first pre-order walk: a parent is added before its children, and children are visited
	 * in index order. The contains check keeps a view that matches several types from being added
	 * twice. The returned list is the same toReturn instance that was passed in.
	 */
	private static <T> List<T> collectOfTypes(View from, List<Class<?>> types, List<T> toReturn)
	{
		if(from != null)
		{
			for(Class<?> type : types)
			{
				if(type.isAssignableFrom(from.getClass()))
				{
					if(!toReturn.contains(from))
					{
						toReturn.add((T)from);
					}
				}
			}
			
			if(from instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup)from;
				for(int i = 0; i < group.getChildCount(); i++)
				{
					View next = group.getChildAt(i);
					collectOfTypes(next, types, toReturn);
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Compares the fully qualified class name ignoring case, checking the view before its subtree.
	 * Stops at the first match.
	 */
	public static boolean hasViewNamed(View view, String name)
	{
		boolean result = false;
		if(view != null)
		{
			if(view.getClass().getName().equalsIgnoreCase(name))
			{
				result = true;
			}
			else if(view instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup)view;
				for(int i = 0; i < group.getChildCount(); i++)
				{
					View child = group.getChildAt(i);
					if(hasViewNamed(child, name))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The tree description is always built, so with debugLog each line reaches Log.d even when
	 * append is false. Only append writes it to the file.
	 */
	public static void logHierarchy(View view, boolean append, boolean debugLog)
	{
		String log = describeTree(view, "", debugLog);
		if(append)
		{
			FileUtils.appendLog(log);
		}
	}
	
	/**
	 * Each category maps to one or two class names. loadClass returns MissingClass for a name that
	 * is absent at runtime, and that name is skipped, so a category can end up with an empty list
	 * but never without a list. The containsKey check keeps lists that are already present.
	 */
	private static void initTypeLists()
	{
		HashMap<ViewCategory, String[]> categoryClasses = new HashMap<ViewCategory, String[]>();
		categoryClasses.put(ViewCategory.CONTROL, new String[] { AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g("") } );
		categoryClasses.put(ViewCategory.WIDGET, new String[] { AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g("") } );
		categoryClasses.put(ViewCategory.INTERACTIVE_VIEW, new String[] { AppseeBackgroundUploader.g("") } );
		categoryClasses.put(ViewCategory.CLICKABLE_CONTAINER, new String[] { AppseeBackgroundUploader.g("") } );
		categoryClasses.put(ViewCategory.TAPPABLE_CONTROL, new String[] { AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g("") } );
		categoryClasses.put(ViewCategory.TAPPABLE, new String[] { AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g("") } );
		categoryClasses.put(ViewCategory.CONTAINER, new String[] { AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g("") } );
		categoryClasses.put(ViewCategory.EXTRA_CONTROL, new String[] { AppseeBackgroundUploader.g("") } );
		Set<ViewCategory> categories = categoryClasses.keySet();

		for(ViewCategory category : categories)
		{
			if(!categoryTypes.containsKey(category))
			{
				List<Class<?>> classes = new ArrayList<Class<?>>();
				String[] classNames = categoryClasses.get(category);
				for(String name : classNames)
				{
					Class<?> clazz = loadClass(name);
					if(clazz != null && clazz != MissingClass.class)
					{
						classes.add(clazz);
					}
				}
				categoryTypes.put(category, classes);
			}
		}
	}
	
	/**
	 * True when from equals target or target is one of its ancestors. The walk stops at the first
	 * parent that is not a View.
	 */
	private static boolean isDescendantOf(View from, View target)
	{
		View current = from;
		boolean result = false;
		while(current != null)
		{
			if(current.equals(target))
			{
				result = true;
				break;
			}
			
			ViewParent parent = current.getParent();
			if (parent != null && parent instanceof View)
			{
				current = (View)parent;
				continue;
			} 
			else 
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Nearest ancestor-or-self whose class is in clickableTypes. Unlike findActiveClickable, it
	 * ignores the shown, enabled and clickable state.
	 */
	public static View findClickable(View from)
	{
		View result = null;
		if(from == null)
		{
			result = null;
		}
		else 
		{
			result = findNearestAncestor(from, clickableTypes);
		}
		return result;
	}
	
	/**
	 * True when this view or any descendant has an attached Animation that has not ended. A view
	 * whose own animation has ended still has its children checked.
	 */
	private static boolean hasRunningAnimation(View targets)
	{
		boolean result = false;
		if(targets != null)
		{
			Animation anim = targets.getAnimation();
			if(anim != null && !anim.hasEnded())
			{
				result = true;
			}
			else if(targets instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup)targets;
				for(int i = 0; i < group.getChildCount(); i++)
				{
					View child = group.getChildAt(i);
					if(hasRunningAnimation(child))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * getGlobalVisibleRect gives the visible part of the view in root-view coordinates, and the
	 * root's screen position shifts it into screen coordinates. For example, a visible rect
	 * (10,20,110,70) with the root at (0,50) gives (10,70,110,120). A null view gives an empty
	 * Rect.
	 */
	public static Rect getScreenRect(View view)
	{
		Rect result = new Rect();
		if(view != null)
		{
			view.getGlobalVisibleRect(result);
			int coords[] = new int[2];
			view.getRootView().getLocationOnScreen(coords);
			result.offset(coords[0], coords[1]);
		}
		return result;
	}
	
	/**
	 * Keeps walking to the top instead of stopping at the first match, and each match overwrites
	 * lastRes. The result is therefore the outermost matching ancestor-or-self. For example, a
	 * ScrollView holding a ListView that holds from returns the ScrollView.
	 */
	private static View findAncestorOfTypes(View from, List<Class<?>> types, View lastRes)
	{
		if(from != null)
		{
			for(Class<?> type : types)
			{
				if(type.isAssignableFrom(from.getClass()))
				{
					lastRes = from;
				}
			}
			
			ViewParent parent = from.getParent();
			if(parent instanceof View && from != null)
			{
				lastRes = findAncestorOfTypes((View)parent, types, lastRes);
			}
		}
		return lastRes;
	}
	
	/**
	 * A null or empty list counts as at top. Otherwise the first adapter position must be visible
	 * and the first child's top, which is relative to the list, must not be above the list's top
	 * edge.
	 */
	public static boolean isListAtTop(AbsListView list)
	{
		boolean result;
		if(list == null)
		{
			result = true;
		}
		else if(list.getCount() == 0)
		{
			result = true;
		}
		else if(list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0)
		{
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * getActionIndex selects the pointer that triggered the event. Its coordinates are relative to
	 * parentView, and adding the left and top of parentView's screen rect converts them to the
	 * screen coordinates that findViewAtPoint compares against.
	 */
	public static View findViewAt(MotionEvent event, View parentView)
	{
		short x = (short)((int)event.getX(event.getActionIndex()));
		short y = (short)((int)event.getY(event.getActionIndex()));
		Rect rect = getScreenRect(parentView);
		return findViewAtPoint(parentView, (short)(x + rect.left), (short)(y + rect.top));
	}
	
	/**
	 * Compares by identity and only among direct children. Returns -1 for a null argument or a
	 * view that is not a direct child.
	 */
	public static int indexOfChild(ViewGroup from, View child)
	{
		int result = -1;
		if(from != null && child != null)
		{
			for(int i = 0; i < from.getChildCount(); i++)
			{
				if(from.getChildAt(i) == child)
				{
					result = i;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Includes the view itself and subclasses of type, in tree pre-order.
	 */
	public static <T extends View> List<T> findAllOfType(View view, Class<?> type)
	{
		List<Class<?>> list = new ArrayList<Class<?>>(1);
		list.add(type);
		return (List<T>)collectOfTypes(view, list, new ArrayList<T>());
	}
	
	/**
	 * Builds one line from the class name, id, screen rect, and the shown, clickable and enabled
	 * flags. For a TextView it also adds the wrapped text after two replacements. Returns "" for
	 * null, but null if anything throws while building.
	 */
	public static String describeView(View view)
	{
		String result = null;
		if(view == null)
		{
			result = "";
		}
		else
		{
			try
			{
				String strText = null;
				if(view instanceof TextView)
				{
					TextView textView = (TextView)view;
					strText = new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(textView.getText().toString()).append(AppseeBackgroundUploader.g("")).toString();
					strText = strText.replace(AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g(""));
					strText = strText.replace(AppseeBackgroundUploader.g(""), AppseeBackgroundUploader.g(""));
				}
				
				result = view.getClass().getName() + AppseeBackgroundUploader.g("") + view.getId() + AppseeBackgroundUploader.g("")
						+ formatRect(getScreenRect(view)) + AppseeBackgroundUploader.g("") + view.isShown() + AppseeBackgroundUploader.g("")
						+ view.isClickable() + AppseeBackgroundUploader.g("") + view.isEnabled() + ((strText == null) ? "" : new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(strText).toString());
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a null or empty rect (width or height below 1). ROTATION_0 returns src
	 * itself. For example, with a screen size of 1000x2000 and ROTATION_90, (100,200,300,400)
	 * becomes (600,100,800,300): the new left is width minus bottom and the new top is the old
	 * left.
	 */
	public static Rect toRotatedRect(Rect src)
	{
		Rect rect = null;
		if (src == null)
		{
			rect = null;
		}
		else if (src.width() < 1 || src.height() < 1)
		{
			rect = null;
		}
		else
		{
			rect = src;
			Rotation orientation = Clock.getScreenOrientation();
			Dimension dim = Clock.getScreenSize();
			if (orientation != Rotation.ROTATION_0)
			{
				if (orientation == Rotation.ROTATION_180)
				{
					rect = new Rect(dim.getWidth() - src.right, dim.getHeight() - src.bottom, dim.getWidth() - src.left, dim.getHeight() - src.top);
				}
				else if (orientation == Rotation.ROTATION_90)
				{
					rect = new Rect(dim.getWidth() - src.bottom, src.left, dim.getWidth() - src.top, src.right);
				}
				else if (orientation == Rotation.ROTATION_270)
				{
					rect = new Rect(src.top, dim.getHeight() - src.right, src.bottom, dim.getHeight() - src.left);
				}
			}
		}
		return rect;
	}
	
	/**
	 * Returns the MissingClass marker rather than null when the class is absent, so callers
	 * compare against one value. Other throwables from Class.forName are not caught here.
	 */
	private static Class<?> loadClass(String name)
	{
		Class<?> result;
		try
		{
			result = Class.forName(name);
		}
		catch (ClassNotFoundException e1)
		{
			result = MissingClass.class;
		}
		return result;
	}
	
	/**
	 * Applies the same mapping as toRotatedRect to a single point. ROTATION_0, or any other value,
	 * returns the same Point instance. For example, with a screen size of 1000x2000 and
	 * ROTATION_270, (100,300) becomes (300,1900).
	 */
	public static Point toRotatedPoint(Point point)
	{
		Rotation orientation = Clock.getScreenOrientation();
		Dimension dim = Clock.getScreenSize();

		if (orientation == Rotation.ROTATION_0)
		{

		}
		else if (orientation == Rotation.ROTATION_180)
		{
			point = new Point(dim.getWidth() - point.x, dim.getHeight() - point.y);
		}
		else if (orientation == Rotation.ROTATION_90)
		{
			point = new Point(dim.getWidth() - point.y, point.x);
		}
		else if (orientation == Rotation.ROTATION_270)
		{
			point = new Point(point.y, dim.getHeight() - point.x);
		}

		return point;
	}
	
	/**
	 * Returns the first ancestor-or-self, going upward, whose class is assignable to any of
	 * lTypes. Returns null once a parent is not a View.
	 */
	private static View findNearestAncestor(View from, List<Class<?>> lTypes)
	{
		View result;
		if(from != null)
		{
			for(Class<?> type : lTypes)
			{
				if(type.isAssignableFrom(from.getClass()))
				{
					return from;
				}
			}
			
			ViewParent parent = from.getParent();
			if(parent instanceof View && from != null)
			{
				result = findNearestAncestor((View)parent, lTypes);
			}
			else
			{
				result = null;
			}
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * Matches with isInstance, so subclasses count and a null view never matches. The category
	 * must have a list in categoryTypes.
	 */
	public static boolean isOfCategory(ViewCategory category, View view)
	{
		boolean result = false;
		List<Class<?>> targets = categoryTypes.get(category);
		for(Class<?> target : targets)
		{
			if(target.isInstance(view))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * x and y are screen coordinates. With keyboard tracking off, the first pass finds the deepest
	 * enabled and clickable view under the point. The second pass then finds the deepest shown
	 * view inside it; if no clickable view is found, the second pass starts from the root. With
	 * tracking on, only the second kind of search runs, from the root.
	 */
	private static View findViewAtPoint(View rootView, int x, int y)
	{
		View result = null;
		if(!SessionConfig.getInstance().isKeyboardTracking())
		{
			View parentView = findTopViewAt(rootView, x, y, false);
			if(parentView != null)
			{
				result = findTopViewAt(parentView, x, y, true);
			}
			else
			{
				result = findTopViewAt(rootView, x, y, true);
			}
		}
		else
		{
			result = findTopViewAt(rootView, x, y, true);
		}
		return result;
	}
	
	/**
	 * Children are scanned from the last index to the first, so a later-drawn child that overlaps
	 * an earlier one wins. Any view that is not shown or whose screen rect misses the point is
	 * skipped together with its subtree. When condition is false, a view that is disabled or not
	 * clickable is never returned itself, but its descendants still can be.
	 */
	private static View findTopViewAt(View parentView, int x, int y, boolean condition)
	{
		View result = null;
		if(parentView != null && parentView.isShown())
		{
			Rect screenRect = getScreenRect(parentView);
			if(containsPoint(screenRect, x, y))
			{
				if(parentView instanceof ViewGroup)
				{
					ViewGroup group = (ViewGroup)parentView;
					for(int i = group.getChildCount() - 1; i >= 0; i--) 
					{
						View view = group.getChildAt(i);
						View targetView = findTopViewAt(view, x, y, condition);
						if(targetView != null)
						{
							result = targetView;
							break;
						}
					}
				}
				if(result == null)
				{
					if(!condition && (!parentView.isEnabled() || !parentView.isClickable()))
					{
						result = null;
					}
					else
					{
						result = parentView;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * A drawable that is not a BitmapDrawable is replaced by getCurrent(), which for state or
	 * level drawables is the active child. A BitmapDrawable returns its own bitmap. Any other
	 * drawable is drawn into a new ARGB_8888 bitmap the size of its bounds, or null is returned
	 * when the bounds are empty.
	 */
	public static Bitmap drawableToBitmap(Drawable d) 
	{
		Bitmap result;
		if(d == null)
		{
			result = null;
		}
		else
		{
			Drawable d2;
			if(!(d instanceof BitmapDrawable))
			{
				d2 = d.getCurrent();
			}
			else
			{
				d2 = d;
			}
		
			if(d2 == null)
			{
				result = null;
			}
			else
			{
				Rect bounds = d2.getBounds();
				if(d2 instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable)d2;
					result = bitmapDrawable.getBitmap();
				} else if(bounds.width() <= 0 || bounds.height() <= 0) {
					result = null;
				} else {
					int width = bounds.width();
					int height = bounds.height();
					result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					if(width != bounds.width() || height != bounds.height()) {
						float scaleX = (float)width / (float)bounds.width();
						float scaleY = (float)height / (float)bounds.height();
						canvas.scale(scaleX, scaleY);
					}
					d2.draw(canvas);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first direct child, in index order, that is targetChild or one of its ancestors.
	 * Returns null for null arguments or when no child holds targetChild.
	 */
	public static View findChildContaining(ViewGroup parent, View targetChild)
	{
		View result = null;
		if(parent == null || targetChild == null)
		{
			result = null;
		}
		else
		{
			for(int i = 0; i < parent.getChildCount(); i++)
			{
				View current = parent.getChildAt(i);
				if(isDescendantOf(targetChild, current))
				{
					result = current;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Calls a method looked up by name on the view through reflection and casts the result to
	 * MenuItem. Reflection and cast failures reach the caller.
	 */
	public static MenuItem getMenuItem(View view) throws Exception
	{
		return view != null ? 
				(MenuItem)ReflectionUtils.invokeMethodWithTypes(view, AppseeBackgroundUploader.g(""), 
						null, new Object[0]) : null;
	}
	
	/**
	 * First ImageView in tree pre-order, the view itself included, that is shown and has a
	 * non-zero width and height.
	 */
	public static ImageView findVisibleImageView(View view) throws Exception
	{
		List<ImageView> list = findAllOfType(view, ImageView.class);
		if(!list.isEmpty())
		{
			for(ImageView v : list)
			{
				if(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0)
				{
					return v;
				}
			}
		}
		return null;
	}
	
	/**
	 * Counts views that are shown, including ones of zero size, unlike hasVisibleOfType.
	 */
	public static int countVisibleOfType(View view, Class<?> type)
	{
		int result = 0;
		List<?> list = findAllOfType(view, type);
		if(list != null && !list.isEmpty())
		{
			for(Object obj : list)
			{
				if(((View)obj).isShown())
				{
					result++;
				}
			}
		}
		else
		{
			result = 0;
		}
		return result;
	}
	
	/**
	 * Every element must be a View or null; a null element counts as having no animation. Stops at
	 * the first view found animating.
	 */
	public static boolean anyHasAnimation(Object[] views)
	{
		boolean result = false;
		for(Object obj : views)
		{
			View view = (View)obj;
			if(hasRunningAnimation(view))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Keeps the first occurrence of each class in order. For example, (A,B,A) gives [A,B].
	 */
	public static List<Class<?>> uniqueClasses(Class<?>... classes)
	{
		List<Class<?>> list = new ArrayList<Class<?>>(classes.length);
		for(Class<?> theClass : classes)
		{
			if(!list.contains(theClass))
			{
				list.add(theClass);
			}
		}
		return list;
	}
	
	/**
	 * Each view is included once, even when it matches several of the types.
	 */
	public static <T extends View> List<T> findAllOfTypes(View view, List<Class<?>> types)
	{
		return (List<T>)collectOfTypes(view, types, new ArrayList<T>());
	}
	
	public static boolean isInteractive(View view)
	{
		boolean result = false;
		if(view != null)
		{
			for(Class<?> c : interactiveTypes)
			{
				if(c.isInstance(view))
				{
					result = true;
					break;
				}
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Rejects empty or inverted rects. All four edges are inclusive, so for (0,0,100,50) the point
	 * (100,50) is inside.
	 */
	private static boolean containsPoint(Rect rect, int x, int y)
	{
		return rect.left < rect.right && rect.top < rect.bottom && rect.left <= x && x <= rect.right && rect.top <= y && y <= rect.bottom;
	}
	
	/**
	 * Read-only wrapper over the static list, so callers cannot add classes through it.
	 */
	public static List<Class<?>> getInteractiveTypes()
	{
		return Collections.unmodifiableList(interactiveTypes);
	}
	
	/**
	 * A null or empty list counts as at bottom. Otherwise the last adapter item must be visible
	 * and the last child's bottom must be within the list's height.
	 */
	public static boolean isListAtBottom(AbsListView list)
	{
		boolean result;
		if(list == null)
		{
			result = true;
		}
		else if(list.getCount() == 0)
		{
			result = true;
		}
		else if(list.getLastVisiblePosition() == list.getCount() - 1 && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight())
		{
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * False only when the list is at both top and bottom, which includes null and empty lists.
	 */
	public static boolean canScrollList(AbsListView view)
	{
		boolean atTop = isListAtTop(view);
		boolean atBottom = isListAtBottom(view);
		return !atTop || !atBottom;
	}
	
	/**
	 * Emits pre-order lines, the parent line first and then its children's lines. Each nesting
	 * level adds one looked-up separator unit to the prefix. With log set, every line also goes to
	 * Log.d with an empty tag.
	 */
	private static String describeTree(View view, String separator, boolean log)
	{
		String result = "";
		if(view == null)
		{
			result = "";
		}
		else
		{
			String next = new StringBuilder().insert(0, separator).append(describeView(view)).toString();
			if(log)
			{
				Log.d("", next);
			}
			
			result = new StringBuilder().insert(0, next).append(AppseeBackgroundUploader.g("")).toString();
			if(view instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup)view;
				for(int i = 0; i < group.getChildCount(); i++)
				{
					String children = describeTree(group.getChildAt(i), new StringBuilder().insert(0, separator).append(AppseeBackgroundUploader.g("")).toString(), log);
					result = new StringBuilder().insert(0, result).append(children).toString();
				}
			}
		}
		return result;
	}
	
	/**
	 * Takes the position from the view's unclipped location in its window but the size from its
	 * visible rect. For example, a view at (0,300) with a visible size of 200x100 gives
	 * (0,300,200,400).
	 */
	public static Rect getWindowRect(View view)
	{
		Rect result = new Rect();
		int coords[] = new int[2];
		if(view != null)
		{
			view.getGlobalVisibleRect(result);
			view.getLocationInWindow(coords);
			result = new Rect(coords[0], coords[1], coords[0] + result.width(), coords[1] + result.height());
		}
		return result;
	}
	
	/**
	 * Subtracts the list's top in its window, making offset relative to the list, then passes it
	 * to a list method invoked by reflection. Returns that Integer result, or -1 after logging if
	 * anything throws.
	 */
	public static int scrollListTo(AbsListView list, int offset)
	{
		int result = -1;
		try
		{
			offset -= getWindowRect(list).top;
			result = (Integer)ReflectionUtils.invokeMethod(list, AppseeBackgroundUploader.g(""), 1, new Object[] {
				offset
			});
		}
		catch (Exception ex)
		{
			SdkLogger.logError(ex, new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(list.getClass().getName()).toString());
		}
		return result;
	}
	
	public static boolean isTappable(View view)
	{
		return view == null ? false : isOfCategory(ViewCategory.TAPPABLE_CONTROL, view) || isOfCategory(ViewCategory.TAPPABLE, view);
	}
	
	/**
	 * Passes left, top, right and bottom, in that order, to a looked-up format string.
	 */
	public static String formatRect(Rect rect)
	{
		return String.format(AppseeBackgroundUploader.g(""), new Object[] {
				rect.left, rect.top, rect.right, rect.bottom
		});
	}
	
	/**
	 * Returns the first non-blank text of a shown, non-zero-size TextView in tree pre-order.
	 * Subclasses such as Button and EditText count.
	 */
	public static String findVisibleText(View view)
	{
		List<TextView> list = findAllOfType(view, TextView.class);
		if(!list.isEmpty())
		{
			for(TextView tv : list)
			{
				if(!StringUtils.isBlank(tv.getText()) && tv.isShown() && tv.getWidth() > 0 && tv.getHeight() > 0)
				{
					return tv.getText().toString();
				}
			}
		}
		return null;
	}
	
	public static String describeInteractiveViews(View view)
	{
		return describeClickables(view, true, interactiveTypes);
	}
	
	public static boolean isDrawableVisible(Drawable drawable)
	{
		return drawable != null && drawable.isVisible() && drawable.getBounds().width() > 0 && drawable.getBounds().height() > 0;
	}
	
	/**
	 * Returns the first element in list order that is shown and has a non-zero size. Returns null
	 * for a null or empty list or when none qualifies.
	 */
	public static <T extends View> T firstVisible(List<T> list)
	{
		T result;
		if(list != null && !list.isEmpty())
		{
			result = null;
			for(T view : list)
			{
				if(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0)
				{
					result = view;
					break;
				}
			}
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns the outermost AbsListView or ScrollView (or subclass) that is from or encloses it,
	 * because findAncestorOfTypes keeps the last match on the way up.
	 */
	public static View findScrollableAncestor(View from)
	{
		return findAncestorOfTypes(from, containerTypes, null);
	}
	
	/**
	 * Views that are not shown are dropped. A view whose tracker has a window is keyed by that
	 * window's layout type; every other view goes under defaultWindowType. Within each key, views
	 * stay in input order.
	 */
	private static HashMap<Integer, List<View>> groupByWindowType(Object[] views)
	{
		HashMap<Integer, List<View>> map = new HashMap<Integer, List<View>>();
		for(Object obj : views)
		{
			View next = (View)obj;
			if(next.isShown())
			{
				ViewTracker tracker = ViewRegistry.getInstance().findTracker(next);
				if(tracker == null)
				{
					int windowType = defaultWindowType;
					if(!map.containsKey(windowType))
					{
						map.put(windowType, new ArrayList<View>());
					}
					map.get(windowType).add(next);
				}
				else if(tracker.getWindow() != null)
				{
					int type = tracker.getWindow().getAttributes().type;
					if(!map.containsKey(type))
					{
						map.put(type, new ArrayList<View>());
					}
					map.get(type).add(next);
				}
				else
				{
					int windowType = defaultWindowType;
					if(!map.containsKey(windowType))
					{
						map.put(windowType, new ArrayList<View>());
					}
					map.get(windowType).add(next);
				}
			}
		}
		return map;
	}
	
	/**
	 * Window-type keys are visited in ascending order. Views without window focus go first and
	 * focused views go last, and views under defaultWindowType always count as focused. For
	 * example, type 1 with unfocused a, type 2 with focused b, and default with c give [a,b,c].
	 */
	public static List<View> sortByWindowFocus(Object[] views)
	{
		List<View> temp = new ArrayList<View>();
		List<View> sorted = new ArrayList<View>();
		HashMap<Integer, List<View>> windows = groupByWindowType(views);
		Object lstWindowID[] = windows.keySet().toArray();
		Arrays.sort(lstWindowID);
		for(Object obj : lstWindowID)
		{
			int windowId = (Integer)obj;
			List<View> windowView = windows.get(windowId);
			for(View view : windowView)
			{
				if(view.hasWindowFocus() || windowId == defaultWindowType)
				{
					sorted.add(view);
				}
				else
				{
					temp.add(view);
				}
			}
		}
		temp.addAll(sorted);
		return temp;
	}
	
	/**
	 * Collects the matching views under rootView, sorts them by screen position, and returns the
	 * 1-based index of the first one that is from or contains it. Returns -1 when none does.
	 */
	private static int indexInSortedTargets(View from, View rootView, List<Class<?>> types)
	{
		int result = -1;
		List<View> targets = findAllOfTypes(rootView, types);
		// Orders views left to right, then top to bottom
		Collections.sort(targets, new Comparator() 
		{
			// Compares left edges first and, when they are equal, top edges ascending. For
			// example, views at (0,50), (0,10) and (40,0), given as (left,top), sort to (0,10),
			// (0,50), (40,0).
			public int compareViews(View lhs, View rhs)
			{
				int num = 1;
				Rect rect1 = getScreenRect(lhs);
				Rect rect2 = getScreenRect(rhs);
				if(rect1.left == rect2.left)
				{
					if(rect1.top < rect2.top)
					{
						num = -1;
					}
					else if(rect1.top == rect2.top)
					{
						num = 0;
					}
				}
				else if(rect1.left <= rect2.left)
				{
					num = -1;
				}
				return num;
			}

			@Override
			public int compare(Object lhs, Object rhs)
			{
				return compareViews((View)lhs, (View)rhs);
			}
		});
		
		// Because the targets may include containers of from, the first in sorted order that holds
		// from decides the index.
		for(int i = 0; i < targets.size(); i++)
		{
			View target = targets.get(i);
			if(from == target || isDescendantOf(from, target))
			{
				result = i + 1;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns false for a null view, or as soon as another view of the given types in the root
	 * tree has the same id. Otherwise returns true.
	 */
	public static boolean isTopmost(View view, List<Class<?>> types)
	{
		boolean result = false;
		if(view != null)
		{
			View root = view.getRootView();
			List<View> targets = findAllOfTypes(root, types);
			result = true;
			for(View target : targets)
			{
				if(!view.equals(target))
				{
					boolean isEqual = target != null;
					if(view.getId() == target.getId())
					{
						isEqual &= true;
					}
					else
					{
						isEqual &= false;
					}
					if(isEqual)
					{
						result = false;
						break;
					}
				}
			}
		}
		else 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Only a LinearLayout is searched, for a descendant with the platform message id, which must
	 * be a TextView. Returns null when that view is missing or its text is blank.
	 */
	public static String getDialogMessage(View view)
	{
		String result = null;
		if(view != null && view instanceof LinearLayout)
		{
			LinearLayout layout = (LinearLayout)view;
			TextView msgView = (TextView)layout.findViewById(android.R.id.message);
			if(msgView != null && !StringUtils.isBlank(msgView.getText()))
			{
				result = msgView.getText().toString();
			}
		}
		return result;
	}
	
	/**
	 * Views under 2 pixels wide or high give false. Otherwise four points, each one pixel inside a
	 * corner of the screen rect, are hit-tested. For example, (10,20,110,70) probes (11,21),
	 * (109,21), (11,69) and (109,69).
	 */
	public static boolean isPartiallyVisible(View view)
	{
		Rect rect = getScreenRect(view);
		boolean flag = view.getWidth() >= 2 && view.getHeight() >= 2 && (isTopmostAt(view, rect.left + 1, rect.top + 1) || isTopmostAt(view, rect.right - 1, rect.top + 1) || isTopmostAt(view, rect.left + 1, rect.bottom - 1) || isTopmostAt(view, rect.right - 1, rect.bottom - 1));
		return flag;
	}
	
	/**
	 * Includes the view itself and stops at the first match that is shown with a non-zero size.
	 */
	public static boolean hasVisibleOfType(View view, Class<?> target)
	{
		boolean result = false;
		List<View> list = findAllOfType(view, target);
		if(list != null && !list.isEmpty())
		{
			for(View v : list)
			{
				if(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Passes a one-class list to isTopmost, so the result follows its same-id check against views
	 * of the target type.
	 */
	public static boolean hasVisibleDescendant(View view, Class<?> target)
	{
		return isTopmost(view, uniqueClasses(target));
	}
	
	/**
	 * Hit-tests from the root at screen coordinates and compares the found view with view by
	 * identity.
	 */
	private static boolean isTopmostAt(View view, int x, int y)
	{
		return findViewAtPoint(view.getRootView(), x, y) == view;
	}
}
