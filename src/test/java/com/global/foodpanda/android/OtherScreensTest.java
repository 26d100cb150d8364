/*
 * Robolectric tests that use the home screen's drawer to reach the help pages, the registration's
 * terms link and the settings page, then check what those screens show and what they change
 * elsewhere in the app. Each test first picks a country or area, builds HomeActivity in a
 * try-with-resources controller so it is torn down, and reaches its page through elegirEnElCajon.
 * After taps the main looper is idled so posted fragment transactions and list updates run before
 * views are read. pagina, textosDeLista and buscar read the page in the content frame, a list's
 * first texts, and an added child fragment.
 */
package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.LoginOrRegisterActivity;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.fragments.other.CMSFragment;
import com.global.foodpanda.android.fragments.other.SettingsFragment;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.CountryPickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.LanguagePickerFragment;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The help pages, the terms from the registration, and the settings page. */
public class OtherScreensTest extends ConServidorGlobal {

	/**
	 * The help page keeps its list and its web view in one fragment: a tapped entry hides the list
	 * and shows the page, and Back swaps them again without leaving the fragment.
	 */
	@Test
	public void helpListsTheCountrysPagesAndShowsTheOneTapped() throws Exception {
		elegirPais("es");
		try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = h.get();
			elegirEnElCajon(home, app.getString(R.string.NEXTGEN_HELP));
			CMSFragment ayuda = (CMSFragment) pagina(home);
			ListView lista = (ListView) ayuda.getView().findViewById(android.R.id.list);
			// Reading the texts before the row count reaches three would compare a partial list.
			esperar(() -> lista.getChildCount() == 3);
			assertEquals(Arrays.asList("Terms and conditions", "Privacy policy", "Help"), textosDeLista(lista));

			// Position 1 is the second entry, "Privacy policy", which is also the title asserted
			// below.
			lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
			// Idling runs the posted click handling, so the web view holds its data before it is
			// checked.
			shadowOf(getMainLooper()).idle();
			WebView contenido = (WebView) ayuda.getView().findViewById(R.id.webView);
			assertEquals(View.VISIBLE, contenido.getVisibility());
			assertEquals(View.GONE, lista.getVisibility());
			// getLastLoadDataWithBaseURL records the HTML handed to the web view, so the check
			// looks for a sentence of the page's text rather than a URL.
			assertTrue(shadowOf(contenido).getLastLoadDataWithBaseURL().data.contains("We keep your data only to deliver your orders."));
			assertEquals("Privacy policy", home.getCustomTitle());

			// Back returns to the list of pages.
			home.onBackPressed();
			// Back is handled through posted work as well, so the looper is idled before
			// visibilities are read.
			shadowOf(getMainLooper()).idle();
			assertEquals(View.VISIBLE, lista.getVisibility());
			assertEquals(View.GONE, contenido.getVisibility());
			// The page in the content frame is still a CMSFragment, so Back did not leave the help
			// page.
			assertTrue(pagina(home) instanceof CMSFragment);
		}
	}

	/**
	 * Each screen is reached by taking the intent the previous activity started and building a
	 * controller from it, with three nested controllers closed innermost first.
	 */
	@Test
	public void theTermsLinkOfTheRegistrationOpensTheTermsPage() throws Exception {
		elegirPais("es");
		try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = h.get();
			elegirEnElCajon(home, app.getString(R.string.NEXTGEN_ACCOUNT));
			home.findViewById(R.id.buttonRegister).performClick();
			// Robolectric records the started intent without launching it, so the test builds
			// LoginOrRegisterActivity from that intent itself.
			Intent registro = shadowOf(home).getNextStartedActivity();
			assertEquals(LoginOrRegisterActivity.class.getName(), registro.getComponent().getClassName());
			try (ActivityController<LoginOrRegisterActivity> r = Robolectric.buildActivity(LoginOrRegisterActivity.class, registro).setup()) {
				TextView terminos = (TextView) r.get().findViewById(R.id.buttonTermsAndConditions);
				// The terms text carries ClickableSpans; calling the first one's onClick does what
				// a tap on the link would.
				ClickableSpan[] enlaces = ((Spanned) terminos.getText()).getSpans(0, terminos.getText().length(), ClickableSpan.class);
				enlaces[0].onClick(terminos);
				Intent ayuda = shadowOf(r.get()).getNextStartedActivity();
				assertEquals(FragmentHostActivity.class.getName(), ayuda.getComponent().getClassName());

				try (ActivityController<FragmentHostActivity> a = Robolectric.buildActivity(FragmentHostActivity.class, ayuda).setup()) {
					FragmentHostActivity pantalla = a.get();
					// Waiting on the title ensures the terms content has arrived before the web
					// view is inspected.
					esperar(() -> "Terms and conditions".equals(pantalla.getCustomTitle()));
					WebView contenido = (WebView) pantalla.findViewById(R.id.webView);
					assertEquals(View.VISIBLE, contenido.getVisibility());
					assertTrue(shadowOf(contenido).getLastLoadDataWithBaseURL().data.contains("Orders are contracts with the restaurant."));
				}
			}
		}
	}

	@Test
	public void aLanguageOrCountryChosenInTheSettingsChangesTheDrawersTexts() throws Exception {
		// Spanish is set first so the drawer's first item starts as "Dirección" and the later
		// switch to English can be seen.
		enEspanol(elegirPais("es"));
		try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = h.get();
			elegirEnElCajon(home, app.getString(R.string.NEXTGEN_SETTINGS));
			SettingsFragment ajustes = (SettingsFragment) pagina(home);
			TextView pais = (TextView) ajustes.getView().findViewById(R.id.settingsCountryValue);
			TextView idioma = (TextView) ajustes.getView().findViewById(R.id.settingsLanguageValue);
			assertEquals("España", pais.getText().toString());
			assertEquals("Español", idioma.getText().toString());
			assertEquals("Dirección", textosDeLista((ListView) home.findViewById(R.id.drawerList)).get(0));

			ajustes.getView().findViewById(R.id.settingsLanguage).performClick();
			shadowOf(getMainLooper()).idle();
			// The picker is found in the settings fragment's child manager, and its language list
			// one level deeper, in the picker's own child manager.
			CountryDataPickerFragment selector = buscar(ajustes.getChildFragmentManager(), CountryDataPickerFragment.class);
			assertNotNull(selector);
			LanguagePickerFragment idiomas = buscar(selector.getChildFragmentManager(), LanguagePickerFragment.class);
			ListView opciones = (ListView) idiomas.getView().findViewById(android.R.id.list);
			esperar(() -> textosDeLista(opciones).contains("English"));
			// The index among laid-out rows is used both as child index and as adapter position,
			// which matches while the list shows from its first row.
			int ingles = textosDeLista(opciones).indexOf("English");
			opciones.performItemClick(opciones.getChildAt(ingles), ingles, opciones.getItemIdAtPosition(ingles));
			shadowOf(getMainLooper()).idle();
			// A tap outside the picker closes it.
			selector.getDialog().cancel();
			shadowOf(getMainLooper()).idle();

			// The drawer follows as soon as the English texts have arrived.
			ListView cajon = (ListView) home.findViewById(R.id.drawerList);
			esperar(() -> "Address".equals(textosDeLista(cajon).get(0)));
			assertEquals("English", idioma.getText().toString());
			// The stored configuration must hold the chosen language code, en_GB, not only the
			// label on the settings page.
			assertEquals("en_GB", ConfigurationStore.getConfiguration().getLanguage().getLanCode());

			// Another country: its configuration and language come, and the drawer follows.
			ajustes.getView().findViewById(R.id.settingsCountry).performClick();
			shadowOf(getMainLooper()).idle();
			CountryDataPickerFragment paises = buscar(ajustes.getChildFragmentManager(), CountryDataPickerFragment.class);
			ListView opcionesPais = (ListView) buscar(paises.getChildFragmentManager(), CountryPickerFragment.class).getView()
					.findViewById(android.R.id.list);
			esperar(() -> textosDeLista(opcionesPais).contains("Portugal"));
			int portugal = textosDeLista(opcionesPais).indexOf("Portugal");
			opcionesPais.performItemClick(opcionesPais.getChildAt(portugal), portugal, opcionesPais.getItemIdAtPosition(portugal));
			// Waits until the stored configuration carries an API configuration before the picker
			// is closed and the drawer is checked.
			esperar(() -> ConfigurationStore.getConfiguration().getApiConfiguration() != null);
			paises.getDialog().cancel();
			esperar(() -> textosDeLista(cajon).contains("Morada"));
			assertEquals("Portugal", pais.getText().toString());
			assertEquals("Português", idioma.getText().toString());
			// Only the first item is expected in Portuguese here; the other expected labels are
			// read from the app's string resources.
			assertEquals(Arrays.asList("Morada", app.getString(R.string.NEXTGEN_DEALS), app.getString(R.string.NEXTGEN_ORDER_HISTORY),
					app.getString(R.string.NEXTGEN_MORE), app.getString(R.string.NEXTGEN_ACCOUNT), app.getString(R.string.NEXTGEN_SETTINGS),
					app.getString(R.string.NEXTGEN_JOIN_GROUP_ORDER_PARAM), app.getString(R.string.NEXTGEN_HELP)), textosDeLista(cajon));
		}
	}

	/**
	 * The toggles take effect elsewhere: recording makes screens log their start, and turning off
	 * image downloads makes restaurant rows show a placeholder.
	 */
	@Test
	public void settingsSwitchOffPushAndImageDownloadsAndSwitchOnScreenRecording() throws Exception {
		// An area is chosen, not only a country, so the home screen opens on a restaurant list
		// whose logos can be checked.
		enEspanol(elegirArea("es", 1, 101));
		try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = h.get();
			// The restaurants show their downloaded logos.
			esperar(() -> logo(home) != null && logo(home).getDrawable() instanceof BitmapDrawable);

			elegirEnElCajon(home, app.getString(R.string.NEXTGEN_SETTINGS));
			View ajustes = pagina(home).getView();
			CompoundButton push = (CompoundButton) ajustes.findViewById(R.id.settingsPushNotifications);
			CompoundButton imagenes = (CompoundButton) ajustes.findViewById(R.id.settingsDownloadImages);
			CompoundButton grabacion = (CompoundButton) ajustes.findViewById(R.id.settingsAppseeTracking);
			// The starting state: push notifications and image downloads on, screen recording off.
			assertTrue(push.isChecked());
			assertTrue(imagenes.isChecked());
			assertFalse(grabacion.isChecked());
			push.performClick();
			imagenes.performClick();
			grabacion.performClick();

			// Screens now report to the screen recording: the help page, for one.
			ShadowLog.clear();
			// The log was cleared just before, so a match can only come from opening the help page
			// after the toggle.
			elegirEnElCajon(home, app.getString(R.string.NEXTGEN_HELP));
			assertTrue(ShadowLog.getLogsForTag("Appsee").stream().anyMatch(l -> l.msg.equals("Screen started: Help Screen")));

			// The settings page shows them so when opened again.
			elegirEnElCajon(home, app.getString(R.string.NEXTGEN_SETTINGS));
			// The view is read again from the current page so the switches reflect what the
			// reopened settings page loaded.
			ajustes = pagina(home).getView();
			assertFalse(((CompoundButton) ajustes.findViewById(R.id.settingsPushNotifications)).isChecked());
			assertFalse(((CompoundButton) ajustes.findViewById(R.id.settingsDownloadImages)).isChecked());
			assertTrue(((CompoundButton) ajustes.findViewById(R.id.settingsAppseeTracking)).isChecked());

			// Without image downloads the restaurants show the placeholder instead of their logos.
			elegirEnElCajon(home, "Restaurantes");
			esperar(() -> logo(home) != null);
			// getCreatedFromResId tells which resource built the drawable, separating the
			// placeholder from the downloaded bitmaps checked earlier.
			assertEquals(R.drawable.placeholder, shadowOf(logo(home).getDrawable()).getCreatedFromResId());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Spanish as the app's language (as the language picker leaves it). */
	private static void enEspanol(AddressUtils direcciones) {
		// Every language with code es_ES is handed to updateCountryLanguage; with no match nothing
		// changes, but the configuration is still saved.
		for (Language idioma : ConfigurationStore.getConfiguration().getApiConfiguration().getLanguages()) {
			if ("es_ES".equals(idioma.getLanCode())) {
				direcciones.updateCountryLanguage(idioma);
			}
		}
		// Saving before the tests build HomeActivity lets the new screen read Spanish.
		ConfigurationStore.saveConfiguration();
	}

	private static Fragment pagina(HomeActivity home) {
		// findFragmentById returns null while no fragment is attached to the home content frame.
		return home.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
	}

	/** The logo of the first restaurant row of the list. */
	private static ImageView logo(HomeActivity home) {
		// Returns null while the page has no view or its list is not a RecyclerView, so callers
		// can poll until the restaurant list appears.
		View lista = pagina(home).getView() != null ? pagina(home).getView().findViewById(android.R.id.list) : null;
		if (!(lista instanceof RecyclerView)) {
			return null;
		}
		// Measuring and laying out at 480 by 4000 pixels makes the RecyclerView create its rows
		// even without a real window, so child rows exist to search.
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 4000);
		// The first child holding a vendor logo view wins; children without one are skipped.
		for (int i = 0; i < ((RecyclerView) lista).getChildCount(); i++) {
			View logo = ((RecyclerView) lista).getChildAt(i).findViewById(R.id.vendorLogoImageView);
			if (logo != null) {
				return (ImageView) logo;
			}
		}
		return null;
	}

	/** Opens the drawer with the toolbar button and taps the item with that text. */
	private static void elegirEnElCajon(HomeActivity home, String item) {
		// The drawer is opened by clicking every ImageButton child of the toolbar.
		android.support.v7.widget.Toolbar barra = home.getActionBarToolbar();
		for (int i = 0; i < barra.getChildCount(); i++) {
			if (barra.getChildAt(i) instanceof android.widget.ImageButton) {
				barra.getChildAt(i).performClick();
			}
		}
		// A full second of idle time lets posted and delayed work from the drawer opening run
		// before its list is read.
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ListView cajon = (ListView) home.findViewById(R.id.drawerList);
		// Only laid-out rows are read, so an item outside them fails the assertion below.
		int i = textosDeLista(cajon).indexOf(item);
		assertTrue("no drawer item " + item, i >= 0);
		cajon.performItemClick(cajon.getChildAt(i), i, cajon.getItemIdAtPosition(i));
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/**
	 * One entry per laid-out child, its first text or "" when it has none, so indexes line up with
	 * getChildAt.
	 */
	private static List<String> textosDeLista(ListView lista) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			List<String> t = textos(lista.getChildAt(i));
			r.add(t.isEmpty() ? "" : t.get(0));
		}
		return r;
	}


	/**
	 * Returns the first fragment of the class that is still added, or null; isAdded passes over an
	 * instance that is no longer attached.
	 */
	private static <T extends Fragment> T buscar(FragmentManager fm, Class<T> clase) {
		for (Fragment f : fm.getFragments()) {
			if (clase.isInstance(f) && f.isAdded()) {
				return clase.cast(f);
			}
		}
		return null;
	}
}
