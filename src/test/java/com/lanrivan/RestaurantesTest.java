/*
 * Drives the restaurant screens end to end under Robolectric, building each activity by hand from
 * the Intent the previous screen recorded, because Robolectric only records started activities and
 * never launches them. listado() walks from home through the tab host to the finder, and
 * listadoEnGranVia() first writes a saved location through BaseDatos so the finder starts on that
 * address. Results reach the finder through receiveResult in aplicarFiltros() or through
 * volverCon. State shared between screens lives in NeveraRojaApplication's static myAddress and
 * cestadeCompras and in preferences read through Datos, so assertions read those directly. The
 * static helpers at the end read texts and walk view trees, and several tests pick buttons by
 * their position in that walk.
 */
package com.lanrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrivan.activities.DetallePromocionActivity;
import com.lanrivan.activities.EscogerTipoComidaActivity;
import com.lanrivan.activities.FiltrosActivity;
import com.lanrivan.activities.FormaDePagoActivity;
import com.lanrivan.activities.InformacionActivity;
import com.lanrivan.activities.LanriVanActivity;
import com.lanrivan.activities.ListadoRestaurantesActivity;
import com.lanrivan.activities.MiUbicacionActivity;
import com.lanrivan.activities.NeveraRojaTabActivity;
import com.lanrivan.activities.OpinionesActivity;
import com.lanrivan.activities.RestauranteFichaActivity;
import com.lanrivan.activities.ShareActivity;
import com.lanrivan.basedatos.BaseDatos;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.Localizacion;
import com.lanrivan.dialogs.AddressSelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Finding restaurants near an address, filtering them, and a restaurant's page, menu and basket. */
public class RestaurantesTest extends ConServidor {

	@Test
	public void homeOpensTheFinderWhichAsksForAnAddressWhenLocationIsRefused() throws Exception {
		ActivityController<ListadoRestaurantesActivity> listado = listado();
		// This is the Intent the finder started while listado() set it up, so the address screen
		// is requested as soon as the finder loads.
		Intent next = shadowOf(listado.get()).getNextStartedActivity();
		assertEquals(MiUbicacionActivity.class.getName(), next.getComponent().getClassName());
		// The preference is stored as the string "false", not a boolean, after listado() pressed
		// the negative button on the first-run dialog.
		assertEquals("false", Datos.getPreferencia(app, "activate_gps"));
	}

	@Test
	public void searchNearATypedAddressListsTheRestaurantsServingIt() throws Exception {
		ActivityController<ListadoRestaurantesActivity> listado = listado();
		// The address request comes from the finder's own startup, so no click is needed before
		// the first typed address.
		elegirDireccionEscrita(listado, shadowOf(listado.get()).getNextStartedActivity(), "Gran Vía 28");
		// Names are read row by row from the adapter, so this checks the row order as well as the
		// set.
		assertEquals(List.of("Pizzería Napoli", "Burger Sol", "Wok Dragón"), nombres(listado.get()));
		// The label is the count, one space, then the string resource.
		assertEquals("3 " + app.getString(R.string.restaurantes_zona), texto(listado.get(), R.id.textViewCantidadEncontrados));

		// An address no restaurant serves: the list empties and the screen says so.
		listado.get().findViewById(R.id.ImageViewLocalizador).performClick();
		// The locator click records a fresh request Intent, which is read at once so the answer
		// goes back against it.
		elegirDireccionEscrita(listado, shadowOf(listado.get()).getNextStartedActivity(), "Calle Mayor 1 Salamanca");
		assertEquals(List.of(), nombres(listado.get()));
		// Html.fromHtml(...).toString() drops the resource's markup so it can be compared with the
		// plain text the dialog shows.
		assertEquals(Html.fromHtml(app.getString(R.string.no_restaurantes)).toString(), mensaje(dialogo()));
	}

