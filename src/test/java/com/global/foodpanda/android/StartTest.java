/*
 * Drives the app's start screens under Robolectric. One test opens the splash screen on a fresh
 * state and swipes the onboarding pager page by page until the country picker fragment appears.
 * The other saves a Spanish country and language first, so the splash skips onboarding and starts
 * the home activity, which the test builds from the captured intent and whose drawer it opens and
 * uses. Helpers fake touch gestures, read page titles and drawer texts, and step the main looper
 * while drawing the window. The main looper is idled after each interaction, so queued UI work
 * runs before the assertions read the screen.
 */
package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.SplashScreenActivity;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.fragments.address.AddressSearchFragment;
import com.global.foodpanda.android.fragments.other.CMSFragment;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.net.requests.GetTranslationsRequest;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The com.global start: the splash screen, the onboarding of a fresh install, the home screen and its drawer. */
public class StartTest extends ConServidorGlobal {

	@Test
	public void aFreshInstallShowsTheOnboardingPagesAndLeavesThemForTheCountryPicker() throws Exception {
		// The controller is closed by try-with-resources, so the activity is torn down even when
		// an assertion fails.
		try (ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup()) {
			SplashScreenActivity splash = c.get();
			ViewPager pager = (ViewPager) splash.findViewById(R.id.onboardingPager);
			// Idling first lets the pager's fragments attach, so the first page's title view
			// exists.
			shadowOf(getMainLooper()).idle();
			assertEquals(View.VISIBLE, pager.getVisibility());
			assertEquals(app.getString(R.string.NEXTGEN_ONBOARDS_ORDER_FOOD), pageTitle(pager));

			swipeLeft(pager);
			assertEquals(app.getString(R.string.NEXTGEN_ONBOARDS_PAY_YOUR_WAY), pageTitle(pager));
			swipeLeft(pager);
			assertEquals(app.getString(R.string.NEXTGEN_ONBOARDS_LOCALIZE), pageTitle(pager));

			// Swiping on past the last page, with no country chosen yet, opens the country picker.
			swipeLeft(pager);
			// The picker is a fragment inside the splash activity, not a new screen.
			assertTrue(splash.getSupportFragmentManager().findFragmentByTag("countryPicker") instanceof CountryDataPickerFragment);
			// No started activity confirms that the last swipe did not navigate away.
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
	}

	@Test
	public void withACountryTheSplashLoadsItsConfigurationAndOpensTheHomeScreenWithItsDrawer() throws Exception {
		// Spain, in Spanish (as the country and language pickers leave it)
		AddressUtils pais = elegirPais("es");
		// Only a language whose code is es_ES is applied; if none matches, the country's language
		// stays as it was.
		for (Language idioma : ConfigurationStore.getConfiguration().getApiConfiguration().getLanguages()) {
			if ("es_ES".equals(idioma.getLanCode())) {
				pais.updateCountryLanguage(idioma);
			}
		}
		// Saving lets the splash activity built next read the chosen country.
		ConfigurationStore.saveConfiguration();
		try (ActivityController<SplashScreenActivity> s = Robolectric.buildActivity(SplashScreenActivity.class).setup()) {
			SplashScreenActivity splash = s.get();
			assertEquals(View.GONE, splash.findViewById(R.id.onboardingPager).getVisibility());
			// Peeking does not consume the intent, so the following getNextStartedActivity still
			// returns it.
			esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent home = shadowOf(splash).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

			// Building from the captured intent hands its extras to the home activity.
			try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup()) {
				HomeActivity activity = c.get();
				shadowOf(getMainLooper()).idle();
				// No area chosen yet: the address page.
				assertTrue(shownPage(activity) instanceof AddressSearchFragment);

				// The toolbar button opens the drawer; its items come in the chosen language.
				clickNavigationButton(activity);
				assertTrue(activity.isNavigationDrawerOpened());
				ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
				// The test waits for the translated label before reading the other rows.
				esperar(() -> texts(drawer).contains("Dirección"));
				// Only rows that currently have child views are read, so just the laid-out items
				// are compared.
				List<String> items = texts(drawer);
				assertEquals(Arrays.asList("Dirección", app.getString(R.string.NEXTGEN_DEALS),
						app.getString(R.string.NEXTGEN_ORDER_HISTORY), app.getString(R.string.NEXTGEN_MORE),
						app.getString(R.string.NEXTGEN_ACCOUNT), app.getString(R.string.NEXTGEN_SETTINGS),
						app.getString(R.string.NEXTGEN_JOIN_GROUP_ORDER_PARAM), app.getString(R.string.NEXTGEN_HELP)), items);
				// A translated text keeps its plus signs, as in a phone prefix.
				assertEquals("Llama al +34 %1$s", GetTranslationsRequest.getValueParsed("Llama al +34 %@"));

				// An item opens its page and closes the drawer.
				int help = items.indexOf(app.getString(R.string.NEXTGEN_HELP));
				// Passing the row's view, position and id reaches the list's item click listener
				// as a tap would.
				drawer.performItemClick(drawer.getChildAt(help), help, drawer.getItemIdAtPosition(help));
				// Settling lets the drawer finish closing, so the drawer state checked below is
				// final.
				settle(activity);
				assertTrue(shownPage(activity) instanceof CMSFragment);
				assertFalse(activity.isNavigationDrawerOpened());
			}
		}
	}

	private static Fragment shownPage(HomeActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
	}

	private static String pageTitle(ViewPager pager) {
		// For a page already created, instantiateItem returns that fragment, so its view can be
		// read.
		Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
		return ((TextView) page.getView().findViewById(R.id.title)).getText().toString();
	}

	/** A finger drawn from the right edge to the left one. */
	private static void swipeLeft(View view) {
		// With a width of 1000, the finger goes from x 900 to x 100 at half height.
		float y = view.getHeight() / 2f;
		float from = view.getWidth() * 0.9f;
		float to = view.getWidth() * 0.1f;
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			// Each of the 8 moves covers an eighth of the way, 10 ms apart: at width 1000, 100 px
			// each, the last at 80 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
		}
		// Lifting at 90 ms ends an 800 px drag, long and quick enough for the pager to turn a
		// page.
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 90, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	private static void clickNavigationButton(HomeActivity activity) {
		android.support.v7.widget.Toolbar toolbar = activity.getActionBarToolbar();
		// The navigation button is found as an ImageButton child; every such child gets clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof android.widget.ImageButton) {
				child.performClick();
			}
		}
		settle(activity);
	}

	/** Lets the drawer slide: time passes and the screen is drawn, frame by frame. */
	private static void settle(HomeActivity activity) {
		View screen = activity.getWindow().getDecorView();
		// createBitmap needs a nonzero width and height, so the window must already be laid out,
		// as setup does.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// 30 steps of 20 ms give 600 ms of looper time, with a draw after each step to advance the
		// drawer's slide.
		for (int i = 0; i < 30; i++) {
			shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			screen.draw(canvas);
		}
	}

	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row must hold a TextView with id text1, or the cast fails.
			texts.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
		}
		return texts;
	}
}
