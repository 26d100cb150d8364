package com.lanrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrivan.activities.CestaActivity;
import com.lanrivan.activities.DetallesPedidoActivity;
import com.lanrivan.activities.HistoricoActivity;
import com.lanrivan.activities.LanriVanActivity;
import com.lanrivan.activities.ListadoRestaurantesActivity;
import com.lanrivan.activities.NeveraRojaTabActivity;
import com.lanrivan.activities.OneClickActivity;
import com.lanrivan.activities.PedidoConfirmadoActivity;
import com.lanrivan.activities.RestauranteFichaActivity;
import com.lanrivan.activities.TramitarPedidoActivity;
import com.lanrivan.activities.Webview4ConfirmacionActivity;
import com.lanrivan.datos.Datos;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The basket, checkout and online payment, one-click repeat of the last order, the order history. */
public class PedidosTest extends ConServidor {

	@Test
	public void basketLinesServiceCouponAndPromotion() throws Exception {
		RestauranteFichaActivity ficha = ficha(listado(false));
		anadir(ficha, 0, 1, "1");
		CestaActivity cesta = cesta(ficha);
		assertEquals(List.of("1 x Pizza Barbacoa   " + euros(10)), lineas(cesta));
		assertEquals(euros(11.5), texto(cesta, R.id.textViewCestaTotal));
		// Below the restaurant's minimum order (12 €): no checkout.
		cesta.findViewById(R.id.buttonTramitar).performClick();
		assertEquals(app.getString(R.string.no_pedido_minimo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cesta).getNextStartedActivity());

		anadir(ficha, 0, 1, "2");
		anadir(ficha, 1, 1, "3");
		cesta = cesta(ficha);
		assertEquals(List.of("2 x Pizza Barbacoa   " + euros(20), "1 x Refresco   " + euros(1.8)), lineas(cesta));
		assertEquals(euros(1.5), texto(cesta, R.id.textViewCestaEnvio).replace(app.getString(R.string.envio) + " ", ""));
		// A coupon: an unknown code, then one worth 3 €.
		aplicarCupon(cesta, "NOEXISTE");
		assertEquals("El cupón no es válido", ShadowToast.getTextOfLatestToast());
		aplicarCupon(cesta, "BIENVENIDA");
		assertEquals("-" + euros(3), texto(cesta, R.id.textViewCestaDescuento));
		assertEquals(euros(20.3), texto(cesta, R.id.textViewCestaTotal));
		// The restaurant's 10 % promotion instead.
		cesta.findViewById(R.id.buttonAplicarPromo).performClick();
		esperarCarga();
		assertEquals("-" + euros(2.18), texto(cesta, R.id.textViewCestaDescuento));
		assertEquals(euros(21.12), texto(cesta, R.id.textViewCestaTotal));

		// Picked up at the restaurant: the checkout asks only for a phone.
		cesta.findViewById(R.id.radioRecoger).performClick();
		cesta.findViewById(R.id.buttonTramitar).performClick();
		TramitarPedidoActivity tramitar = abrir(TramitarPedidoActivity.class, cesta);
		assertEquals(View.GONE, tramitar.findViewById(R.id.linearAddress).getVisibility());
		assertEquals(View.VISIBLE, tramitar.findViewById(R.id.linearPhone).getVisibility());
	}