	@Test
	public void addressFromSavedLocationsOrTyped() throws Exception {
		// guardarUbicacion writes both location tables, so after the second call the Alcalá
		// address is the one last inserted as the latest location.
		guardarUbicacion("Paseo de la Castellana, 200, 28046 Madrid, España", "28046", 40.4640, -3.6890);
		guardarUbicacion("Calle de Alcalá, 120, 28009 Madrid, España", "28009", 40.4229, -3.6766);
		ActivityController<ListadoRestaurantesActivity> listado = listado();
		// The starting list differs from the Castellana list at the end of this test, so it comes
		// from the Alcalá location saved last.
		assertEquals(List.of("Wok Dragón", "Pizzería Napoli"), nombres(listado.get()));

		listado.get().findViewById(R.id.ImageViewLocalizador).performClick();
		Intent pedida = shadowOf(listado.get()).getNextStartedActivity();
		// The address screen is built from the Intent the locator click recorded, so the finder
		// can later take its result for that same Intent.
		MiUbicacionActivity ubicacion = Robolectric.buildActivity(MiUbicacionActivity.class, pedida).setup().get();
		ListView guardadas = (ListView) ubicacion.findViewById(R.id.lista_localizaciones);
		// Both saved rows are listed.
		assertEquals(2, guardadas.getAdapter().getCount());

		// An address the geocoder doesn't know.
		escribirDireccion(ubicacion, "Calle Inventada 99");
		esperar(() -> dialogo() != null);
		// An address the geocoder cannot resolve ends in a dialog whose message is the
		// invalid_address string.
		assertEquals(app.getString(R.string.invalid_address), mensaje(dialogo()));
		// The dialog is dismissed so that the dialogo() checks below look at the next dialog and
		// not at this one.
		dialogo().dismiss();

		// A text several addresses match: the candidates are offered.
		escribirDireccion(ubicacion, "Madrid");
		// This check asks for the AddressSelectDialog type, not just any dialog, because an
		// ordinary dialog may come first.
		esperar(() -> dialogo() instanceof AddressSelectDialog);
		// Three candidate addresses match the text "Madrid".
		assertEquals(3, ((ListView) dialogo().findViewById(R.id.listViewAddress)).getAdapter().getCount());
		// Cancelling closes only the selection dialog, so the address screen stays open for the
		// saved-list click below.
		dialogo().findViewById(R.id.buttonCancelar).performClick();

		// A saved location picked instead.
		guardadas.performItemClick(guardadas.getAdapter().getView(1, null, guardadas), 1, 1);
		assertTrue(ubicacion.isFinishing());
		// The chosen place goes out through the static NeveraRojaApplication.myAddress, which the
		// finder reads after the result arrives.
		assertEquals(40.4640, NeveraRojaApplication.myAddress.getLatitude(), 1e-6);
		// The address screen's result code is handed back against the Intent that started it.
		volverCon(listado, pedida, shadowOf(ubicacion).getResultCode());
		assertEquals(List.of("Sushi Castellana"), nombres(listado.get()));
	}

	@Test
	public void locationsSavedOnTheSecondDatabaseVersionAreStillSavedAfterAnUpdate() throws Exception {
		// The database file is built by hand with both location tables and version 2 before
		// BaseDatos touches it, so BaseDatos opens an older existing file instead of creating a
		// new one.
		SQLiteDatabase db = app.openOrCreateDatabase("basedatos", 0, null);
		String columnas = " (id INTEGER PRIMARY KEY AUTOINCREMENT, latitud TEXT, longitud TEXT, cp TEXT, calle TEXT, numero TEXT, direccion TEXT, poblacion TEXT, provincia TEXT)";
		db.execSQL("CREATE TABLE tabla_localizaciones" + columnas);
		db.execSQL("CREATE TABLE tabla_ultima_localizacion" + columnas);
		db.setVersion(2);
		db.close();
		guardarUbicacion("Paseo de la Castellana, 200, 28046 Madrid, España", "28046", 40.4640, -3.6890);
		// The saved Castellana location must still be readable after BaseDatos opened the
		// version-2 file, or the finder would not list Sushi Castellana.
		assertEquals(List.of("Sushi Castellana"), nombres(listado().get()));
	}

