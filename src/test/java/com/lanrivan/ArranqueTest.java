/*
 * Checks the app's start without a server. It covers the main screen's buttons, which depend on
 * the stored logged-in preference, and the walkthrough activity. On a fresh install the
 * walkthrough shows its pager and starts nothing. Once the first-run state has been recorded, it
 * forwards to the main screen and finishes. Each activity is built by a Robolectric controller
 * closed by try-with-resources.
 */
package com.lanrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lanrivan.activities.LanriVanActivity;
import com.lanrivan.activities.ScreenSlideActivity;
import com.lanrivan.datos.Datos;
import com.lanrivan.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the application, the walkthrough host and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Test
	public void mainScreenHidesOrdersWhileLoggedOut() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof NeveraRojaApplication);
		try (ActivityController<LanriVanActivity> c = Robolectric.buildActivity(LanriVanActivity.class).setup()) {
			assertEquals(View.VISIBLE, c.get().findViewById(R.id.boton_restaurantes).getVisibility());
			// The orders button is INVISIBLE, not GONE, so it still takes its place in the layout.
			assertEquals(View.INVISIBLE, c.get().findViewById(R.id.boton_pedidos).getVisibility());
		}
	}

	@Test
	public void mainScreenShowsOrdersWhenLoggedIn() {
		// The preference is stored as the string "true" before the activity is built, because the
		// screen reads it on setup.
		Datos.setPreferencia(RuntimeEnvironment.getApplication(), "logueado", "true");
		try (ActivityController<LanriVanActivity> c = Robolectric.buildActivity(LanriVanActivity.class).setup()) {
			assertEquals(View.VISIBLE, c.get().findViewById(R.id.boton_pedidos).getVisibility());
		}
	}

	@Test
	public void walkthroughOnFreshInstallThenStraightToMainScreen() {
		try (ActivityController<ScreenSlideActivity> c = Robolectric.buildActivity(ScreenSlideActivity.class).setup()) {
			ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
			assertEquals(0, pager.getCurrentItem());
			assertTrue(((ImageView) pager.findViewById(R.id.imagen)).getDrawable() != null);
			// On a fresh install the walkthrough starts no other screen.
			assertNull(shadowOf(c.get()).getNextStartedActivity());
		}
		// This call changes stored state, so the second build below forwards instead of showing
		// the pager.
		Util.isNotFirstTime(RuntimeEnvironment.getApplication());
		try (ActivityController<ScreenSlideActivity> c = Robolectric.buildActivity(ScreenSlideActivity.class).setup()) {
			Intent next = shadowOf(c.get()).getNextStartedActivity();
			assertEquals(LanriVanActivity.class.getName(), next.getComponent().getClassName());
			// The walkthrough finishes itself after forwarding, so Back does not return to it.
			assertTrue(c.get().isFinishing());
		}
	}
}
