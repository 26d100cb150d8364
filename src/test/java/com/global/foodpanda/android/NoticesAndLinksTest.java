package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.activities.DeepLinkActivity;
import com.global.foodpanda.android.activities.FPClosedDialogActivity;
import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.activities.SplashScreenActivity;
import com.global.foodpanda.android.fragments.UpdateDialog;
import com.global.foodpanda.android.fragments.checkout.NewBasketFragment;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.pickers.EventDialog;
import com.global.foodpanda.android.fragments.pickers.ImageDialog;
import com.global.foodpanda.android.fragments.restaurant.RestaurantProductsFragment;
import com.global.foodpanda.android.fragments.tutorial.HelpDialogFragment;
import com.global.foodpanda.android.fragments.user.reorder.ReorderMainFragment;
import com.global.foodpanda.android.utils.RateAppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app tells and where links lead: the update notice of the start, rating the app, the
 * filter hint, a vendor's events, the closed notices; deep links from pushes, app links and
 * banners, and the receivers of the manifest.
 */
public class NoticesAndLinksTest extends ConServidorGlobal {

	private final List<ActivityController<?>> abiertas = new ArrayList<>();

	@After
	public void cerrar() {
		for (ActivityController<?> c : abiertas) {
			c.close();
		}
	}

	// ------------------------------------------------------------------ the update notice

