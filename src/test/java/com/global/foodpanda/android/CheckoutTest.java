package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.global.foodpanda.android.activities.CardPaymentActivity;
import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.fragments.checkout.BasketUserFragment;
import com.global.foodpanda.android.fragments.checkout.NewBasketFragment;
import com.global.foodpanda.android.fragments.checkout.PaymentSelectionFragment;
import com.global.foodpanda.android.fragments.checkout.ShoppingCartDataFragment;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.payment.SavedCreditCardPay;
import com.global.foodpanda.android.fragments.payment.SavedCreditCardsFragment;
import com.global.foodpanda.android.fragments.payment.SecureFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantMenuCategoriesFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantProductsFragment;
import com.global.foodpanda.android.fragments.vouchers.NewVoucherDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The basket and checkout of the restaurant screen (its green button): the cart, the delivery
 * method, the customer's data and address, the payment; vouchers; card payments with 3-D Secure.
 * Each starts on the home screen's restaurant list, with Madrid / Centro chosen.
 */
public class CheckoutTest extends ConServidorGlobal {

	/**
	 * Only this test runs in native graphics mode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGuestFixesTheBasketTheFormAndTheAreaAndOrdersPayingCash() throws Exception {
		elegirArea("es", 1, 101);
		// Try-with-resources closes the restaurant screen before the home screen, the reverse of
		// opening.
		try (ActivityController<HomeActivity> h = inicio();
				ActivityController<RestaurantActivity> c = abrirNapoli(h.get())) {
			RestaurantActivity r = c.get();
			tocarFila(lista(r), "Pizzas");
			esperarProductos(r);
			anadir(r, "Quattro formaggi");
			r.onBackPressed();
			esperar(() -> contenido(r) instanceof RestaurantMenuCategoriesFragment);
			tocarFila(lista(r), "Drinks");
			esperarProductos(r);
			anadir(r, "Water");
			anadir(r, "Lemonade");

			// The cart as the server priced it: three lines, VAT, the delivery fee, the total.
			NewBasketFragment cesta = abrirCesta(r);
			View carrito = paso(cesta, ShoppingCartDataFragment.class).getView();
			// Texts are joined with "|" so a label and its price match as one run. The items are
			// 10,50 + 1,20 + 2 = 13,70, and adding 1,50 delivery gives the 15,20 total.
			String lineas = String.join("|", textosVisibles(carrito));
			assertTrue(lineas, lineas.contains("Quattro formaggi (Medium)|10,50 €") && lineas.contains("Water (0.5 l)|1,20 €")
					&& lineas.contains("Lemonade (33 cl)|2 €") && lineas.contains("Delivery fee|1,50 €|Total|15,20 €"));

			// Removing the pizza leaves it below the minimum of 10 €: the basket says what is missing.
			carrito.findViewById(R.id.buttonEditCart).performClick();
			filaDe(carrito.findViewById(R.id.basketProductsLayout), "Quattro formaggi").findViewById(R.id.deleteProduct).performClick();
			esperarCalculo(cesta);
			siguiente(cesta);
			// Without the pizza the items come to 1,20 + 2 = 3,20, so 10 − 3,20 = 6,80 is missing.
			assertEquals(app.getString(R.string.NEXTGEN_MIN_ORDER_NOT_REACHED_PARAM, "6,80 €"), ShadowToast.getTextOfLatestToast());
			assertEquals(0, pagina(cesta));

			// Seven bottles of water reach it.
			((EditText) filaDe(carrito.findViewById(R.id.basketProductsLayout), "Water").findViewById(R.id.quantityEditText)).setText("7");
			// The second press of the edit button, after the quantity is typed; the recalculation
			// is awaited only after it.
			carrito.findViewById(R.id.buttonEditCart).performClick();
			esperarCalculo(cesta);
			lineas = String.join("|", textosVisibles(carrito));
			assertTrue(lineas, lineas.contains("7 x |Water (0.5 l)|8,40 €") && !lineas.contains("Quattro") && lineas.contains("Total|11,90 €"));
			siguiente(cesta);
			assertEquals(1, pagina(cesta));
			siguiente(cesta); // delivery, as checked
			assertEquals(2, pagina(cesta));

			// The guest's data: the empty form is refused.
			View datos = paso(cesta, BasketUserFragment.class).getView();
			siguiente(cesta);
			assertEquals(2, pagina(cesta));
			assertTrue(textosVisibles(datos).contains(app.getString(R.string.NEXTGEN_ERROR_FIELD_MANDATORY)));
			escribir(datos, "first_name", "Marta");
			escribir(datos, "last_name", "Ruiz");
			escribir(datos, "email", "marta@example.com");
			escribir(datos, "mobile_number", "611222333");
			escribir(datos, "address_line1", "Calle de Toledo 5");
			// The post code, optional, is left empty.
			datos.findViewById(R.id.checkBoxTermsAndConditions).performClick();

			// Salamanca is outside the restaurant's area; Chamberí is inside (2,50 € delivery).
			filaDe(datos.findViewById(R.id.areaFrame).findViewById(R.id.rootView), "Centro").performClick();
			shadowOf(getMainLooper()).idle();
			Fragment formulario = paso(cesta, BasketUserFragment.class).getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
			// The picker is a fragment tagged "countryPicker" in the form's child manager. Its
			// closing is awaited below by the same tag.
			View picker = formulario.getChildFragmentManager().findFragmentByTag("countryPicker").getView();
			tocarFila(listaCon(picker, "Salamanca"), "Salamanca");
			// A refused area leaves the picker open for another choice.
			esperar(() -> app.getString(R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION).equals(ShadowToast.getTextOfLatestToast()));
			tocarFila(listaCon(picker, "Chamberí"), "Chamberí");
			esperar(() -> formulario.getChildFragmentManager().findFragmentByTag("countryPicker") == null);
			esperarCalculo(cesta);
			assertEquals(Arrays.asList("Madrid", "Chamberí"), textosVisibles(datos.findViewById(R.id.areaFrame)));

			// The guest account is made with the address; then the payment: cash, the first type.
			siguiente(cesta);
			esperar(() -> pagina(cesta) == 3);
			assertEquals(app.getString(R.string.NEXTGEN_BUY), boton(cesta));
			siguiente(cesta);
			CheckoutResponse pedido = ordenAbierta(r);
			// 10,40 of items plus 2,50 delivery to Chamberí.
			assertEquals(12.90, pedido.totalValue, 0.001);
		}
	}

	@Test
	public void theAppVoucherOfTheHomeScreenIsPickedAtCheckoutAfterAnExpiredCode() throws Exception {
		elegirArea("es", 1, 101);
		entrar("ana@example.com", "secreto1");
		try (ActivityController<HomeActivity> h = inicio()) {
			// The push voucher for this device pops up on the home screen.
			esperar(() -> h.get().getSupportFragmentManager().findFragmentByTag("new_voucher") != null);
			Fragment aviso = h.get().getSupportFragmentManager().findFragmentByTag("new_voucher");
			assertTrue(aviso instanceof NewVoucherDialogFragment);
			assertEquals(Arrays.asList("APP10", "10% off your next order in the app"), textosVisibles(aviso.getView()));
			aviso.getView().findViewById(R.id.close).performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals(null, h.get().getSupportFragmentManager().findFragmentByTag("new_voucher"));

			try (ActivityController<RestaurantActivity> c = napoliConPizza(h.get())) {
				RestaurantActivity r = c.get();
				NewBasketFragment cesta = hastaElPago(r);
				PaymentSelectionFragment pago = paso(cesta, PaymentSelectionFragment.class);
				FoodPandaEditText codigo = (FoodPandaEditText) pago.getView().findViewById(R.id.editTextVoucherCode);

				// An expired code: the server refuses it, and the order can't go with it typed in.
				codigo.requestFocus();
				codigo.setText("CADUCADO");
				codigo.clearFocus();
				esperarCalculo(cesta);
				assertTrue(textosVisibles(pago.getView()).contains("The voucher CADUCADO has expired"));
				siguiente(cesta);
				assertEquals(app.getString(R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT), ShadowToast.getTextOfLatestToast());

				// The list of vouchers holds the one of the popup; picking it applies it.
				pago.getView().findViewById(R.id.buttonVouchers).performClick();
				shadowOf(getMainLooper()).idle();
				// The first child fragment of the payment step is taken as the voucher list.
				Fragment vales = pago.getChildFragmentManager().getFragments().get(0);
				View lista = vales.getView().findViewById(R.id.voucherLayout);
				// PIZZA20 appearing shows the list has loaded before APP10 is picked.
				esperar(() -> textosVisibles(lista).contains("PIZZA20"));
				filaDe(lista, "APP10").performClick();
				esperarCalculo(cesta);
				assertEquals("APP10", codigo.getText().toString());
				// 10% off the 10,50 pizza is 1,05, which leaves 9,45; adding 1,50 delivery gives
				// 10,95.
				assertTrue(String.join("|", textosVisibles(paso(cesta, ShoppingCartDataFragment.class).getView())).contains("Total|10,95 €"));
				siguiente(cesta);
				CheckoutResponse pedido = ordenAbierta(r);
				assertEquals(10.95, pedido.totalValue, 0.001);
			}
		}
	}

	@Test
	public void aNewCardRefusedThenPaidAndSavedThenTheOneSavedCardWith3DSecureThenAChoiceOfTwoSavedCards() throws Exception {
		elegirArea("es", 1, 101);
		entrar("ana@example.com", "secreto1");
		try (ActivityController<HomeActivity> h = inicio()) {
			try (ActivityController<RestaurantActivity> c = napoliConPizza(h.get())) {
				RestaurantActivity r = c.get();
				NewBasketFragment cesta = hastaElPago(r);
				pagarConTarjeta(cesta);

				// No saved card yet: the new card form. The bank refuses it (payments are not
				// accepted yet), the order waits unpaid and the customer is back on the payment step.
				String rechazado;
				try (ActivityController<CardPaymentActivity> p = pagoConTarjeta(r)) {
					// The refused order's code is kept so its server state can be checked once the
					// screen is gone.
					rechazado = p.get().getIntent().getStringExtra(CardPaymentActivity.EXTRA_ORDER);
					// The 10,50 pizza plus 1,50 delivery.
					assertTrue(textosVisibles(p.get().getWindow().getDecorView()).contains("You are paying 12 €"));

					// The expiry left at "MM" and "YYYY": the form asks for it and nothing is paid.
					View f = pantallaDePago(p.get()).getView();
					((EditText) f.findViewById(R.id.creditCardNumberInput)).setText("4111 1111 1111 1111");
					((EditText) f.findViewById(R.id.creditCardCVCInput)).setText("737");
					((EditText) f.findViewById(R.id.creditCardHolderInput)).setText("Ana García");
					f.findViewById(R.id.saveCreditCardAndPayButton).performClick();
					shadowOf(getMainLooper()).idle();
					assertEquals(app.getString(R.string.NEXTGEN_ERROR_FIELD_MANDATORY), ShadowToast.getTextOfLatestToast());
					assertFalse(p.get().isFinishing());
					nuevaTarjeta(p.get());
					assertEquals(CardPaymentActivity.RESULT_PAYMENT_FAILED, devolver(r, p.get()));
				}
				assertEquals(app.getString(R.string.NEXTGEN_PAYMENT_FAILED), ShadowToast.getTextOfLatestToast());
				assertEquals(3, pagina(cesta));
				assertEquals(4, servidor.estadoPedido(rechazado));

				// Accepted now: the card pays the new order, which goes on to the restaurant.
				servidor.aceptarPagos(true);
				// Pressed again on the payment step, which places a new order to pay.
				siguiente(cesta);
				try (ActivityController<CardPaymentActivity> p = pagoConTarjeta(r)) {
					nuevaTarjeta(p.get());
					assertEquals(Activity.RESULT_OK, devolver(r, p.get()));
				}
				assertEquals(2, servidor.estadoPedido(ordenAbierta(r).orderCode));
			}

			// The next order: the one saved card, its security code, and the bank's 3-D Secure page.
			servidor.pedir3DSecure(true);
			try (ActivityController<RestaurantActivity> c = napoliConPizza(h.get())) {
				RestaurantActivity r = c.get();
				pagarConTarjeta(hastaElPago(r));
				try (ActivityController<CardPaymentActivity> p = pagoConTarjeta(r)) {
					assertTrue(pantallaDePago(p.get()) instanceof SavedCreditCardPay);
					View tarjeta = pantallaDePago(p.get()).getView();
					assertEquals(Arrays.asList("You are paying 12 €", "Visa", "**** **** **** 1111", "Ana García"), textosVisibles(tarjeta).subList(0, 4));
					((EditText) tarjeta.findViewById(R.id.creditCardCVCInput)).setText("737");
					tarjeta.findViewById(R.id.saveCreditCardAndPayButton).performClick();
					esperar(() -> pantallaDePago(p.get()) instanceof SecureFragment);

					// The web view runs no pages here: the test follows the bank's forms itself and
					// hands the web view the address it ends on.
					WebView web = (WebView) p.get().findViewById(R.id.webView);
					// The 3-D Secure page reaches the web view as loaded data. Its form's action
					// is fetched directly to get the bank's page.
					String banco = descargar(accion(shadowOf(web).getLastLoadData().data));
					assertTrue(banco, banco.contains("Card check"));
					// Passing the bank form's target to onPageStarted stands in for the
					// navigation; the payment screen then finishes.
					shadowOf(web).getWebViewClient().onPageStarted(web, accion(banco), null);
					assertEquals(Activity.RESULT_OK, devolver(r, p.get()));
				}
				assertEquals(2, servidor.estadoPedido(ordenAbierta(r).orderCode));
			}

			// A second saved card (set on the server: with one saved card the app shows no new card
			// form): the list of both, the newest chosen; the customer picks the Visa and pays.
			servidor.pedir3DSecure(false);
			servidor.guardarTarjeta("es", "ana@example.com", "5555 5555 5555 4444", "Ana García");
			try (ActivityController<RestaurantActivity> c = napoliConPizza(h.get())) {
				RestaurantActivity r = c.get();
				pagarConTarjeta(hastaElPago(r));
				try (ActivityController<CardPaymentActivity> p = pagoConTarjeta(r)) {
					assertTrue(pantallaDePago(p.get()) instanceof SavedCreditCardsFragment);
					ViewGroup tarjetas = (ViewGroup) p.get().findViewById(R.id.cardsList);
					assertEquals(2, tarjetas.getChildCount());
					// The newest card, the one just added on the server, starts checked.
					assertTrue(((Checkable) filaDe(tarjetas, "**** **** **** 4444")).isChecked());
					View visa = filaDe(tarjetas, "**** **** **** 1111");
					visa.findViewById(R.id.cardCheckBox).performClick();
					// Checking one card unchecks the other.
					assertTrue(((Checkable) visa).isChecked() && !((Checkable) filaDe(tarjetas, "**** **** **** 4444")).isChecked());
					((EditText) visa.findViewById(R.id.creditCardCVCInput)).setText("737");
					p.get().findViewById(R.id.payButton).performClick();
					assertEquals(Activity.RESULT_OK, devolver(r, p.get()));
				}
				assertEquals(2, servidor.estadoPedido(ordenAbierta(r).orderCode));
			}
		}
	}

	// ------------------------------------------------------------------ the way there

	/** The home screen on the restaurant list of the chosen area. */
	private ActivityController<HomeActivity> inicio() throws InterruptedException {
		// Returns once the restaurant list shows; the caller closes the controller.
		ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup();
		esperar(() -> vista(h.get(), "Pizzería Napoli") != null);
		return h;
	}

