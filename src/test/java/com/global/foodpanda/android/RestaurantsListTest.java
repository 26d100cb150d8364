/*
 * Drives the home screen's restaurant list through its user actions under Robolectric. Each test
 * starts from homeInCentro, which chooses an area, builds the activity and waits until the list
 * holds exactly ALL.size() rows. The tests then act through the toolbar menu, the filter drawer's
 * checkboxes, the search view or clicks on rows. After each action that posts work or animates,
 * settle advances the main looper in small steps and draws the window, so that layout, drawer
 * slides and posted callbacks have run before anything is asserted. A RecyclerView binds only rows
 * it has laid out, so rows and row scroll to each position and force a layout before reading it.
 */
package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.restaurant.RestaurantsListFragment;
import com.global.foodpanda.android.fragments.restaurant.ReviewsDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The restaurants of the chosen area on the home screen: open and closed sections, the search
 * action, the filter drawer (sort, quick filters, cuisines), the suggest row and the reviews.
 * Area Centro (Madrid): Pizzería Napoli and Sushi Kobe are open, Taquería Lupita is closed.
 */
public class RestaurantsListTest extends ConServidorGlobal {

	/**
	 * Expected rows with no sort and no filter, in adapter order. Its size of 6 is also the row
	 * count homeInCentro waits for, and ALL.size() - 1 = 5 is the position of the suggest row.
	 */
	private static final List<String> ALL = Arrays.asList("2 open restaurants", "Pizzería Napoli", "Sushi Kobe",
			"1 closed restaurants", "Taquería Lupita", "suggest");

	@Test
	public void theListShowsOpenAndClosedRestaurantsTheDrawerSortsAndFiltersThemAndARowOpensOne() throws Exception {
		try (ActivityController<HomeActivity> c = homeInCentro()) {
			HomeActivity home = c.get();
			RecyclerView list = vendorList(home);
			assertEquals(ALL, rows(list));

			// The filter action opens the drawer: sort, the quick filters these vendors allow, cuisines.
			menu(home, R.id.action_filter);
			assertTrue(home.isFilterDrawerOpened());
			View drawer = home.findViewById(R.id.filterDrawerFrame);
			// labels keeps only the CompoundButton children, in layout order, so these lists
			// assert the drawer's own order as well as its contents.
			assertEquals(Arrays.asList("Vegetarian", "Online payment"), labels(drawer.findViewById(R.id.quickFilters)));
			assertEquals(Arrays.asList("Italian", "Japanese", "Mexican", "Pizza", "Sushi"), labels(drawer.findViewById(R.id.cuisinesLayout)));
			// "All" starts clear of its radio circle.
			CompoundButton todas = (CompoundButton) drawer.findViewById(R.id.allCuisinesButton);
			// CompoundButton's left compound padding already includes the button drawable's width,
			// so it is strictly greater only when there is extra padding beyond the circle.
			assertTrue(todas.getCompoundPaddingLeft() > todas.getButtonDrawable().getIntrinsicWidth());

			// Best rated first: Sushi Kobe (11 reviews, 4.9) before Napoli (4.3); the closed stay last.
			Spinner sort = (Spinner) drawer.findViewById(R.id.sortSpinner);
			// Index 1 is the second sort entry. settle lets the spinner's selection callback run
			// and the list rebind before the selected view and the rows are read.
			sort.setSelection(1);
			settle(home);
			assertEquals("Rating: high to low", ((TextView) sort.getSelectedView()).getText().toString());
			assertEquals(Arrays.asList("2 open restaurants", "Sushi Kobe", "Pizzería Napoli", "1 closed restaurants",
					"Taquería Lupita", "suggest"), rows(list));

			// Two cuisines: the vendors offering either, under a header naming the filters.
			check(home, drawer, "Pizza");
			check(home, drawer, "Mexican");
			// Ticking a cuisine unchecks the All button, so the two act as alternatives.
			assertFalse(((CompoundButton) drawer.findViewById(R.id.allCuisinesButton)).isChecked());
			// The filter header takes position 0 and pushes every other row down by one. Both
			// section counts are recomputed from the matching vendors only.
			assertEquals(Arrays.asList("Filters: Pizza, Mexican", "1 open restaurants", "Pizzería Napoli",
					"1 closed restaurants", "Taquería Lupita", "suggest"), rows(list));
			// Online payment as well: Lupita takes cash only.
			check(home, drawer, "Online payment");
			// With no closed vendor left, the closed section header is dropped rather than shown
			// with a count of 0.
			assertEquals(Arrays.asList("Filters: Pizza, Mexican, Online payment", "1 open restaurants", "Pizzería Napoli",
					"suggest"), rows(list));

			// Back closes the drawer; a row opens its restaurant.
			home.onBackPressed();
			settle(home);
			assertFalse(home.isFilterDrawerOpened());
			// In the filtered rows (header, open count, vendor, suggest), position 2 is the one
			// remaining open vendor.
			row(list, 2).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(RestaurantActivity.class.getName(), opened.getComponent().getClassName());
			// The started intent carries the whole vendor as a Parcelable under the key "v". The
			// id identifies which row was opened.
			assertEquals(1, ((Vendor) opened.getParcelableExtra("v")).id);
		}
	}