	@Test
	public void checkoutNeveurosAndCash() throws Exception {
		ActivityController<ListadoRestaurantesActivity> listado = listado(true);
		// Nev€uros: 350 of them are worth 35 €; the order costs 21.50 €.
		TramitarPedidoActivity tramitar = tramitar(ficha(listado));
		// The form holds the searched address, not the account's saved one on Gran Vía.
		assertEquals(List.of("Calle de Alcalá", "120", "28009"), List.of(texto(tramitar, R.id.editTextCalle),
				texto(tramitar, R.id.editTextNumero), texto(tramitar, R.id.editTextCP)));
		pagar(tramitar, R.id.radioNeveuros);
		// Turned while it shows, the confirmation reports the order to Adjust once, its products a JSON list.
		ShadowLog.clear();
		Robolectric.buildActivity(PedidoConfirmadoActivity.class, shadowOf(tramitar).peekNextStartedActivity()).setup().recreate();
		List<String> informes = ShadowLog.getLogsForTag("Adjust").stream().map(l -> l.msg).filter(m -> m.startsWith("event qf0crq")).toList();
		assertEquals(1, informes.size());
		Matcher productos = Pattern.compile("products=(\\[.*?\\])").matcher(informes.get(0));
		assertTrue(productos.find());
		assertEquals(1, new JSONArray(productos.group(1)).length());
		confirmado(tramitar);
		assertEquals(135, servidor.cuenta("marta").neveuros, 1e-9);

		// Not enough left for a second one; paid in cash instead, change for 50 €.
		tramitar = tramitar(ficha(listado));
		pagar(tramitar, R.id.radioNeveuros);
		assertEquals("No tienes Nev€uros suficientes para este pedido", ShadowToast.getTextOfLatestToast());
		((EditText) tramitar.findViewById(R.id.editTextNecesitoCambio)).setText("50");
		pagar(tramitar, R.id.radioEfectivo);
		confirmado(tramitar);
		JsonObject pedido = ultimoPedido();
		assertEquals("1", pedido.get("pg").getAsString());
		assertEquals("50", pedido.get("cambio").getAsString());
		assertEquals("21,50 €", pedido.get("p").getAsString());
		assertEquals("Calle de Alcalá, 120, 28009", String.join(", ", List.of("calle", "numero", "cp").stream()
				.map(k -> pedido.getAsJsonObject("direccion").get(k).getAsString()).toList()));
	}

	@Test
	public void checkoutOnlineByCardAndPaypal() throws Exception {
		ActivityController<ListadoRestaurantesActivity> listado = listado(true);
		TramitarPedidoActivity tramitar = tramitar(ficha(listado));
		// The card payment page refuses the payment: back on the checkout, the order cancelled.
		pagar(tramitar, R.id.radioTarjeta);
		pasarela(tramitar, "/pago/ko?err_pago=1");
		assertEquals(app.getString(R.string.no_pago_online), ShadowToast.getTextOfLatestToast());
		assertEquals(5, ultimoPedido().get("s").getAsInt());
		// Paid on the second try.
		servidor.pagosAceptados = true;
		pagar(tramitar, R.id.radioTarjeta);
		pasarela(tramitar, "/pago/ok?pedido_id=" + ultimoPedido().get("id").getAsString());
		confirmado(tramitar);
		assertEquals(NeveraRojaApplication.pedido.getId(), ultimoPedido().get("id").getAsString());

		tramitar = tramitar(ficha(listado));
		pagar(tramitar, R.id.radioPayPal);
		pasarela(tramitar, "/pago/ok?pedido_id=");
		confirmado(tramitar);
		assertEquals("5", ultimoPedido().get("pg").getAsString());
		assertTrue(ultimoPedido().get("pagado").getAsBoolean());
	}

	@Test
	public void anExpiredSessionAtTheBasketAsksToLogInThenLoadsItAgain() throws Exception {
		RestauranteFichaActivity ficha = ficha(listado(true));
		anadir(ficha, 0, 1, "1");
		// The session expires and the stored password no longer works.
		servidor.caducarSesiones();
		Datos.setPreferencia(app, "password", "antigua");
		ficha.findViewById(R.id.RelativeLayoutCarrito).performClick();
		CestaActivity cesta = abrir(CestaActivity.class, ficha);
		esperarCarga();
		assertEquals(app.getString(R.string.sesion_caducada), ShadowToast.getTextOfLatestToast());
		iniciarSesion(cesta);
		assertTrue(cargando());
		esperarCarga();
		assertEquals(List.of("1 x Pizza Barbacoa   " + euros(10)), lineas(cesta));
	}