	/** Taps the restaurant in the list: its screen opens on the categories of its one menu. */
	private static ActivityController<RestaurantActivity> abrirNapoli(HomeActivity home) throws InterruptedException {
		View napoli = vista(home, "Pizzería Napoli");
		// Climbs to the RecyclerView's direct child, the row that takes the click.
		while (!(napoli.getParent() instanceof RecyclerView)) {
			napoli = (View) napoli.getParent();
		}
		napoli.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RestaurantActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<RestaurantActivity> c = Robolectric.buildActivity(RestaurantActivity.class, intent).setup();
		// Waits until the menu's categories are listed.
		esperar(() -> contenido(c.get()) instanceof RestaurantMenuCategoriesFragment && lista(c.get()).getChildCount() > 0);
		return c;
	}

	/** The restaurant with one Quattro formaggi (10,50 €) in the cart. */
	private static ActivityController<RestaurantActivity> napoliConPizza(HomeActivity home) throws InterruptedException {
		ActivityController<RestaurantActivity> c = abrirNapoli(home);
		tocarFila(lista(c.get()), "Pizzas");
		esperarProductos(c.get());
		anadir(c.get(), "Quattro formaggi");
		return c;
	}

	private static void esperarProductos(RestaurantActivity r) throws InterruptedException {
		esperar(() -> contenido(r) instanceof RestaurantProductsFragment && lista(r).getChildCount() > 0);
	}