	@Test
	public void theSearchActionFindsRestaurantsByName() throws Exception {
		try (ActivityController<HomeActivity> c = homeInCentro()) {
			HomeActivity home = c.get();
			SearchView search = openSearch(home);
			// Expanding the search action makes holderView visible over the list.
			assertEquals(View.VISIBLE, home.findViewById(R.id.holderView).getVisibility());
			ListView found = (ListView) home.findViewById(R.id.searchList);
			// Passing false only updates the query and does not submit it. All three vendor names
			// contain an "i", so every vendor matches.
			search.setQuery("i", false);
			settle(home);
			// items reads each adapter entry through String.valueOf, so this compares the entries'
			// toString output.
			assertEquals(Arrays.asList("Pizzería Napoli", "Sushi Kobe", "Taquería Lupita"), items(found));
		}
	}

	@Test
	public void aSearchOrAFilterThatMatchesNothingShowsNoRestaurantUntilTheFiltersAreCleared() throws Exception {
		try (ActivityController<HomeActivity> c = homeInCentro()) {
			HomeActivity home = c.get();
			RecyclerView list = vendorList(home);

			// No name has "pasta": nothing listed, and submitting opens nothing.
			SearchView search = openSearch(home);
			// Passing true also submits the query, which with no match must start nothing.
			search.setQuery("pasta", true);
			settle(home);
			assertEquals(Collections.emptyList(), items((ListView) home.findViewById(R.id.searchList)));
			// getNextStartedActivity returns null when no activity start is pending, so the submit
			// started none.
			assertNull(shadowOf(home).getNextStartedActivity());
			home.onBackPressed();
			settle(home);
			// Back collapses the search action view before the drawer is used.
			assertFalse(MenuItemCompat.isActionViewExpanded(home.getActionBarToolbar().getMenu().findItem(R.id.action_search)));

			// No vegetarian Japanese kitchen here: only the filter header and the suggest row are left.
			menu(home, R.id.action_filter);
			View drawer = home.findViewById(R.id.filterDrawerFrame);
			check(home, drawer, "Vegetarian");
			check(home, drawer, "Japanese");
			// No vendor matches, so neither section header appears. The header text lists the
			// cuisine before the quick filter, even though Vegetarian was ticked first.
			assertEquals(Arrays.asList("Filters: Japanese, Vegetarian", "suggest"), rows(list));

			// The header's clear button brings every restaurant back and unchecks the drawer.
			home.onBackPressed();
			// The drawer is closed and settled first so the list's header row can be laid out and
			// clicked.
			settle(home);
			row(list, 0).findViewById(R.id.deleteFiltersButton).performClick();
			settle(home);
			assertEquals(ALL, rows(list));
			assertTrue(((CompoundButton) drawer.findViewById(R.id.allCuisinesButton)).isChecked());
			// Cuisine checkboxes carry their name as tag, while quick filters carry an Integer.
			// findViewWithTag compares with equals, so the Integer 1 and the String "Japanese"
			// find different views.
			assertFalse(((CompoundButton) drawer.findViewWithTag("Japanese")).isChecked());
			assertFalse(((CompoundButton) drawer.findViewWithTag(1)).isChecked());
		}
	}