	@Test
	public void theStartOffersAnUpdateOrInsistsOnIt() throws Exception {
		elegirPais("es");
		instalarTienda();

		// A suggested update may be skipped: the start goes on to the home screen.
		servidor.versionesMinimas("", "2.0");
		SplashScreenActivity splash = abrir(SplashScreenActivity.class, null);
		UpdateDialog sugerida = esperarDialogo(splash, UpdateDialog.class);
		assertEquals(View.VISIBLE, sugerida.getView().findViewById(R.id.skipLayout).getVisibility());
		// Turning the device keeps the question open: nothing goes on until it is answered.
		splash = (SplashScreenActivity) abiertas.get(abiertas.size() - 1).recreate().get();
		// (the new screen loads the settings again meanwhile)
		for (long fin = System.nanoTime() + 2_000_000_000L; System.nanoTime() < fin; Thread.sleep(10)) {
			shadowOf(getMainLooper()).idle();
		}
		assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
		sugerida = esperarDialogo(splash, UpdateDialog.class);
		clic(sugerida, R.id.buttonSkip);
		assertEquals(HomeActivity.class.getName(), siguiente().getComponent().getClassName());

		// A forced one has no skip; the button opens the app's page in the store and ends the start.
		servidor.versionesMinimas("2.0", "");
		splash = abrir(SplashScreenActivity.class, null);
		UpdateDialog forzada = esperarDialogo(splash, UpdateDialog.class);
		assertEquals(View.GONE, forzada.getView().findViewById(R.id.skipLayout).getVisibility());
		clic(forzada, R.id.buttonDownload);
		Intent tienda = siguiente();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), tienda.getDataString());
		assertTrue(splash.isFinishing());

		// A minimum this version already passes asks for nothing.
		servidor.versionesMinimas("", "0.9");
		splash = abrir(SplashScreenActivity.class, null);
		assertEquals(HomeActivity.class.getName(), esperarSiguiente().getComponent().getClassName());
		assertNull(buscar(splash.getSupportFragmentManager(), UpdateDialog.class));
	}

	// ------------------------------------------------------------------ rating the app

	@Test
	public void everySecondOrderAsksWhetherTheAppPleases() throws Exception {
		elegirArea("es", 1, 101);
		entrar("ana@example.com", "secreto1");
		instalarTienda();
		HomeActivity home = abrir(HomeActivity.class, null);

		// The first order asks nothing; the second asks. Yes, but a review later.
		assertNull(buscar(pedirPorLaApp(home).getSupportFragmentManager(), ImageDialog.class));
		FragmentActivity estado = pedirPorLaApp(home);
		ImageDialog pregunta = esperarDialogo(estado, ImageDialog.class);
		assertEquals(app.getString(R.string.NEXTGEN_RATING_ARE_YOU_ENJOYING_USING), mensaje(pregunta));
		clic(pregunta, R.id.leftButton);
		ImageDialog resena = esperarDialogo(estado, ImageDialog.class);
		assertEquals(app.getString(R.string.NEXTGEN_RATING_WOULD_YOU_LIKE_TO_LEAVE_REVIEW), mensaje(resena));
		clic(resena, R.id.rightButton);
		assertNull(buscar(estado.getSupportFragmentManager(), ImageDialog.class));

		// The third asks nothing, as the first; the fourth asks again. No: a mail to the support,
		// but this phone has no mail app.
		pedirPorLaApp(home);
		estado = pedirPorLaApp(home);
		clic(esperarDialogo(estado, ImageDialog.class), R.id.rightButton);
		ImageDialog opinion = esperarDialogo(estado, ImageDialog.class);
		assertEquals(app.getString(R.string.NEXTGEN_WE_RE_SORRY_TO_HEAR_THAT), mensaje(opinion));
		clic(opinion, R.id.leftButton);
		assertEquals(app.getString(R.string.NEXTGEN_FEEDBACK_ERROR), ShadowToast.getTextOfLatestToast());

		// The sixth (after the fifth): yes, and a review: the app's page in the store, and no more asking.
		pedirPorLaApp(home);
		estado = pedirPorLaApp(home);
		clic(esperarDialogo(estado, ImageDialog.class), R.id.leftButton);
		clic(esperarDialogo(estado, ImageDialog.class), R.id.leftButton);
		Intent tienda = siguiente();
		assertEquals("market://details?id=" + app.getPackageName(), tienda.getDataString());
		assertFalse(RateAppUtils.showDialogIfNeeded());
	}

	// ------------------------------------------------------------------ the filter hint

	@Test
	public void theFilterHintIsShownOnceOverTheRestaurantList() throws Exception {
		elegirArea("es", 1, 101);
		HomeActivity home = abrir(HomeActivity.class, null);
		HelpDialogFragment pista = esperarDialogo(home, HelpDialogFragment.class);
		assertEquals(app.getString(R.string.NEXTGEN_FITLER_HELP_TITLE),
				((TextView) pista.getView().findViewById(R.id.textViewHelpTitle)).getText().toString());
		clic(pista, R.id.buttonClose);
		assertNull(buscar(home.getSupportFragmentManager(), HelpDialogFragment.class));

		// The next time the list loads, the hint stays away.
		HomeActivity otra = abrir(HomeActivity.class, null);
		RecyclerView lista = (RecyclerView) otra.findViewById(android.R.id.list);
		esperar(() -> fila(lista, "Pizzería Napoli") != null);
		assertNull(buscar(otra.getSupportFragmentManager(), HelpDialogFragment.class));
	}

	// ------------------------------------------------------------------ vendor events

	@Test
	public void aVendorsEventsAreToldWhenItIsOpened() throws Exception {
		servidor.anunciar("es", 2, "Hoy llueve: los pedidos tardan más");
		servidor.anunciar("es", 2, "Regalamos edamame");
		elegirArea("es", 1, 101);
		HomeActivity home = abrir(HomeActivity.class, null);
		RestaurantActivity kobe = abrirRestaurante(home, "Sushi Kobe");
		EventDialog aviso = esperarDialogo(kobe, EventDialog.class);
		assertEquals("Hoy llueve: los pedidos tardan más\nRegalamos edamame",
				((TextView) aviso.getView().findViewById(R.id.eventMessage)).getText().toString());
		clic(aviso, R.id.buttonSkipMsg);
		assertNull(buscar(kobe.getSupportFragmentManager(), EventDialog.class));
	}

	// ------------------------------------------------------------------ closed notices

	@Test
	@Config(qualifiers = "es")
	public void aClosedVendorAndAClosedCountryAreTold() throws Exception {
		elegirArea("es", 1, 101);
		HomeActivity home = abrir(HomeActivity.class, null);
		RestaurantActivity lupita = abrirRestaurante(home, "Taquería Lupita");
		Intent aviso = esperarSiguiente();
		// Its holiday event is for whom opens its menus: a closed vendor shows its details instead.
		assertNull(buscar(lupita.getSupportFragmentManager(), EventDialog.class));
		assertEquals(FPClosedDialogActivity.class.getName(), aviso.getComponent().getClassName());
		FPClosedDialogActivity cerrado = abrir(FPClosedDialogActivity.class, aviso);
		assertTrue(mensaje(cerrado).contains("Taquería Lupita"));
		// On a Spanish device too, the button's word is the app's, as the message's text.
		assertEquals(app.getString(R.string.ok), ((TextView) cerrado.findViewById(R.id.buttonOk)).getText().toString());
		cerrado.findViewById(R.id.buttonOk).performClick();
		assertTrue(cerrado.isFinishing());

		// The whole service closes: the next start tells so on the first screen.
		servidor.cerrarPais("es", "10:00");
		abrir(SplashScreenActivity.class, null);
		Intent inicio = esperarSiguiente();
		assertEquals(HomeActivity.class.getName(), inicio.getComponent().getClassName());
		abrir(HomeActivity.class, inicio);
		aviso = esperarSiguiente();
		assertEquals(FPClosedDialogActivity.class.getName(), aviso.getComponent().getClassName());
		assertTrue(mensaje(abrir(FPClosedDialogActivity.class, aviso)).contains("10:00"));
	}

	// ------------------------------------------------------------------ pushes, links, banners

	@Test
	public void aPushOpensTheRestaurantItLinksTo() throws Exception {
		elegirArea("es", 1, 101);
		Intent push = new Intent("com.ad4screen.sdk.intent.action.CLICKED")
				.addCategory("com.ad4screen.sdk.intent.category.PUSH_NOTIFICATIONS")
				.putExtra("UTM", "verano").putExtra("l", "v=1&a=101&c=es&s=c");
		assertEquals(1, difundir(push));
		RestaurantActivity napoli = seguirEnlace(esperarSiguiente());
		esperar(() -> textos(napoli.getWindow().getDecorView()).contains("Pizzería Napoli"));

		// A push without a link opens nothing.
		push.removeExtra("l");
		assertEquals(1, difundir(push));
		assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
	}

	@Test
	public void appLinksStartTheAppWhereTheyPoint() throws Exception {
		// The app's own link form is opened by the link screen of the manifest.
		Intent vendedor = new Intent(Intent.ACTION_VIEW, Uri.parse("examplebrand://?v=1&a=101&c=es&s=c"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo quien = app.getPackageManager().resolveActivity(vendedor, 0);
		assertEquals(DeepLinkActivity.class.getName(), quien.activityInfo.name);
		vendedor.setClassName(quien.activityInfo.packageName, quien.activityInfo.name);

		// Before any country is chosen, even a vendor's link starts from the beginning.
		abrir(DeepLinkActivity.class, vendedor);
		SplashScreenActivity splash = abrir(SplashScreenActivity.class, esperarSiguiente());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.onboardingPager).getVisibility());

		// With an area, a link to the orders opens the order history on the home screen.
		elegirArea("es", 1, 101);
		abrir(DeepLinkActivity.class, new Intent(vendedor).setData(Uri.parse("examplebrand://?o=es-abcd-efgh&c=es")));
		abrir(SplashScreenActivity.class, esperarSiguiente());
		HomeActivity home = abrir(HomeActivity.class, esperarSiguiente());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame) instanceof ReorderMainFragment);
	}

	@Test
	public void aBannerOverTheRestaurantListOpensItsLink() throws Exception {
		servidor.banner("Semana de la pizza", "Todo el menú de Napoli", "v=1&a=101&c=es");
		elegirArea("es", 1, 101);
		HomeActivity home = abrir(HomeActivity.class, null);
		RecyclerView lista = (RecyclerView) home.findViewById(android.R.id.list);
		esperar(() -> fila(lista, "Semana de la pizza") != null);
		fila(lista, "Semana de la pizza").findViewById(R.id.banner_view).performClick();
		RestaurantActivity napoli = seguirEnlace(siguiente());
		esperar(() -> textos(napoli.getWindow().getDecorView()).contains("Pizzería Napoli"));
	}

	@Test
	public void theInstallReferrerAndInAppMessagesReachTheTrackers() throws Exception {
		ShadowLog.clear();
		assertEquals(1, difundir(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=prensa&utm_campaign=verano")));
		assertTrue(registro("A4S").contains("A4S|Install referrer received: utm_source=prensa&utm_campaign=verano"));
		java.lang.reflect.Field adjust = com.adjust.sdk.Adjust.class.getDeclaredField("referrer");
		adjust.setAccessible(true);
		assertEquals("utm_source=prensa&utm_campaign=verano", adjust.get(null));

		// An in-app message shown, then its rate-the-app button: tracked, and no push is opened.
		String categoria = "com.ad4screen.sdk.intent.category.INAPP_NOTIFICATIONS";
		assertEquals(1, difundir(new Intent("com.ad4screen.sdk.intent.action.DISPLAYED").addCategory(categoria)
				.putExtra("campaignId", "c7").putExtra("campaignName", "Verano")));
		assertEquals(1, difundir(new Intent("com.ad4screen.sdk.intent.action.CLICKED").addCategory(categoria)
				.putExtra("campaignId", "c7").putExtra("rateTheAppButtonSelected", "later").putExtra("l", "v=1")));
		List<String> eventos = registro("DataLayer");
		assertTrue(eventos.toString(), eventos.stream().anyMatch(e -> e.contains("event=inAppMessage") && e.contains("action=View") && e.contains("campaignId=c7")));
		assertTrue(eventos.toString(), eventos.stream().anyMatch(e -> e.contains("event=inAppMessage") && e.contains("action=Click")));
		assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
	}

	private static List<String> registro(String etiqueta) {
		List<String> r = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(etiqueta)) {
			r.add(l.msg);
		}
		return r;
	}

	/**
	 * Sends the broadcast as the system does: to the receivers whose manifest filters match it
	 * (action and categories), each a new instance. Returns how many got it.
	 */
	private int difundir(Intent intent) throws Exception {
		List<ResolveInfo> receptores = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo r : receptores) {
			BroadcastReceiver receptor = (BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance();
			receptor.onReceive(app, new Intent(intent).setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name)));
		}
		shadowOf(getMainLooper()).idle();
		return receptores.size();
	}

	/**
	 * Orders a Quattro formaggi at Pizzería Napoli, cash on delivery to the customer's address,
	 * from the restaurants list through the four steps of the basket; returns the order's status
	 * screen.
	 */
	private FragmentActivity pedirPorLaApp(HomeActivity home) throws Exception {
		RecyclerView lista = (RecyclerView) home.findViewById(android.R.id.list);
		esperar(() -> fila(lista, "Pizzería Napoli") != null);
		fila(lista, "Pizzería Napoli").performClick();
		try (ActivityController<RestaurantActivity> c = Robolectric.buildActivity(RestaurantActivity.class, siguiente()).setup()) {
			RestaurantActivity r = c.get();
			tocarFila(r, "Pizzas");
			esperar(() -> contenido(r) instanceof RestaurantProductsFragment && filaDe(lista(r), "Quattro formaggi") != null);
			filaDe(lista(r), "Quattro formaggi").findViewById(R.id.rightView).performClick();
			shadowOf(getMainLooper()).idle();
			r.findViewById(R.id.greenButton).performClick();
			esperar(() -> contenido(r) instanceof NewBasketFragment && contenido(r).getView() != null);
			ViewPager pasos = (ViewPager) contenido(r).getView().findViewById(R.id.viewPager);
			View siguientePaso = contenido(r).getView().findViewById(R.id.nextButton);
			for (int paso = 0; paso < 4; paso++) {
				int actual = paso;
				esperar(() -> pasos.getCurrentItem() == actual && siguientePaso.isEnabled());
				siguientePaso.performClick();
				shadowOf(getMainLooper()).idle();
			}
			Intent estado = esperarSiguiente();
			assertEquals(OrderStatusFragment.class.getName(), estado.getStringExtra("fragment_class"));
			return abrir(FragmentHostActivity.class, estado);
		}
	}

	private static Fragment contenido(RestaurantActivity r) {
		return r.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
	}

	private static ListView lista(RestaurantActivity r) {
		Fragment f = contenido(r);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
	}

	private static View filaDe(ListView lista, String texto) {
		for (int i = 0; lista != null && i < lista.getChildCount(); i++) {
			if (textos(lista.getChildAt(i)).contains(texto)) {
				return lista.getChildAt(i);
			}
		}
		return null;
	}

	private static void tocarFila(RestaurantActivity r, String texto) throws InterruptedException {
		esperar(() -> filaDe(lista(r), texto) != null);
		ListView l = lista(r);
		View fila = filaDe(l, texto);
		int pos = l.getPositionForView(fila);
		l.performItemClick(fila, pos, l.getItemIdAtPosition(pos));
		shadowOf(getMainLooper()).idle();
	}

	private static String mensaje(DialogFragment d) {
		return ((TextView) d.getView().findViewById(android.R.id.message)).getText().toString();
	}

	private static String mensaje(Activity a) {
		return ((TextView) a.findViewById(android.R.id.message)).getText().toString();
	}

	// ------------------------------------------------------------------ helpers

	/** The link goes through DeepLinkActivity, which must open the restaurant screen. */
	private RestaurantActivity seguirEnlace(Intent enlace) throws Exception {
		assertEquals(DeepLinkActivity.class.getName(), enlace.getComponent().getClassName());
		abrir(DeepLinkActivity.class, enlace);
		Intent destino = esperarSiguiente();
		assertEquals(RestaurantActivity.class.getName(), destino.getComponent().getClassName());
		return abrir(RestaurantActivity.class, destino);
	}

	private <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(clase, intent != null ? intent : new Intent(app, clase)).setup();
		abiertas.add(c);
		shadowOf(getMainLooper()).idle();
		return c.get();
	}

	/** The next screen started (by any activity or the application). */
	private Intent siguiente() {
		shadowOf(getMainLooper()).idle();
		Intent i = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertNotNull("no screen started", i);
		return i;
	}

	private Intent esperarSiguiente() throws InterruptedException {
		esperar(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
		return siguiente();
	}

	/** From the restaurants list of the home screen, taps the vendor and opens its screen. */
	private RestaurantActivity abrirRestaurante(HomeActivity home, String nombre) throws Exception {
		RecyclerView lista = (RecyclerView) home.findViewById(android.R.id.list);
		esperar(() -> fila(lista, nombre) != null);
		fila(lista, nombre).performClick();
		Intent intent = siguiente();
		assertEquals(RestaurantActivity.class.getName(), intent.getComponent().getClassName());
		RestaurantActivity r = abrir(RestaurantActivity.class, intent);
		esperar(() -> r.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame) != null);
		return r;
	}



	private static <T extends DialogFragment> T esperarDialogo(FragmentActivity a, Class<T> clase) throws InterruptedException {
		esperar(() -> buscar(a.getSupportFragmentManager(), clase) != null);
		return buscar(a.getSupportFragmentManager(), clase);
	}

	/** The shown dialog of that class, in the activity or in any fragment's children. */
	private static <T extends DialogFragment> T buscar(FragmentManager fm, Class<T> clase) {
		T hallado = null;
		for (Fragment f : fm.getFragments()) {
			if (f != null && f.isAdded() && !f.isRemoving()) {
				if (clase.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
					hallado = clase.cast(f);
				}
				T hijo = buscar(f.getChildFragmentManager(), clase);
				if (hijo != null) {
					hallado = hijo;
				}
			}
		}
		return hallado;
	}

	private static void clic(DialogFragment d, int id) {
		d.getView().findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** The phone has the store app, which opens market:// links. */
	private void instalarTienda() {
		ComponentName tienda = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(tienda);
		IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		filtro.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(tienda, filtro);
	}
}