	@Test
	public void filtersNarrowTheList() throws Exception {
		ActivityController<ListadoRestaurantesActivity> listado = listadoEnGranVia();
		assertEquals(3, nombres(listado.get()).size());

		// Delivery only: the pick-up-only restaurant goes.
		FiltrosActivity filtros = filtros(listado);
		// Tapping the delivery label toggles that filter.
		filtros.findViewById(R.id.textViewDomicilio).performClick();
		aplicarFiltros(listado, filtros);
		assertEquals(List.of("Pizzería Napoli", "Wok Dragón"), nombres(listado.get()));

		// Delivery tapped off, but the screen left without "Hecho": the filter stays as it was.
		filtros = filtros(listado);
		filtros.findViewById(R.id.textViewDomicilio).performClick();
		filtros.finish();
		// A fresh filters screen is applied untouched, so the list shows the filter state the
		// finder kept: still delivery only.
		aplicarFiltros(listado, filtros(listado));
		assertEquals(List.of("Pizzería Napoli", "Wok Dragón"), nombres(listado.get()));

		// Paid with PayPal.
		filtros = filtros(listado);
		filtros.findViewById(R.id.linearLayoutFormaPago).performClick();
		// The payment screen is built from the Intent the filters screen recorded.
		FormaDePagoActivity pago = Robolectric.buildActivity(FormaDePagoActivity.class, shadowOf(filtros).getNextStartedActivity()).setup().get();
		pago.findViewById(R.id.CheckBoxPayPal).performClick();
		pago.findViewById(R.id.buttonPagoOk).performClick();
		// Hecho is pressed on the same filters screen that opened the payment screen, so the
		// PayPal choice is applied together with delivery.
		aplicarFiltros(listado, filtros);
		assertEquals(List.of("Pizzería Napoli"), nombres(listado.get()));

		// And Chinese food: nothing is left, and the screen says the filters leave nothing.
		filtros = filtros(listado);
		filtros.findViewById(R.id.linearLayoutTipoComida).performClick();
		EscogerTipoComidaActivity tipo = Robolectric.buildActivity(EscogerTipoComidaActivity.class, shadowOf(filtros).getNextStartedActivity()).setup().get();
		tipo.findViewById(R.id.CheckBoxComidaChina).performClick();
		tipo.findViewById(R.id.buttonOk).performClick();
		// Delivery, PayPal and Chinese food together leave nothing.
		aplicarFiltros(listado, filtros);
		assertEquals(List.of(), nombres(listado.get()));
		// The message is no_restaurantes_direccion, which differs from the no_restaurantes message
		// shown when an address has no restaurants at all.
		assertEquals(Html.fromHtml(app.getString(R.string.no_restaurantes_direccion)).toString(), mensaje(dialogo()));
	}