	@Test
	public void oneClickRepeatsTheLastOrderAfterAskingToLogIn() throws Exception {
		LanriVanActivity home = inicio();
		home.findViewById(R.id.buttonOneClick).performClick();
		// Not logged in: the app offers the login.
		responder(DialogInterface.BUTTON_POSITIVE);
		iniciarSesion(home);

		home.findViewById(R.id.buttonOneClick).performClick();
		esperar(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		OneClickActivity oneClick = Robolectric.buildActivity(OneClickActivity.class, intent).setup().get();
		assertEquals("Pizzería Napoli", texto(oneClick, R.id.tvRestaurante));
		assertEquals("15,1€", texto(oneClick, R.id.tvPrecioTotal));
		assertEquals("Efectivo", texto(oneClick, R.id.tvFormaPago));

		// The 10 s countdown ends: the order is placed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		esperar(oneClick::isFinishing);
		shadowOf(home).receiveResult(intent, shadowOf(oneClick).getResultCode(), null);
		confirmado(home);
		assertEquals(3, servidor.cuenta("marta").pedidos.size());
		assertEquals("15,10 €", ultimoPedido().get("p").getAsString());

		// Paid by a saved card: the screen waits, paused, under the payment page, then ends with the order paid.
		ultimoPedido().addProperty("pg", "3");
		ultimoPedido().addProperty("ref", 1);
		ultimoPedido().addProperty("pagado", true);
		servidor.pagosAceptados = true;
		home.findViewById(R.id.buttonOneClick).performClick();
		esperar(() -> shadowOf(home).peekNextStartedActivity() != null);
		ActivityController<OneClickActivity> tarjeta = Robolectric.buildActivity(OneClickActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		assertEquals("Tarjeta", texto(tarjeta.get(), R.id.tvFormaPago));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		esperar(() -> shadowOf(tarjeta.get()).peekNextStartedActivity() != null);
		tarjeta.pause().stop();
		assertFalse(tarjeta.get().isFinishing());
		pasarela(tarjeta.get(), "/pago/ok?pedido_id=");
		tarjeta.restart().resume();
		esperar(tarjeta.get()::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(tarjeta.get()).getResultCode());
		assertEquals(4, servidor.cuenta("marta").pedidos.size());
		assertTrue(ultimoPedido().get("pagado").getAsBoolean());
	}

	@Test
	public void historyDetailCancelRepeatAndExpiredSession() throws Exception {
		Datos.setPreferencia(app, "logueado", "true");
		Datos.setPreferencia(app, "user", "marta");
		Datos.setPreferencia(app, "password", "nevera123");
		LanriVanActivity home = inicio();
		esperar(() -> Datos.getPreferencia(app, "sesion").equals("true"));
		ImageView pedidos = (ImageView) home.findViewById(R.id.boton_pedidos);
		assertEquals(R.drawable.boton_mis_pedidos, shadowOf(pedidos.getDrawable()).getCreatedFromResId());
		pedidos.performClick();
		ActivityController<HistoricoActivity> historico = pestana(home, "Historico", HistoricoActivity.class);
		esperarCarga();
		assertEquals(List.of("Pizzería Napoli", "Wok Dragón"), filas(historico.get(), R.id.textViewNombre));
		assertEquals(List.of(app.getString(R.string.pendiente_confirmacion), "Calle Gran Vía, 28, 28013, Madrid"),
				filas(historico.get(), R.id.textViewEntregadoEn));

		// The pending order is too old to cancel.
		DetallesPedidoActivity detalle = detalle(historico, 0);
		assertEquals("15,10 €", texto(detalle, R.id.TextViewPedidoImporte));
		detalle.findViewById(R.id.buttonCancelarPedido).performClick();
		esperarCarga();
		assertEquals(app.getString(R.string.pedido_expirado), ShadowToast.getTextOfLatestToast());

		// Repeated: the same lines in the basket, paid as before (cash), a new order.
		detalle.findViewById(R.id.buttonVerPedido).performClick();
		esperarCarga();
		CestaActivity cesta = abrir(CestaActivity.class, detalle);
		esperarCarga();
		assertEquals(List.of("1 x Pizza Barbacoa   " + euros(10), "2 x Refresco   " + euros(3.6)), lineas(cesta));
		cesta.findViewById(R.id.buttonTramitar).performClick();
		TramitarPedidoActivity tramitar = abrir(TramitarPedidoActivity.class, cesta);
		assertEquals(View.GONE, tramitar.findViewById(R.id.radioTarjeta).getVisibility());
		pagar(tramitar, R.id.radioEfectivo);
		confirmado(tramitar);

		// The new order heads the list and can be cancelled.
		historico.pause().resume();
		esperarCarga();
		assertEquals(3, filas(historico.get(), R.id.textViewNombre).size());
		detalle = detalle(historico, 0);
		detalle.findViewById(R.id.buttonCancelarPedido).performClick();
		esperarCarga();
		assertEquals(app.getString(R.string.texto_pedido_cancelado), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.pendiente_cancelacion), texto(detalle, R.id.textViewEstadoPedido));

		// The session expires: the list logs in again by itself and still shows the orders.
		servidor.caducarSesiones();
		historico.pause().resume();
		esperarCarga();
		assertEquals(List.of(app.getString(R.string.pendiente_cancelacion), app.getString(R.string.pendiente_confirmacion),
				"Calle Gran Vía, 28, 28013, Madrid"), filas(historico.get(), R.id.textViewEntregadoEn));
	}

	/* ------------------------------------------------------------------ */

	/** The main screen, the first-run location question answered "no". */
	private LanriVanActivity inicio() {
		LanriVanActivity home = Robolectric.buildActivity(LanriVanActivity.class).setup().get();
		responder(DialogInterface.BUTTON_NEGATIVE);
		return home;
	}

	/** The tab the tab screen (started by the activity) shows, started by its tab spec's intent. */
	private <T extends Activity> ActivityController<T> pestana(Activity desde, String tag, Class<T> clase) {
		NeveraRojaTabActivity tab = Robolectric.buildActivity(NeveraRojaTabActivity.class, shadowOf(desde).getNextStartedActivity())
				.setup().get();
		assertEquals(tag, tab.getTabHost().getCurrentTabTag());
		ShadowTabHost tabHost = Shadow.extract(tab.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getCurrentTabSpec());
		return Robolectric.buildActivity(clase, spec.getContentAsIntent()).setup();
	}

	/**
	 * Home → restaurants → the finder, which asks for an address: "alcala 120 madrid" typed (the
	 * account's saved address is on Gran Vía); logged in by the main screen when an earlier run
	 * left the login remembered.
	 */
	private ActivityController<ListadoRestaurantesActivity> listado(boolean conSesion) throws InterruptedException {
		if (conSesion) {
			Datos.setPreferencia(app, "logueado", "true");
			Datos.setPreferencia(app, "user", "marta");
			Datos.setPreferencia(app, "password", "nevera123");
		}
		LanriVanActivity home = inicio();
		esperar(() -> !conSesion || Datos.getPreferencia(app, "sesion").equals("true"));
		home.findViewById(R.id.boton_restaurantes).performClick();
		ActivityController<ListadoRestaurantesActivity> listado = pestana(home, "Localizador", ListadoRestaurantesActivity.class);
		elegirDireccionEscrita(listado, shadowOf(listado.get()).getNextStartedActivity(), "alcala 120 madrid");
		return listado;
	}

	/** The Pizzería Napoli row clicked: its page, its menu loaded. */
	private RestauranteFichaActivity ficha(ActivityController<ListadoRestaurantesActivity> listado) throws InterruptedException {
		ListView lista = (ListView) listado.get().findViewById(R.id.listViewEncontrados);
		int fila = 0;
		while (!"Pizzería Napoli".equals(texto(lista.getAdapter().getView(fila, null, lista), R.id.textViewNombre))) {
			fila++;
		}
		lista.performItemClick(null, fila, lista.getAdapter().getItemId(fila));
		RestauranteFichaActivity ficha = abrir(RestauranteFichaActivity.class, listado.get());
		esperar(() -> ((ListView) ficha.findViewById(R.id.listViewCarta)).getAdapter() != null);
		return ficha;
	}

	/** A product without options added from its category's dialog; waits for the badge's count. */
	private void anadir(RestauranteFichaActivity ficha, int categoria, int producto, String cuenta) throws InterruptedException {
		ListView carta = (ListView) ficha.findViewById(R.id.listViewCarta);
		carta.performItemClick(null, categoria, categoria);
		Dialog productos = dialogo();
		productos.findViewById(producto).performClick();
		esperar(() -> cuenta.equals(texto(ficha, R.id.textViewCantidadDeProductos)));
		productos.dismiss();
	}

	private CestaActivity cesta(RestauranteFichaActivity ficha) throws InterruptedException {
		ficha.findViewById(R.id.RelativeLayoutCarrito).performClick();
		CestaActivity cesta = abrir(CestaActivity.class, ficha);
		esperarCarga();
		return cesta;
	}

	private void aplicarCupon(CestaActivity cesta, String codigo) throws InterruptedException {
		((EditText) cesta.findViewById(R.id.editTextCupon)).setText(codigo);
		cesta.findViewById(R.id.buttonAplicarCupon).performClick();
		esperarCarga();
	}

	/** Two pizzas (21.50 € with delivery) in the basket, and on to the checkout, its floor and door typed. */
	private TramitarPedidoActivity tramitar(RestauranteFichaActivity ficha) throws InterruptedException {
		anadir(ficha, 0, 1, "1");
		anadir(ficha, 0, 1, "2");
		CestaActivity cesta = cesta(ficha);
		cesta.findViewById(R.id.buttonTramitar).performClick();
		TramitarPedidoActivity tramitar = abrir(TramitarPedidoActivity.class, cesta);
		// The floor and door of the searched address, which the search does not give.
		((EditText) tramitar.findViewById(R.id.editTextEscaleraPisoPuerta)).setText("1º A");
		return tramitar;
	}

	/** A payment method chosen and the order placed. */
	private void pagar(TramitarPedidoActivity tramitar, int metodo) throws InterruptedException {
		tramitar.findViewById(metodo).performClick();
		tramitar.findViewById(R.id.imageViewRealizarPedido).performClick();
		esperarCarga();
	}

	/**
	 * The payment screen the checkout opened: its page fetched as the web view would (with the
	 * session cookie it was given), and the address the page sends the browser on to handed to the
	 * screen's WebViewClient; the screen's result goes back to the checkout.
	 */
	private void pasarela(Activity desde, String destinoEsperado) throws Exception {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		Webview4ConfirmacionActivity pago = Robolectric.buildActivity(Webview4ConfirmacionActivity.class, intent).setup().get();
		WebView web = (WebView) pago.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		conexion.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		String html = new String(conexion.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		String destino = new URL(new URL(url), m.group(1)).toString();
		assertTrue(destino, destino.contains(destinoEsperado));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, destino);
		assertTrue(pago.isFinishing());
		shadowOf(desde).receiveResult(intent, shadowOf(pago).getResultCode(), shadowOf(pago).getResultIntent());
	}

	/** The checkout went on to the confirmation screen; its OK leads to the order history. */
	private void confirmado(Activity desde) {
		PedidoConfirmadoActivity confirmacion = abrir(PedidoConfirmadoActivity.class, desde);
		confirmacion.findViewById(R.id.buttonOk).performClick();
		assertEquals(NeveraRojaTabActivity.class.getName(), shadowOf(confirmacion).getNextStartedActivity().getComponent().getClassName());
		assertEquals("true", Datos.getPreferencia(app, "mis_pedidos"));
		assertEquals(0, NeveraRojaApplication.cestadeCompras.getProductos().size());
	}

	private DetallesPedidoActivity detalle(ActivityController<HistoricoActivity> historico, int fila) {
		ListView lista = (ListView) historico.get().findViewById(R.id.listViewPedidos);
		lista.performItemClick(null, fila, fila);
		return abrir(DetallesPedidoActivity.class, historico.get());
	}

	private JsonObject ultimoPedido() {
		List<JsonObject> pedidos = servidor.cuenta("marta").pedidos;
		return pedidos.get(pedidos.size() - 1);
	}

	/* ------------------------------------------------------------------ */

	/** The screen the activity started, created and shown. */
	private static <T extends Activity> T abrir(Class<T> clase, Activity desde) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Waits until no loading dialog is showing (the screens' background calls are done). */
	private static void esperarCarga() throws InterruptedException {
		esperar(() -> !cargando());
	}

	private static void responder(int boton) {
		((AlertDialog) dialogo()).getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> lineas(CestaActivity cesta) {
		ListView lista = (ListView) cesta.findViewById(R.id.listViewCesta);
		List<String> lineas = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			lineas.add(lista.getAdapter().getItem(i).toString());
		}
		return lineas;
	}

	private static List<String> filas(HistoricoActivity historico, int id) {
		ListView lista = (ListView) historico.findViewById(R.id.listViewPedidos);
		List<String> filas = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			filas.add(texto(lista.getAdapter().getView(i, null, lista), id));
		}
		return filas;
	}

	private static String euros(double importe) {
		return String.format("%.2f", importe) + " €";
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