	/** The quick add button of a product row. */
	private static void anadir(RestaurantActivity r, String producto) {
		filaDe(lista(r), producto).findViewById(R.id.rightView).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** From the green button to the payment step: the cart, delivery, the customer's address. */
	private static NewBasketFragment hastaElPago(RestaurantActivity r) throws InterruptedException {
		NewBasketFragment cesta = abrirCesta(r);
		siguiente(cesta);
		siguiente(cesta);
		View datos = paso(cesta, BasketUserFragment.class).getView();
		// The saved address appearing shows the customer's data has loaded before moving on.
		esperar(() -> String.join("|", textosVisibles(datos)).contains("Calle Mayor 10"));
		siguiente(cesta);
		// Page 3 is the payment step.
		esperar(() -> pagina(cesta) == 3);
		return cesta;
	}

	/** The green button: the basket opens and has the cart priced. */
	private static NewBasketFragment abrirCesta(RestaurantActivity r) throws InterruptedException {
		assertEquals(View.VISIBLE, r.findViewById(R.id.greenButton).getVisibility());
		r.findViewById(R.id.greenButton).performClick();
		esperar(() -> contenido(r) instanceof NewBasketFragment);
		NewBasketFragment cesta = (NewBasketFragment) contenido(r);
		esperarCalculo(cesta);
		return cesta;
	}

	/** Until the basket has the server's newest price calculation. */
	private static void esperarCalculo(NewBasketFragment cesta) throws InterruptedException {
		shadowOf(getMainLooper()).idle();
		// A price error ends the wait as well as a response, so a refused voucher doesn't hang.
		// The loading count must also be back at 0.
		esperar(() -> (cesta.getLatestBasketResponse() != null || cesta.getLatestBasketError() != null) && cesta.getLoadingCount() == 0);
	}

	private static void siguiente(NewBasketFragment cesta) throws InterruptedException {
		cesta.getView().findViewById(R.id.nextButton).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Card as the way to pay, then the button to order and pay. */
	private void pagarConTarjeta(NewBasketFragment cesta) throws InterruptedException {
		View pago = paso(cesta, PaymentSelectionFragment.class).getView();
		filaDe(pago.findViewById(R.id.paymentList), "Card").performClick();
		shadowOf(getMainLooper()).idle();
		// Choosing card changes the button to the online payment label.
		assertEquals(app.getString(R.string.NEXTGEN_BUY_ONLINE_PAYMENT), boton(cesta));
		siguiente(cesta);
	}

	private static Fragment pantallaDePago(CardPaymentActivity p) {
		return p.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** The order is placed and the card payment screen opens for it. */
	private static ActivityController<CardPaymentActivity> pagoConTarjeta(RestaurantActivity r) throws InterruptedException {
		// Every start is listed, the restaurant screen this test opened too, so the wait is for the
		// card payment screen itself.
		esperar(() -> shadowOf(r).peekNextStartedActivityForResult() != null && CardPaymentActivity.class.getName()
				.equals(shadowOf(r).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		// Only peeked at; devolver takes this request when the screen closes.
		Intent intent = shadowOf(r).peekNextStartedActivityForResult().intent;
		ActivityController<CardPaymentActivity> p = Robolectric.buildActivity(CardPaymentActivity.class, intent).setup();
		esperar(() -> pantallaDePago(p.get()) != null);
		return p;
	}

	/** When the card payment screen closes, its result goes back to the basket that started it. */
	private static int devolver(RestaurantActivity r, CardPaymentActivity p) throws InterruptedException {
		esperar(p::isFinishing);
		IntentForResult pedido = shadowOf(r).getNextStartedActivityForResult();
		shadowOf(r).receiveResult(pedido.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shadowOf(getMainLooper()).idle();
		// The closed screen's result code, for the caller to compare.
		return shadowOf(p).getResultCode();
	}

	/** A new card, to be saved for next time. */
	private static void nuevaTarjeta(CardPaymentActivity p) {
		View f = pantallaDePago(p).getView();
		((EditText) f.findViewById(R.id.creditCardNumberInput)).setText("4111 1111 1111 1111");
		((Spinner) f.findViewById(R.id.expiryMonth)).setSelection(12);
		((Spinner) f.findViewById(R.id.expiryYear)).setSelection(3);
		((EditText) f.findViewById(R.id.creditCardCVCInput)).setText("737");
		((EditText) f.findViewById(R.id.creditCardHolderInput)).setText("Ana García");
		// A click toggles the box, so the card is saved only through this one click.
		f.findViewById(R.id.saveCreditCardCheckbox).performClick();
		f.findViewById(R.id.saveCreditCardAndPayButton).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** The address a page's form goes to. */
	private static String accion(String html) {
		// Takes the first action attribute and turns &amp; back into &: "pay?a=1&amp;b=2" gives
		// "pay?a=1&b=2".
		Matcher m = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	private static String descargar(String url) throws IOException {
		// Opens a real connection to the address; the body is read whole as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The placed order opens its status screen, and the restaurant screen closes. */
	private static CheckoutResponse ordenAbierta(RestaurantActivity r) throws InterruptedException {
		esperar(() -> shadowOf(r).peekNextStartedActivity() != null);
		// Takes the intent, so a second call needs a new order.
		Intent estado = shadowOf(r).getNextStartedActivity();
		assertEquals(FragmentHostActivity.class.getName(), estado.getComponent().getClassName());
		assertTrue(r.isFinishing());
		// The status screen is built, and closed again, only to check its fragment. The response
		// comes from the intent's extra.
		try (ActivityController<FragmentHostActivity> o = Robolectric.buildActivity(FragmentHostActivity.class, estado).setup()) {
			assertTrue(o.get().getSupportFragmentManager().getFragments().get(0) instanceof OrderStatusFragment);
		}
		return estado.getParcelableExtra(OrderStatusFragment.BUNDLE_CHECKOUT_RESPONSE);
	}

	private static String boton(NewBasketFragment cesta) {
		return ((TextView) cesta.getView().findViewById(R.id.nextButton)).getText().toString();
	}

	private static int pagina(NewBasketFragment cesta) {
		return ((ViewPager) cesta.getView().findViewById(R.id.viewPager)).getCurrentItem();
	}

	/**
	 * The first child fragment of the given class; the basket's steps are its child fragments.
	 */
	private static <T extends Fragment> T paso(NewBasketFragment cesta, Class<T> clase) {
		for (Fragment f : cesta.getChildFragmentManager().getFragments()) {
			if (clase.isInstance(f)) {
				return clase.cast(f);
			}
		}
		throw new AssertionError("no step " + clase.getSimpleName());
	}

	/**
	 * Fields are found by a tag equal to their field name.
	 */
	private static void escribir(View vista, String campo, String texto) {
		((EditText) vista.findViewWithTag(campo)).setText(texto);
	}

	// ------------------------------------------------------------------ views

	private static Fragment contenido(RestaurantActivity r) {
		return r.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
	}

	private static ListView lista(RestaurantActivity r) {
		Fragment f = contenido(r);
		// Null while the fragment or its view isn't there yet, so waits can poll it early.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
	}

	/** Taps the row of a list that shows the text. */
	private static void tocarFila(ListView lista, String texto) {
		View fila = filaDe(lista, texto);
		// The adapter position, which performItemClick needs.
		int pos = lista.getPositionForView(fila);
		lista.performItemClick(fila, pos, lista.getItemIdAtPosition(pos));
		shadowOf(getMainLooper()).idle();
	}

	/** The child of a group that shows the text. */
	private static View filaDe(View grupo, String texto) {
		// Two passes. First, a child with one text exactly equal to the one sought wins. Only then
		// does a child whose joined texts contain it win, as "Water" does in "7 x |Water (0.5
		// l)|8,40 €".
		ViewGroup g = (ViewGroup) grupo;
		for (int i = 0; i < g.getChildCount(); i++) {
			if (textosVisibles(g.getChildAt(i)).contains(texto)) {
				return g.getChildAt(i);
			}
		}
		for (int i = 0; i < g.getChildCount(); i++) {
			if (String.join("|", textosVisibles(g.getChildAt(i))).contains(texto)) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + texto + " in " + textosVisibles(grupo));
	}

	private static ListView listaCon(View v, String texto) {
		// The first ListView, depth first, with a shown text exactly equal to the one sought.
		if (v instanceof ListView && textosVisibles(v).contains(texto)) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listaCon(((ViewGroup) v).getChildAt(i), texto);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The shown text view with exactly this text, anywhere on the screen. */
	private static View vista(android.app.Activity a, String texto) {
		// Idles first so posted layout work has run.
		shadowOf(getMainLooper()).idle();
		return vista(a.getWindow().getDecorView(), texto);
	}

	private static View vista(View v, String texto) {
		// Views that are not VISIBLE are skipped together with their subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = vista(((ViewGroup) v).getChildAt(i), texto);
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** The texts of the shown views, in order. */
	private static List<String> textosVisibles(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// EditTexts and buttons are TextViews too, so typed text and button labels are included. A
		// TextView's children are not searched.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(textosVisibles(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