	@Test
	public void theSuggestRowMailsAMissingRestaurantButNotWithoutItsStreet() throws Exception {
		// a mail app on the phone
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// Registers an activity that accepts ACTION_SENDTO on mailto: URIs, so the package manager
		// can resolve the suggestion mail intent.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);

		try (ActivityController<HomeActivity> c = homeInCentro()) {
			HomeActivity home = c.get();
			RecyclerView list = vendorList(home);
			// The suggest row is last, at position 5. row scrolls it into view so that its fields
			// are bound and can be typed into.
			View suggest = row(list, ALL.size() - 1);
			type(suggest, R.id.restaurantName, "Casa Lucio");
			type(suggest, R.id.restaurantPhone, "913653252");
			suggest.findViewById(R.id.buttonSubmit).performClick();
			settle(home);
			// Name and phone alone are refused with a toast, and no mail intent is started.
			assertEquals("Some required data is missing.", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());

			type(suggest, R.id.restaurantStreet, "Cava Baja 35");
			type(suggest, R.id.suggest_comment, "Huevos rotos");
			suggest.findViewById(R.id.buttonSubmit).performClick();
			Intent sent = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sent.getAction());
			assertEquals("mailto:suggestions@example.com", sent.getDataString());
			assertEquals("Restaurant suggestion", sent.getStringExtra(Intent.EXTRA_SUBJECT));
			// The body is checked only by prefix, so any text the app appends after the comment
			// does not fail the test. The full body is passed as the assertion message so it shows
			// on failure.
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT),
					sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Restaurant name: Casa Lucio\nStreet: Cava Baja 35\n(913653252)\nHuevos rotos"));
		}
	}

	@Test
	public void aRatingOpensTheVendorsReviewsPageByPageButNotForAVendorWithoutReviews() throws Exception {
		try (ActivityController<HomeActivity> c = homeInCentro()) {
			HomeActivity home = c.get();
			RecyclerView list = vendorList(home);
			// The reviews dialog is a child fragment of the list fragment in homeContentFrame. For
			// that reason it is looked up through that fragment's child manager by its tag.
			RestaurantsListFragment page = (RestaurantsListFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);

			// Taquería Lupita has no reviews: its rating opens nothing.
			row(list, 4).findViewById(R.id.ratingAndReviewsContainer).performClick();
			settle(home);
			assertNull(page.getChildFragmentManager().findFragmentByTag("ReviewsDialogFragment"));

			// Sushi Kobe: 11 reviews, newest first, 10 a page; the next page comes at the list's end.
			row(list, 2).findViewById(R.id.ratingAndReviewsContainer).performClick();
			settle(home);
			ReviewsDialogFragment dialog = (ReviewsDialogFragment) page.getChildFragmentManager().findFragmentByTag("ReviewsDialogFragment");
			ListView reviews = (ListView) dialog.getView().findViewById(R.id.listViewReviews);
			// Reviews arrive asynchronously. The wait ends once the first page is in the wrapped
			// adapter.
			esperar(() -> reviewed(reviews) > 0);
			assertEquals("11 reviews", ((TextView) dialog.getView().findViewById(R.id.buttonBack)).getText().toString());
			assertEquals(10, reviewed(reviews));
			// The single footer is the loading row, kept while more pages remain.
			assertEquals(1, reviews.getFooterViewsCount());
			assertEquals("Álvaro", reviewer(reviews, 0));
			// Selecting position 10 brings the footer into view. That triggers the next page,
			// bringing the count to 10 + 1 = 11.
			reviews.setSelection(10);
			esperar(() -> reviewed(reviews) == 11);
			assertEquals("Pablo", reviewer(reviews, 10));
			assertEquals("Very fresh fish.", ((Review) reviews.getAdapter().getItem(10)).comment);
			// All read: at the end the loading footer goes.
			reviews.setSelection(11);
			settle(home);
			assertEquals(0, reviews.getFooterViewsCount());

			// The same button that shows the review count also closes the dialog.
			dialog.getView().findViewById(R.id.buttonBack).performClick();
			settle(home);
			assertNull(page.getChildFragmentManager().findFragmentByTag("ReviewsDialogFragment"));
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** The home screen with area Centro (Madrid) chosen: it opens on the restaurants. */
	private ActivityController<HomeActivity> homeInCentro() throws Exception {
		elegirArea("es", 1, 101);
		// a finger on the screen, as on a phone (lists then keep no selection of their own)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		RecyclerView list = vendorList(c.get());
		// The count reaching 6 (two section headers, three vendors, the suggest row) marks the
		// vendors as loaded. settle then lays them out.
		esperar(() -> list.getAdapter().getItemCount() == ALL.size());
		settle(c.get());
		return c;
	}

	private static RecyclerView vendorList(HomeActivity home) {
		return (RecyclerView) home.findViewById(android.R.id.list);
	}

	private static int reviewed(ListView reviews) {
		// The cast holds only while the list has header or footer views, which make ListView wrap
		// its adapter. The wrapped adapter counts reviews alone, without the loading footer.
		return ((HeaderViewListAdapter) reviews.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String reviewer(ListView reviews, int position) {
		return ((Review) reviews.getAdapter().getItem(position)).customerName;
	}

	private static void menu(HomeActivity home, int item) {
		// Runs the menu item's action directly, as a tap would, then settles so the drawer or
		// action view finishes opening.
		home.getActionBarToolbar().getMenu().performIdentifierAction(item, 0);
		settle(home);
	}

	private static SearchView openSearch(HomeActivity home) {
		menu(home, R.id.action_search);
		// The action view exists once the item has been expanded by the menu call above.
		return (SearchView) MenuItemCompat.getActionView(home.getActionBarToolbar().getMenu().findItem(R.id.action_search));
	}

	/** Ticks the drawer's checkbox with this label. */
	private static void check(HomeActivity home, View drawer, String label) {
		// Quick filters are searched before cuisines, and the first CompoundButton whose text
		// equals the label is clicked. A label found in neither group fails with an AssertionError
		// instead of passing silently.
		for (ViewGroup group : Arrays.asList((ViewGroup) drawer.findViewById(R.id.quickFilters), (ViewGroup) drawer.findViewById(R.id.cuisinesLayout))) {
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// contentEquals compares against the CharSequence directly, so styled text still
				// matches on its characters.
				if (child instanceof CompoundButton && label.contentEquals(((CompoundButton) child).getText())) {
					child.performClick();
					settle(home);
					return;
				}
			}
		}
		throw new AssertionError("no filter " + label);
	}

	private static List<String> labels(View group) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			View child = ((ViewGroup) group).getChildAt(i);
			// Any other child, such as a divider or title, is skipped.
			if (child instanceof CompoundButton) {
				labels.add(((CompoundButton) child).getText().toString());
			}
		}
		return labels;
	}

	private static void type(View row, int field, String text) {
		((EditText) row.findViewById(field)).setText(text);
	}

	/** The rows of the vendor list, scrolled through one by one: headers, vendors' names, "suggest". */
	private static List<String> rows(RecyclerView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i);
			// The checks run from the most specific marker view to the least. A row matching none
			// becomes "?", so an unknown row type shows up in the assertion diff instead of
			// throwing.
			if (row.findViewById(R.id.suggestFragment) != null) {
				rows.add("suggest");
			} else if (row.findViewById(R.id.vendorTitleTextView) != null) {
				rows.add(text(row, R.id.vendorTitleTextView));
			} else if (row.findViewById(R.id.numberOpenRestaurants) != null) {
				rows.add(text(row, R.id.numberOpenRestaurants));
			} else if (row.findViewById(R.id.numberClosedRestaurants) != null) {
				rows.add(text(row, R.id.numberClosedRestaurants));
			} else if (row.findViewById(R.id.filtersTextView) != null) {
				rows.add(text(row, R.id.filtersTextView));
			} else {
				rows.add("?");
			}
		}
		return rows;
	}

	/** The list scrolled to this row, and the row. */
	private static View row(RecyclerView list, int position) {
		// scrollToPosition only requests a scroll. Measuring and laying out at the list's current
		// size carries it out at once, so the holder for the position is bound without waiting for
		// a frame.
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		// A position beyond the adapter, or one still not laid out, has no holder and fails here.
		if (holder == null) {
			throw new AssertionError("no row " + position);
		}
		return holder.itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	/** Lets time pass (drawers slide, posted work runs) and draws the screen, frame by frame. */
	private static void settle(HomeActivity activity) {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size. A window not yet laid out, with zero width or
		// height, would make createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// 30 steps of 20 ms advance the clock by 600 ms in all. Drawing after each step lets
		// drawing-driven animations progress alongside the looper.
		for (int i = 0; i < 30; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			screen.draw(canvas);
		}
	}
}