	@Test
	public void restaurantPageMenuAndAddingToTheBasket() throws Exception {
		ActivityController<ListadoRestaurantesActivity> listado = listadoEnGranVia();
		RestauranteFichaActivity ficha = ficha(listado, "Pizzería Napoli");
		ListView carta = (ListView) ficha.findViewById(R.id.listViewCarta);
		// The menu has three categories: pizzas, salads and menus, in the order the steps below
		// use them.
		assertEquals(3, carta.getAdapter().getCount());

		// The basket is empty yet.
		ficha.findViewById(R.id.RelativeLayoutCarrito).performClick();
		// The empty basket shows a toast and opens no screen.
		assertEquals(app.getString(R.string.no_productos), ShadowToast.getTextOfLatestToast());

		// A pizza, its size chosen from a single-choice section.
		abrirCategoria(carta, 0).findViewById(0).performClick();
		((Spinner) dialogo().findViewById(R.id.spinnerSimple)).setSelection(1);
		// The badge must read 1 after the pizza, whose size was set by spinner position 1.
		anadir(ficha, "1");
		// A salad with an extra from a multiple-choice section.
		abrirCategoria(carta, 1).findViewById(0).performClick();
		// vistas lists views parent first, so index 1 is the second ImageView in tree order: the
		// control that adds the salad's extra.
		vistas(dialogo().getWindow().getDecorView(), ImageView.class).get(1).performClick();
		anadir(ficha, "2");
		// A menu: one choice section and one multiple section, two drinks.
		abrirCategoria(carta, 2).findViewById(0).performClick();
		// The plus and minus images are listed once, and the one at index 1 is clicked twice for
		// two drinks.
		List<ImageView> masMenos = vistas(dialogo().getWindow().getDecorView(), ImageView.class);
		masMenos.get(1).performClick();
		masMenos.get(1).performClick();
		anadir(ficha, "3");
		// A choice section with no components left: a menu shows a toast, a product's dialog
		// opens with nothing to choose; neither is added.
		abrirCategoria(carta, 2).findViewById(1).performClick();
		// The first Button in tree order is the add button; for this menu it ends in a toast and
		// adds nothing.
		vistas(dialogo().getWindow().getDecorView(), Button.class).get(0).performClick();
		assertEquals(app.getString(R.string.no_producto_dispo), ShadowToast.getTextOfLatestToast());
		// Product 2 of the salads opens its dialog with nothing to choose; its add button adds
		// nothing either.
		abrirCategoria(carta, 1).findViewById(2).performClick();
		vistas(dialogo().getWindow().getDecorView(), Button.class).get(0).performClick();
		// The main looper is idled so posted work runs before the basket is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Three products remain, one for each successful anadir() call.
		assertEquals(3, NeveraRojaApplication.cestadeCompras.getProductos().size());
		assertEquals("3", texto(ficha, R.id.textViewCantidadDeProductos));

		CestaDeCompra cesta = NeveraRojaApplication.cestadeCompras;
		// The basket belongs to the restaurant with id 101.
		assertEquals(101, cesta.getRestaurante_id());
		// Option prices are stored per product, so the first option's 4.0 is the pizza's chosen
		// size.
		assertEquals(4.0, cesta.getProductos().get(0).getOpciones().get(0).getPrecio(), 1e-9);
		assertEquals(1.5, cesta.getProductos().get(1).getOpciones().get(0).getPrecio(), 1e-9);
		// The items add up to 43.5: 8.5, 4, 7, 1.5, 18, 3 and 1.5.
		assertEquals(8.5 + 4 + 7 + 1.5 + 18 + 3 + 1.5, cesta.getTotal(), 1e-9);

		// Another restaurant: the app asks before the basket is emptied, then starts a new one.
		ListView lista = (ListView) listado.get().findViewById(R.id.listViewEncontrados);
		// Row 2 with id 102 is Wok Dragón, third in the Gran Vía list.
		lista.performItemClick(null, 2, 102);
		assertEquals(app.getString(R.string.perder_cesta_actual), mensaje(dialogo()));
		// The positive button confirms that the current basket may be lost; its listener runs once
		// the looper is idled inside pulsar().
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// abrirFicha() reads the Intent the confirmed click recorded.
		RestauranteFichaActivity wok = abrirFicha(listado);
		// No options dialog is confirmed here; the test only waits until the basket holds one
		// product.
		abrirCategoria((ListView) wok.findViewById(R.id.listViewCarta), 0).findViewById(1).performClick();
		esperar(() -> NeveraRojaApplication.cestadeCompras.getProductos().size() == 1);
		// The new basket is tied to restaurant 102, replacing the old one.
		assertEquals(102, NeveraRojaApplication.cestadeCompras.getRestaurante_id());
		// The badge starts again at 1 instead of continuing from 3.
		assertEquals("1", texto(wok, R.id.textViewCantidadDeProductos));
	}

	@Test
	public void informationHoursAndReviews() throws Exception {
		RestauranteFichaActivity ficha = ficha(listadoEnGranVia(), "Pizzería Napoli");
		ficha.findViewById(R.id.linearLayoutInfo).performClick();
		// The information screen is built from the Intent the info click recorded on the
		// restaurant page.
		InformacionActivity info = Robolectric.buildActivity(InformacionActivity.class, shadowOf(ficha).getNextStartedActivity()).setup().get();
		// The reviews count label starts with "3 ".
		esperar(() -> texto(info, R.id.textViewNumeroComentarios).startsWith("3 "));
		// Napoli takes PayPal but not Sodexo, so only the PayPal row is shown.
		assertEquals(View.GONE, info.findViewById(R.id.LinearLayoutSodexo).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.LinearLayoutPaypal).getVisibility());

