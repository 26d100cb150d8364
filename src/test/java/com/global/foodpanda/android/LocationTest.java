package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.SplashScreenActivity;
import com.global.foodpanda.android.adapters.CountryDataPickerAdapter;
import com.global.foodpanda.android.adapters.VendorsListAdapter;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.address.AddressSearchFragment;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantsListFragment;
import com.global.foodpanda.android.utils.ConfigurationStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding the delivery area: by GPS from the onboarding; by the pickers (country and language from
 * the onboarding, then city and area, or city and street address, on the home screen's address
 * page); and by GPS from the address page.
 */
public class LocationTest extends ConServidorGlobal {

	@Test
	public void theOnboardingLocatesTheUserAndOpensTheRestaurantsOfTheAreaFound() throws Exception {
		// A phone with a Spanish SIM; no country chosen yet.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("es");
		// The controller is closed by try-with-resources, so the splash activity is destroyed even
		// when an assertion fails.
		try (ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup()) {
			SplashScreenActivity splash = c.get();
			View locate = lastOnboardingPage(splash).findViewById(R.id.locateButton);

			// No fix within half a minute: the user is told, the onboarding stays.
			locate.performClick();
			// Idling the main looper for 31 seconds moves the clock one second past the half
			// minute, so that deadline passes without a real wait.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
			// String.valueOf turns the toast's CharSequence into a String, and a missing toast
			// into "null", so assertEquals compares text and not types.
			assertEquals(app.getString(R.string.NEXTGEN_ERROR_LOCATING), String.valueOf(ShadowToast.getTextOfLatestToast()));
			// getNextStartedActivity takes the intent off the queue; null here means the splash
			// started no screen.
			assertNull(shadowOf(splash).getNextStartedActivity());

			// A fix in the centre of Madrid: country, city and area are found, the home screen opens.
			locate.performClick();
			fix(40.4170, -3.7035);
			// peek leaves the intent queued, so the get on the next line still returns it.
			esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent home = shadowOf(splash).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			assertEquals("es", ConfigurationStore.getConfiguration().getCountry().getCode());
			assertEquals("Madrid", ConfigurationStore.getConfiguration().getCity().getName());
			assertEquals(101, ConfigurationStore.getConfiguration().getSubArea().getId());

			// The home screen is built from the very intent the splash started, so it gets the
			// same extras.
			try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class, home).setup()) {
				List<String> shown = restaurantsShown(h.get());
				assertTrue(shown.containsAll(Arrays.asList("Pizzería Napoli", "Sushi Kobe")));
				assertFalse(shown.contains("Burger del Turia"));
			}
		}
	}

	@Test
	public void theUserPicksCountryAndLanguageThenOnTheAddressPageCityAndArea() throws Exception {
		// Fresh install: "select it manually" on the onboarding opens the pickers.
		Intent next;
		try (ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup()) {
			SplashScreenActivity splash = c.get();
			tapLink((TextView) lastOnboardingPage(splash).findViewById(R.id.text));
			// On the onboarding the picker belongs to the activity's fragment manager; on the
			// address page it is a child of the page, as picker() looks it up.
			CountryDataPickerFragment picker = (CountryDataPickerFragment) splash.getSupportFragmentManager().findFragmentByTag("countryPicker");
			// tap searches only the picker's current page, so the language can be found only once
			// the country tap has moved the picker on.
			tap(picker, "España");
			tap(picker, "Español");
			// Back leaves the pickers with a country and a language: on to the home screen.
			picker.getDialog().onBackPressed();
			// Idled so that the work posted by the back press runs and the home screen gets
			// started.
			shadowOf(getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		}
		// Read after the splash is closed: the choice outlives the activity.
		assertEquals("es", ConfigurationStore.getConfiguration().getCountry().getCode());
		assertEquals("es_ES", ConfigurationStore.getConfiguration().getLanguage().getLanCode());

		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, next).setup()) {
			HomeActivity home = c.get();
			shadowOf(getMainLooper()).idle();
			assertTrue(page(home) instanceof AddressSearchFragment);
			View address = page(home).getView();

			// Restaurants before a city: the user is told to pick one.
			address.findViewById(R.id.showRestaurantsButton).performClick();
			assertEquals(app.getString(R.string.NEXTGEN_SELECT_CITY_FIRST), String.valueOf(ShadowToast.getTextOfLatestToast()));
			assertTrue(page(home) instanceof AddressSearchFragment);

			// A city, then an area of it: the picker closes on the restaurants there.
			address.findViewById(R.id.cityButton).performClick();
			// picker() idles first, so the picker opened by the click is attached before it is
			// looked up.
			CountryDataPickerFragment picker = picker(page(home));
			tap(picker, "Madrid");
			tap(picker, "Salamanca");
			List<String> shown = restaurantsShown(home);
			assertTrue(shown.contains("Sushi Kobe"));
			assertFalse(shown.contains("Pizzería Napoli"));
			assertEquals("Salamanca", ConfigurationStore.getConfiguration().getSubArea().getName());
		}
	}

	@Test
	public void inAPolygonCountryTheUserSearchesTheStreetAddress() throws Exception {
		elegirPais("pt");
		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			shadowOf(getMainLooper()).idle();
			page(home).getView().findViewById(R.id.cityButton).performClick();
			CountryDataPickerFragment picker = picker(page(home));
			tap(picker, "Lisboa");

			// A street outside every delivery area: the restaurants page says so.
			search(picker, "avenida liberdade");
			tap(picker, "Avenida da Liberdade 200");
			// Matched against a literal English text, not a string resource, so this holds only
			// while the message has that wording.
			esperar(() -> "We do not deliver to this place yet".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			// restaurantsNow and not restaurantsShown: the latter waits until some vendor is
			// listed.
			assertTrue(restaurantsNow(home).isEmpty());

			// Back on the address page, another street: its restaurants.
			home.onBackPressed();
			shadowOf(getMainLooper()).idle();
			page(home).getView().findViewById(R.id.addressButton).performClick();
			// The click opens a new picker; the one held above belongs to the earlier visit of the
			// page.
			picker = picker(page(home));
			search(picker, "rua augusta");
			tap(picker, "Rua Augusta 100");
			assertTrue(restaurantsShown(home).contains("Tasca do Chiado"));
			assertEquals("Rua Augusta", ConfigurationStore.getConfiguration().getAddressArea().getStreet());
		}
	}

	@Test
	public void theAddressPageFindsTheAddressByGps() throws Exception {
		elegirPais("pt");
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			shadowOf(getMainLooper()).idle();
			View locate = page(home).getView().findViewById(R.id.locationButton);

			// GPS switched off: the user is asked to turn it on.
			shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			locate.performClick();
			// On the address page the error comes in an alert dialog, not in a toast as on the
			// onboarding.
			assertEquals(app.getString(R.string.NEXTGEN_ERROR_LOCATING),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertTrue(page(home) instanceof AddressSearchFragment);

			// Switched on, a fix by Rua Augusta: the address is found and its restaurants shown.
			shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			locate.performClick();
			// Near Rua Augusta, so reverse lookup must yield Lisboa and that street, as asserted
			// below.
			fix(38.7106, -9.1376);
			assertTrue(restaurantsShown(home).contains("Tasca do Chiado"));
			assertEquals("Lisboa", ConfigurationStore.getConfiguration().getCity().getName());
			assertEquals("Rua Augusta", ConfigurationStore.getConfiguration().getAddressArea().getStreet());
		}
	}

	// --- the screens, as a user works them ---

	/** Swipes through the onboarding to its last page (the one that locates). */
	private static View lastOnboardingPage(SplashScreenActivity splash) {
		ViewPager pager = (ViewPager) splash.findViewById(R.id.onboardingPager);
		shadowOf(getMainLooper()).idle();
		// Swipes until the last page is current; with a single page nothing is swiped.
		while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
			swipeLeft(pager);
		}
		// instantiateItem is used to reach the fragment already shown for the current page.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return page.getView();
	}

	private static void swipeLeft(View view) {
		// Swipes along the vertical middle, from 90% to 10% of the width.
		float y = view.getHeight() / 2f;
		float from = view.getWidth() * 0.9f;
		float to = view.getWidth() * 0.1f;
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
		// Eight moves 10 ms apart, then the up at 90 ms: a drag of 80% of the width. For a width
		// of 480: down at 432, each move 48 px further left, up at 48.
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 90, MotionEvent.ACTION_UP, to, y, 0));
		// Idled so the pager settles on its new page before the caller reads getCurrentItem.
		shadowOf(getMainLooper()).idle();
	}

	/** Taps the link inside a text. */
	private static void tapLink(TextView text) {
		// Every link in the text is clicked, in span order.
		for (ClickableSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
			link.onClick(text);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** The country data picker a page has opened. */
	private static CountryDataPickerFragment picker(Fragment page) {
		shadowOf(getMainLooper()).idle();
		return (CountryDataPickerFragment) page.getChildFragmentManager().findFragmentByTag("countryPicker");
	}

	/** Types into the search field of the picker's current page. */
	private static void search(CountryDataPickerFragment picker, String text) {
		ViewPager pager = (ViewPager) picker.getView().findViewById(R.id.pager);
		Fragment page = ((CountryDataPickerAdapter) pager.getAdapter()).instantiateManually(pager, pager.getCurrentItem());
		((TextView) page.getView().findViewById(R.id.searchEditText)).setText(text);
	}

	/** Taps an entry (its start) of the picker's current page, once the page lists it. */
	private static void tap(CountryDataPickerFragment picker, String entry) throws InterruptedException {
		ViewPager pager = (ViewPager) picker.getView().findViewById(R.id.pager);
		// One-element arrays, because the lambda may only capture effectively final locals but has
		// to hand back the list and the position.
		ListView[] list = new ListView[1];
		int[] position = {-1};
		esperar(() -> {
			// The page and its list are looked up again on each try, since the page's view or list
			// may not exist yet.
			Fragment page = ((CountryDataPickerAdapter) pager.getAdapter()).instantiateManually(pager, pager.getCurrentItem());
			list[0] = page.getView() != null ? (ListView) page.getView().findViewById(android.R.id.list) : null;
			for (int i = 0; list[0] != null && i < list[0].getAdapter().getCount(); i++) {
				Object item = list[0].getAdapter().getItem(i);
				// A prefix match: the entry may carry more text. If several entries match, the
				// last one wins, because later matches overwrite position.
				if (item != null && String.valueOf(item).startsWith(entry)) {
					position[0] = i;
				}
			}
			return position[0] >= 0;
		});
		// No row view is passed; the click listener gets only the position and the id.
		list[0].performItemClick(null, position[0], list[0].getAdapter().getItemId(position[0]));
		shadowOf(getMainLooper()).idle();
	}

	/** The GPS receiver reports where the phone is. */
	private void fix(double latitude, double longitude) {
		// Accuracy, wall time and elapsed realtime are set as well, the fields Location.isComplete
		// checks besides the provider.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(getMainLooper()).idle();
	}

	/** The vendors listed on the home screen's restaurants page, once they have arrived. */
	private static List<String> restaurantsShown(HomeActivity home) throws InterruptedException {
		// As this waits for a non-empty list, it cannot be used to check that no vendor is shown.
		esperar(() -> !restaurantsNow(home).isEmpty());
		return restaurantsNow(home);
	}

	private static List<String> restaurantsNow(HomeActivity home) {
		List<String> names = new ArrayList<>();
		// Empty while the page is not the restaurants list or its view is not built, so it can be
		// polled at any time.
		if (page(home) instanceof RestaurantsListFragment && page(home).getView() != null) {
			VendorsListAdapter adapter = (VendorsListAdapter) ((RecyclerView) page(home).getView().findViewById(android.R.id.list)).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
				Vendor vendor = adapter.getItem(i);
				if (vendor != null) {
					names.add(vendor.toString());
				}
			}
		}
		return names;
	}

	private static Fragment page(HomeActivity home) {
		// Null before a fragment is in the frame; instanceof on null is false, so the callers need
		// no null check.
		return home.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
	}
}