		// Tapping a weekday row shows that day's hours.
		info.findViewById(R.id.LinearLayoutMar).performClick();
		// Tuesday has two delivery spans, joined by " / ".
		assertEquals("13:00 - 16:00 / 20:00 - 23:30", texto(info, R.id.textViewHorarioDV));
		// The take-away row is visible for Tuesday.
		assertEquals(View.VISIBLE, info.findViewById(R.id.linearLayoutTK).getVisibility());
		// Closed on Mondays: no hours shown.
		info.findViewById(R.id.LinearLayoutLun).performClick();
		// Both the delivery and the take-away rows are hidden for a closed day.
		assertEquals(View.GONE, info.findViewById(R.id.linearLayoutDV).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.linearLayoutTK).getVisibility());

		info.findViewById(R.id.linearLayoutCalificacion).performClick();
		// The reviews screen is built from the Intent the rating click recorded.
		OpinionesActivity opiniones = Robolectric.buildActivity(OpinionesActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		ListView lista = (ListView) opiniones.findViewById(R.id.listViewOpiniones);
		// The adapter is checked for null first because the list may have none before the reviews
		// load.
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
		// The first review's text contains "llegó caliente".
		assertTrue(texto(lista.getAdapter().getView(0, null, lista), R.id.textViewOpinionContent).contains("llegó caliente"));
	}

	@Test
	public void promotionDetailAndSharing() throws Exception {
		RestauranteFichaActivity ficha = ficha(listadoEnGranVia(), "Pizzería Napoli");
		ListView promos = (ListView) ficha.findViewById(R.id.listaPromos);
		// Napoli has two promotions.
		assertEquals(2, promos.getAdapter().getCount());
		// The click is performed on the row view the adapter returns, not through the ListView.
		promos.getAdapter().getView(1, null, promos).performClick();
		Intent detalle = shadowOf(ficha).getNextStartedActivity();
		// The clicked row's index travels as the int extra "posicion", so the detail screen opens
		// on promotion 1.
		assertEquals(1, detalle.getIntExtra("posicion", -1));
		DetallePromocionActivity promocion = Robolectric.buildActivity(DetallePromocionActivity.class, detalle).setup().get();
		// The offers list is the first ListView found in the detail screen's view tree.
		ListView ofertas = vistas(promocion.getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(2, ofertas.getAdapter().getCount());
		// The first offer of promotion 1 reads "Martes de bebida".
		assertEquals("Martes de bebida", texto(ofertas.getAdapter().getView(0, null, ofertas), R.id.texto_oferta));

		ficha.findViewById(R.id.linearLayoutInfo).performClick();
		InformacionActivity info = Robolectric.buildActivity(InformacionActivity.class, shadowOf(ficha).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.imageViewShare).performClick();
		Intent compartir = shadowOf(info).getNextStartedActivity();
		// The share screen is built from the Intent the share icon recorded; that Intent is reused
		// after Twitter is installed.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, compartir).setup().get();
		// No Twitter app on the phone: no Twitter button.
		assertEquals(View.GONE, share.findViewById(R.id.buttonTwitter).getVisibility());
		// Email goes through the system chooser, which wraps the real mail Intent.
		share.findViewById(R.id.buttonShareEmail).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail Intent is the chooser's EXTRA_INTENT, and its text names the restaurant.
		Intent correo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(correo.getStringExtra(Intent.EXTRA_TEXT).contains("Pizzería Napoli"));
		// Facebook sign-in is cancelled: nothing is posted and the screen stays.
		share.findViewById(R.id.buttonFacebook).performClick();
		// A cancelled Facebook sign-in leaves the share screen open and starts nothing.
		assertFalse(share.isFinishing());
		assertNull(shadowOf(share).getNextStartedActivity());

		// Twitter is registered only after the first share screen was built.
		instalarTwitter();
		// A fresh share screen is built from the same Intent, since the one above was built before
		// Twitter was installed.
		share = Robolectric.buildActivity(ShareActivity.class, compartir).setup().get();
		assertEquals(View.VISIBLE, share.findViewById(R.id.buttonTwitter).getVisibility());
		share.findViewById(R.id.buttonTwitter).performClick();
		Intent tuit = shadowOf(share).getNextStartedActivity();
		// The Twitter Intent targets the Twitter package and carries the restaurant's name in its
		// text.
		assertEquals("com.twitter.android", tuit.getComponent().getPackageName());
		assertTrue(tuit.getStringExtra(Intent.EXTRA_TEXT).contains("Pizzería Napoli"));
	}

	/* ------------------------------------------------------------------ */

	/** The start: home (refusing the first-run location question), restaurants, the tabs' finder. */
	private ActivityController<ListadoRestaurantesActivity> listado() throws InterruptedException {
		// Home is built fresh; its first-run location dialog is the latest dialog when pulsar()
		// runs.
		LanriVanActivity home = Robolectric.buildActivity(LanriVanActivity.class).setup().get();
		// Pressing the negative button refuses the location question; the first test checks the
		// "activate_gps" preference it leaves.
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		home.findViewById(R.id.boton_restaurantes).performClick();
		// Clicking restaurants records an Intent for the tab activity, and the next line checks
		// its class.
		Intent tabs = shadowOf(home).getNextStartedActivity();
		assertEquals(NeveraRojaTabActivity.class.getName(), tabs.getComponent().getClassName());
		// The tab activity is built from that Intent, and its current tab must be "Localizador".
		NeveraRojaTabActivity tab = Robolectric.buildActivity(NeveraRojaTabActivity.class, tabs).setup().get();
		ShadowTabHost tabHost = Shadow.extract(tab.getTabHost());
		assertEquals("Localizador", tab.getTabHost().getCurrentTabTag());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getCurrentTabSpec());
		// The finder is built from the current tab spec's content Intent, because the TabHost
		// shadow does not run the tab's activity itself.
		ActivityController<ListadoRestaurantesActivity> listado = Robolectric.buildActivity(ListadoRestaurantesActivity.class,
				spec.getContentAsIntent()).setup();
		// The finder is returned only after the cargando() check turns false.
		esperar(() -> !cargando());
		return listado;
	}

	private ActivityController<ListadoRestaurantesActivity> listadoEnGranVia() throws InterruptedException {
		// Gran Vía is saved first so the finder starts on it and lists three restaurants.
		guardarUbicacion("Calle Gran Vía, 28, 28013 Madrid, España", "28013", 40.4203, -3.7058);
		return listado();
	}

	/** A location the user chose on an earlier run, saved as the app saves it. */
	private void guardarUbicacion(String direccion, String cp, double lat, double lng) {
		Localizacion l = new Localizacion();
		l.setDireccion(direccion);
		// The street is the text before the first ", 2": "Calle Gran Vía, 28, 28013 Madrid,
		// España" gives "Calle Gran Vía", but the Alcalá address gives "Calle de Alcalá, 120"
		// because ", 120" does not match. With no ", 2" at all, indexOf returns -1 and substring
		// throws.
		l.setCalle(direccion.substring(0, direccion.indexOf(", 2")));
		l.setNumero("");
		l.setCp(cp);
		l.setPoblacion("Madrid");
		l.setProvincia("Madrid");
		l.setLatitud(lat);
		l.setLongitud(lng);
		BaseDatos bd = new BaseDatos(app);
		// Both tables are written, so the location appears in the saved list and is also stored as
		// the latest location.
		bd.insertarLocalizacion(l);
		bd.insertarUltimaLocalizacion(l);
	}

	private FiltrosActivity filtros(ActivityController<ListadoRestaurantesActivity> listado) {
		// Filters are opened from the finder's options menu item.
		shadowOf(listado.get()).clickMenuItem(R.id.itemFiltros);
		Intent pedida = shadowOf(listado.get()).getNextStartedActivity();
		// The filters screen is built from the Intent the menu click recorded.
		return Robolectric.buildActivity(FiltrosActivity.class, pedida).setup().get();
	}

	private void aplicarFiltros(ActivityController<ListadoRestaurantesActivity> listado, FiltrosActivity filtros) {
		// Hecho is what applies the choices; the screen must finish afterwards.
		filtros.findViewById(R.id.textViewHecho).performClick();
		assertTrue(filtros.isFinishing());
		// The filters screen's own starting Intent is passed as the request, which lets
		// Robolectric find the request code the finder used. The result carries no data, so the
		// choices travel by other means.
		shadowOf(listado.get()).receiveResult(filtros.getIntent(), shadowOf(filtros).getResultCode(), null);
	}

	/** A row of the list clicked, its page opened and its menu loaded. */
	private RestauranteFichaActivity ficha(ActivityController<ListadoRestaurantesActivity> listado, String nombre)
			throws InterruptedException {
		ListView lista = (ListView) listado.get().findViewById(R.id.listViewEncontrados);
		// indexOf returns -1 for a name not in the list.
		int i = nombres(listado.get()).indexOf(nombre);
		// The adapter's item id for that row is passed with the click.
		lista.performItemClick(null, i, lista.getAdapter().getItemId(i));
		return abrirFicha(listado);
	}

	private RestauranteFichaActivity abrirFicha(ActivityController<ListadoRestaurantesActivity> listado) throws InterruptedException {
		// The Intent is the one the row click recorded.
		Intent pedida = shadowOf(listado.get()).getNextStartedActivity();
		RestauranteFichaActivity ficha = Robolectric.buildActivity(RestauranteFichaActivity.class, pedida).setup().get();
		// The page is returned only after the cargando() check turns false.
		esperar(() -> !cargando());
		return ficha;
	}

	/** A category of the menu clicked: its dialog, with a "+" per product whose id is the product's index. */
	private Dialog abrirCategoria(ListView carta, int posicion) {
		// Position and id are the same value here.
		carta.performItemClick(null, posicion, posicion);
		return dialogo();
	}

	/** The options dialog's add button, then the basket badge. */
	private void anadir(RestauranteFichaActivity ficha, String cantidad) throws InterruptedException {
		// The options dialog is captured before the click so the check below still refers to it
		// once it is gone.
		Dialog opciones = dialogo();
		// The first Button in tree order is the add button.
		vistas(opciones.getWindow().getDecorView(), Button.class).get(0).performClick();
		// The badge must reach the expected count before the dialog is checked.
		esperar(() -> cantidad.equals(texto(ficha, R.id.textViewCantidadDeProductos)));
		// A successful add closes the options dialog.
		assertFalse(opciones.isShowing());
	}

	private void instalarTwitter() {
		// The package alone is not enough; a resolver entry for ACTION_SEND with text/plain is
		// added below.
		PackageInfo paquete = new PackageInfo();
		paquete.packageName = "com.twitter.android";
		shadowOf(app.getPackageManager()).installPackage(paquete);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = "com.twitter.android";
		// The ComposerActivity name lets the package manager resolve a share Intent to a Twitter
		// component.
		resolve.activityInfo.name = "com.twitter.composer.ComposerActivity";
		resolve.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		resolve.activityInfo.applicationInfo.packageName = "com.twitter.android";
		// The entry answers only Intents matching ACTION_SEND with type text/plain.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), resolve);
	}

	/* ------------------------------------------------------------------ */

	private static List<String> nombres(ListadoRestaurantesActivity listado) {
		ListView lista = (ListView) listado.findViewById(R.id.listViewEncontrados);
		List<String> nombres = new ArrayList<>();
		// A null adapter ends the loop at once, giving an empty list; the null check is repeated
		// on each pass.
		for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
			// Each row's view is built fresh from the adapter, so the names do not depend on what
			// is on screen.
			nombres.add(texto(lista.getAdapter().getView(i, null, lista), R.id.textViewNombre));
		}
		return nombres;
	}

	/** A button of the latest dialog; its listener runs on the main looper. */
	private static void pulsar(int boton) {
		((android.app.AlertDialog) dialogo()).getButton(boton).performClick();
		// The button's listener is run by idling the main looper, so callers see its effects after
		// pulsar() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String mensaje(Dialog dialogo) {
		// The text is read from the framework's message view, android.R.id.message.
		return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The walk is depth-first and parent before children, with children in index order; the get(0)
	 * and get(1) picks in the tests depend on this order.
	 */
	private static <T extends View> List<T> vistas(View raiz, Class<T> clase) {
		List<T> encontradas = new ArrayList<>();
		// The root itself counts when it matches, so a ListView passed as the root would be
		// returned too.
		if (clase.isInstance(raiz)) {
			encontradas.add(clase.cast(raiz));
		}
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				encontradas.addAll(vistas(((ViewGroup) raiz).getChildAt(i), clase));
			}
		}
		return encontradas;
	}
}
