/*
 * Drives the order screens end to end under Robolectric against the test server of the base class.
 * Orders are placed without the checkout screens: encargar posts the checkout's order JSON through
 * the Encargo request and returns the server's answer, which then feeds the status screen, the
 * last-order popup or the history. The screens are built with ActivityController, driven by
 * clicks, touch events and drawer navigation, and the main looper is idled or advanced by fixed
 * spans so that polls and animations run. Every test but the one without an area starts with
 * enCentro, which stores the area in zona; restaurante and encargar both read zona, so enCentro
 * must come first.
 */
package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.custom.views.checkout.CurrentStatusView;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.address.AddressSearchFragment;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.restaurant.AddReviewDialogFragment;
import com.global.foodpanda.android.fragments.restaurant.ProductDetailsFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantProductsFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantRatingPopup;
import com.global.foodpanda.android.fragments.restaurant.RestaurantsListFragment;
import com.global.foodpanda.android.fragments.user.DealsFragment;
import com.global.foodpanda.android.fragments.user.reorder.ReorderChildFragment;
import com.global.foodpanda.android.fragments.user.reorder.ReorderCreateAccountFragment;
import com.global.foodpanda.android.fragments.user.reorder.ReorderMainFragment;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.CreateGuestAccount;
import com.global.foodpanda.android.net.requests.GetReviewsRequest;
import com.global.foodpanda.android.net.requests.GetVendorRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.global.foodpanda.android.utils.serverUtils.Network;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Orders after the checkout: tracking one and rating it (the order status screen, the last-order
 * popup), the order history with its reorder, and the deals of the area.
 */
public class OrdersTest extends ConServidorGlobal {

	/**
	 * Set by enCentro and null until then; restaurante passes it to the vendor request and
	 * encargar serializes it with toJson(), so neither may run before enCentro.
	 */
	private Area zona;

	// ------------------------------------------------------------------ tracking and rating

	@Test
	public void anOrderIsTrackedStepByStepAndRatedOnceDelivered() throws Exception {
		enCentro();
		entrar("ana@example.com", "secreto1");
		Vendor napoli = restaurante(1);
		// Arguments after the guest: restaurant 1, address 4001, then pairs of variation id and
		// quantity, so this places one line of variation 11121, quantity 1, as the logged-in
		// customer.
		CheckoutResponse pedido = encargar(null, 1, 4001, 11121, 1);

		// The intent is the one the checkout builds, with the new-order flag and the checkout
		// response, so the screen opens in its just-ordered state with the thank-you view; setup
		// runs create, start and resume.
		try (ActivityController<FragmentHostActivity> c = Robolectric.buildActivity(FragmentHostActivity.class,
				estadoDelPedidoNuevo(pedido, napoli)).setup()) {
			FragmentHostActivity a = c.get();
			// mensaje returns null while the status text is hidden, so the literal goes first in
			// equals to avoid a null dereference while the first poll is pending.
			esperar(() -> "Sending your order to the restaurant".equals(mensaje(a)));
			assertEquals(View.VISIBLE, a.findViewById(R.id.thankYouView).getVisibility());
			a.findViewById(R.id.buttonClose).performClick();
			assertEquals(View.GONE, a.findViewById(R.id.thankYouView).getVisibility());
			// pasoActivo maps the lit step to 0, 1 or 2, which this compares with the status
			// view's constants; a fresh order lights the in-process step.
			assertEquals(CurrentStatusView.STATUS_IN_PROCESS, pasoActivo(a));
			assertEquals(View.VISIBLE, a.findViewById(R.id.timeLeftView).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.orderFinishedView).getVisibility());
			assertTrue(textos(a.findViewById(R.id.orderProductsView)).contains("Quattro formaggi"));
			// startsWith lets the address view carry more text after the street line.
			assertTrue(texto(a.getWindow().getDecorView(), R.id.deliveryAddress).startsWith("Calle Mayor 10"));

			// The restaurant accepts, the rider leaves, the order arrives: the screen follows on its own.
			servidor.avanzarPedido(pedido.orderCode);
			// Left while that poll is on its way: its answer is shown, and the next poll waits for
			// the screen to be back.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
			// The poll started by the 30 s advance is still in flight when the screen pauses; the
			// next line checks that its answer is still shown although the screen is paused.
			c.pause();
			esperar(() -> "The restaurant accepted your order".equals(mensaje(a)));
			assertEquals(CurrentStatusView.STATUS_PREPARING, pasoActivo(a));
			servidor.avanzarPedido(pedido.orderCode);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
			// Real time passes and the looper runs, so any poll that ran while paused would have
			// had time to answer; the unchanged message below shows no new poll ran.
			Thread.sleep(1000);
			shadowOf(getMainLooper()).idle();
			assertEquals("The restaurant accepted your order", mensaje(a));
			// Resuming brings the next status without another 30 s advance, which the wait below
			// depends on.
			c.resume();
			esperar(() -> "Your order is on its way".equals(mensaje(a)));
			// The on-its-way status still lights the preparing step, not a fourth one.
			assertEquals(CurrentStatusView.STATUS_PREPARING, pasoActivo(a));
			servidor.avanzarPedido(pedido.orderCode);
			// Third advance: the order is delivered, which ends the countdown and shows the rating
			// view.
			siguienteConsulta(a, "Order delivered");
			assertEquals(CurrentStatusView.STATUS_DELIVERED, pasoActivo(a));
			assertEquals(View.GONE, a.findViewById(R.id.timeLeftView).getVisibility());

			// Delivered: four of the five stars open the review form, which sends the review.
			View valorar = a.findViewById(R.id.orderFinishedView);
			assertEquals(View.VISIBLE, valorar.getVisibility());
			ViewGroup estrellas = (ViewGroup) valorar.findViewById(R.id.starsLayout);
			assertEquals(5, estrellas.getChildCount());
			// Children are zero-based, so child 3 is the fourth star; the tap is a real down and
			// up touch pair, and the form below must open with rating 4.
			tocar(estrellas.getChildAt(3));
			Fragment pantalla = a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
			// The review form is a child fragment of the hosted fragment, found under the tag
			// "add_review", not in the activity's own manager.
			AddReviewDialogFragment resena = (AddReviewDialogFragment) pantalla.getChildFragmentManager().findFragmentByTag("add_review");
			assertNotNull(resena);
			View formulario = resena.getView();
			// A delta of 0 demands exactly four stars.
			assertEquals(4f, ((RatingBar) formulario.findViewById(R.id.ratingBar)).getRating(), 0f);
			((TextView) formulario.findViewById(R.id.editTextTitle)).setText("Muy buena");
			((TextView) formulario.findViewById(R.id.editTextComment)).setText("Llegó caliente y a tiempo.");
			formulario.findViewById(R.id.buttonOk).performClick();
			// Sending the review replaces the stars with the rate message and removes the form,
			// which the next two checks confirm.
			esperar(() -> valorar.findViewById(R.id.rateMessage).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, estrellas.getVisibility());
			assertFalse(resena.isAdded());

			// Reads the reviews of restaurant 1 back from the server; the check holds only if the
			// review just sent is the first entry returned.
			Review nueva = ultimaResena(1);
			assertEquals("Llegó caliente y a tiempo.", nueva.comment);
			assertEquals(4, nueva.rating);
		}
	}

	@Test
	public void aDeclinedOrderEndsWithoutAskingForARating() throws Exception {
		enCentro();
		entrar("ana@example.com", "secreto1");
		CheckoutResponse pedido = encargar(null, 1, 4001, 11121, 1);
		// Declined before the screen opens, so the very first poll already brings the declined
		// status.
		servidor.rechazarPedido(pedido.orderCode);

		try (ActivityController<FragmentHostActivity> c = Robolectric.buildActivity(FragmentHostActivity.class,
				estadoDelPedidoNuevo(pedido, restaurante(1))).setup()) {
			FragmentHostActivity a = c.get();
			esperar(() -> "The restaurant cannot take your order".equals(mensaje(a)));
			// -1 means no step of the status view is enabled.
			assertEquals(-1, pasoActivo(a));
			assertEquals(View.GONE, a.findViewById(R.id.timeLeftView).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.orderFinishedView).getVisibility());
		}
	}

	@Test
	public void theRestaurantsPageAsksAboutTheLastOrderAndSendsItsRating() throws Exception {
		enCentro();
		entrar("ana@example.com", "secreto1");
		Vendor napoli = restaurante(1);
		CheckoutResponse pedido = encargar(null, 1, 4001, 11121, 1);
		// Three advances take the order through accepted, on its way and delivered, as in the
		// tracking test.
		for (int i = 0; i < 3; i++) {
			servidor.avanzarPedido(pedido.orderCode);
		}
		// What the checkout keeps of the order, placed seven hours ago (the popup waits six).
		ConfigurationStore.setLastOrder(new LastOrder(pedido.orderCode, napoli.name, napoli.logo, napoli.id,
				System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7)));

		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			// Lets the home screen load the restaurants page and add the popup as its child
			// fragment.
			shadowOf(getMainLooper()).idle();
			Fragment pagina = paginaMostrada(home);
			assertTrue(pagina instanceof RestaurantsListFragment);
			// The popup is searched among the page's child fragments by class; buscar returns null
			// if it is missing, which the next check catches.
			RestaurantRatingPopup popup = buscar(pagina.getChildFragmentManager().getFragments(), RestaurantRatingPopup.class);
			assertNotNull(popup);
			View vista = popup.getView();
			assertTrue(((TextView) vista.findViewById(R.id.textViewVendorSubTitle)).getText().toString().contains("Pizzería Napoli"));
			assertEquals(View.GONE, vista.findViewById(R.id.commentView).getVisibility());

			// Five stars; the comment form slides in.
			((RatingBar) vista.findViewById(R.id.ratingBar)).setRating(5);
			// Half a second of looper time lets the comment form slide in before its visibility is
			// checked.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(View.VISIBLE, vista.findViewById(R.id.commentView).getVisibility());
			((TextView) vista.findViewById(R.id.editTextComment)).setText("La mejor margarita.");
			vista.findViewById(R.id.buttonSend).performClick();
			// Removal of the popup marks the send as done; the stored last order is then cleared,
			// so the popup will not ask about it again.
			esperar(() -> !popup.isAdded());
			assertNull(ConfigurationStore.getLastOrder());

			Review nueva = ultimaResena(1);
			assertEquals("La mejor margarita.", nueva.comment);
			assertEquals(5, nueva.rating);
		}
	}

	// ------------------------------------------------------------------ history and reorder

	@Test
	public void theHistoryListsTheOrdersAndAReorderRefillsTheBasket() throws Exception {
		enCentro();
		entrar("ana@example.com", "secreto1");
		// Two lines at Napoli, variation 11121 once and variation 11211 twice, then one order at
		// Sushi Kobe; the reorder below must bring both Napoli lines back.
		encargar(null, 1, 4001, 11121, 1, 11211, 2);
		encargar(null, 2, 4001, 21121, 1, 21211, 1);

		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			abrirDelMenu(home, app.getString(R.string.NEXTGEN_ORDER_HISTORY));
			assertTrue(paginaMostrada(home) instanceof ReorderMainFragment);
			ReorderChildFragment historial = (ReorderChildFragment) paginaMostrada(home).getChildFragmentManager()
					.findFragmentById(R.id.childFragmentReorder);
			assertNotNull(historial);
			ListView lista = (ListView) historial.getView().findViewById(R.id.orderedItemsListView);
			esperar(() -> lista.getChildCount() == 2);
			// The later order, Sushi Kobe, is listed first, above Napoli.
			assertEquals(Arrays.asList("Sushi Kobe", "Pizzería Napoli"), textos(lista, R.id.vendorNameTextView));

			// The Napoli order opens its status screen, which offers to order it again.
			lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
			Intent estado = shadowOf(home).getNextStartedActivity();
			assertEquals(OrderStatusFragment.class.getName(), estado.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
			try (ActivityController<FragmentHostActivity> s = Robolectric.buildActivity(FragmentHostActivity.class, estado).setup()) {
				FragmentHostActivity a = s.get();
				esperar(() -> a.findViewById(R.id.buttonReorder).getVisibility() == View.VISIBLE);
				a.findViewById(R.id.buttonReorder).performClick();
				Intent otraVez = shadowOf(a).getNextStartedActivity();
				assertEquals(RestaurantActivity.class.getName(), otraVez.getComponent().getClassName());
				// The reorder carries the order's details as a parcel, whose vendor must be Napoli
				// with id 1.
				OrderStatusDetailsResponse detalles = otraVez.getParcelableExtra(RestaurantActivity.INTENT_EXTRA_REORDER);
				assertEquals(1, detalles.getVendor().id);

				try (ActivityController<RestaurantActivity> r = Robolectric.buildActivity(RestaurantActivity.class, otraVez).setup()) {
					// The cart is a singleton filled after the restaurant screen loads, so the
					// wait guards each step against null before counting two lines.
					esperar(() -> ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getShoppingCartProducts() != null
							&& ShoppingCart.getInstance().getShoppingCartProducts().size() == 2);
					assertEquals(1, ShoppingCart.getInstance().getCurrentVendor().id);
					List<String> lineas = new ArrayList<>();
					for (LocalShoppingCartProduct p : ShoppingCart.getInstance().getShoppingCartProducts()) {
						lineas.add(p.getQuantity() + " " + p.getProduct().getTitle());
					}
					// Each line reads as quantity then title, in the order the lines were placed:
					// one Quattro formaggi (11121) and two Water (11211).
					assertEquals(Arrays.asList("1 Quattro formaggi", "2 Water"), lineas);
					// A refilled cart opens the basket straight away, under the tag
					// "NewBasketFragment".
					assertNotNull(r.get().getSupportFragmentManager().findFragmentByTag("NewBasketFragment"));
				}
			}
		}
	}

	@Test
	public void aGuestSeesTheLatestOrderBesideTheOfferOfAnAccount() throws Exception {
		enCentro();
		// The guest checkout: the guest's data and address, the guest token, the order.
		JSONObject invitado = new JSONObject()
				.put("customer", new JSONObject().put("first_name", "Eva").put("last_name", "Gil").put("email", "eva@example.com")
						.put("mobile_country_code", "+34").put("mobile_number", "611222333"))
				.put("customer_address", new JSONObject().put("city_id", 1).put("area_id", 101).put("address_line1", "Calle del Prado 3"));
		Resultado<GuestUser> alta = new Resultado<>();
		// pedir sends the request and returns what its result holder receives: the new guest with
		// user and address data and an access token.
		GuestUser eva = pedir(new CreateGuestAccount(invitado, null, alta), alta);
		// The guest token goes into the OAuth data so the guest order call below is sent as this
		// guest.
		Network.getOAuthData().setToken(eva.getAccessToken());
		// The guest's address id comes back as a string in the address map, so it is parsed for
		// the order's address field.
		CheckoutResponse pedido = encargar(eva, 1, Integer.parseInt(eva.getAddress().get("id")), 11121, 1);
		// Stores the order for the current country code, which is what the history page of a guest
		// shows as the latest order.
		SharedPreferencesData.saveOrderCheckout(pedido, SharedPreferencesData.getCountryCode());

		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			abrirDelMenu(home, app.getString(R.string.NEXTGEN_ORDER_HISTORY));
			Fragment hijo = paginaMostrada(home).getChildFragmentManager().findFragmentById(R.id.childFragmentReorder);
			// Without a logged-in customer, the history's child is the create-account page, not
			// the order list.
			assertTrue(hijo instanceof ReorderCreateAccountFragment);
			View fila = hijo.getView().findViewById(R.id.orderStatusView);
			esperar(() -> fila.getVisibility() == View.VISIBLE);
			assertEquals("Pizzería Napoli", ((TextView) fila.findViewById(R.id.vendorNameTextView)).getText().toString());
			assertEquals(View.VISIBLE, hijo.getView().findViewById(R.id.createAccountViewLayout).getVisibility());

			fila.performClick();
			Intent estado = shadowOf(home).getNextStartedActivity();
			assertEquals(OrderStatusFragment.class.getName(), estado.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
			// The row opens the status screen for exactly the order stored above.
			assertEquals(pedido.orderCode, estado.getStringExtra(OrderStatusFragment.BUNDLE_ORDER_CODE));
		}
	}

	@Test
	public void aCustomerWithoutOrdersIsSentToTheRestaurants() throws Exception {
		enCentro();
		// A customer whose history holds no orders, so the page shows its empty view.
		entrar("luis@example.com", "secreto2");
		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			abrirDelMenu(home, app.getString(R.string.NEXTGEN_ORDER_HISTORY));
			Fragment historial = paginaMostrada(home).getChildFragmentManager().findFragmentById(R.id.childFragmentReorder);
			View vacio = historial.getView().findViewById(R.id.emptyListView);
			esperar(() -> vacio.getVisibility() == View.VISIBLE);
			assertEquals(app.getString(R.string.NEXTGEN_NO_ORDERS_YET), texto(vacio, R.id.titleTextView));
			// The empty view's button swaps the home page to the restaurants list.
			vacio.findViewById(R.id.findNearbyButton).performClick();
			shadowOf(getMainLooper()).idle();
			assertTrue(paginaMostrada(home) instanceof RestaurantsListFragment);
		}
	}

	// ------------------------------------------------------------------ deals

	@Test
	public void theDealsOfTheAreaOpenTheirRestaurantAtTheCategoryOrTheProduct() throws Exception {
		enCentro();
		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			abrirDelMenu(home, app.getString(R.string.NEXTGEN_DEALS));
			assertTrue(paginaMostrada(home) instanceof DealsFragment);
			ListView lista = (ListView) paginaMostrada(home).getView().findViewById(R.id.listViewDeals);
			esperar(() -> lista.getChildCount() == 2);
			assertEquals(Arrays.asList("10% off pizzas", "15% off the nigiri set"), textos(lista, R.id.textViewTitle));

			// The pizza deal: Napoli, at its pizzas.
			lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
			Intent pizzas = shadowOf(home).getNextStartedActivity();
			// The pizza deal's intent carries 111 under "k"; the restaurant screen must then open
			// Napoli's product list showing Margherita.
			assertEquals(111, pizzas.getIntExtra("k", 0));
			try (ActivityController<RestaurantActivity> r = Robolectric.buildActivity(RestaurantActivity.class, pizzas).setup()) {
				esperar(() -> r.get().getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame) instanceof RestaurantProductsFragment);
				Fragment productos = r.get().getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
				assertEquals(1, r.get().getCurrentVendor().id);
				assertTrue(textos(productos.getView()).contains("Margherita"));
			}

			// The nigiri deal: Sushi Kobe, with the nigiri set open.
			lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
			Intent nigiri = shadowOf(home).getNextStartedActivity();
			assertEquals(2112, nigiri.getIntExtra("p", 0));
			try (ActivityController<RestaurantActivity> r = Robolectric.buildActivity(RestaurantActivity.class, nigiri).setup()) {
				// The product deal makes the restaurant screen start the product details screen by
				// itself, so the wait is for that start.
				esperar(() -> shadowOf(r.get()).peekNextStartedActivity() != null);
				assertEquals(2, r.get().getCurrentVendor().id);
				Intent detalles = shadowOf(r.get()).getNextStartedActivity();
				assertEquals(ProductDetailsFragment.class.getName(), detalles.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
				// The details screen receives the product as a parcel under "product".
				assertEquals("Nigiri set", ((Product) detalles.getParcelableExtra("product")).getTitle());
			}
		}
	}

	@Test
	public void withoutAnAreaTheDealsPageAsksForOne() throws Exception {
		elegirPais("es");
		try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = c.get();
			abrirDelMenu(home, app.getString(R.string.NEXTGEN_DEALS));
			View pagina = paginaMostrada(home).getView();
			// With only a country chosen, the deals list stays hidden and the page shows the
			// missing-area message instead.
			assertEquals(View.GONE, pagina.findViewById(R.id.listViewDeals).getVisibility());
			assertEquals(app.getString(R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED), texto(pagina, R.id.titleTextView));
			pagina.findViewById(R.id.findNearbyButton).performClick();
			shadowOf(getMainLooper()).idle();
			// The page's button leads to the address search, where an area can be chosen.
			assertTrue(paginaMostrada(home) instanceof AddressSearchFragment);
		}
	}

	// ------------------------------------------------------------------ set-up

	private void enCentro() throws InterruptedException {
		elegirArea("es", 1, 101);
		// Keeps the selected area for restaurante and encargar.
		zona = ConfigurationStore.getConfiguration().getSelectedArea();
	}

	private Vendor restaurante(int id) throws InterruptedException {
		Resultado<Vendor> r = new Resultado<>();
		// A vendor request for the stored area; pedir waits for its answer and returns the vendor.
		return pedir(new GetVendorRequest(false, id, zona, null, r), r);
	}

	/**
	 * An order as the checkout's last step sends it (delivery, cash, the chosen address), as the
	 * logged-in customer or as the given guest. Lines: variation id, quantity, ...
	 */
	private CheckoutResponse encargar(GuestUser invitado, int restaurante, int direccion, int... lineas) throws Exception {
		// Lines are read in pairs, variation id then quantity: {11121, 1, 11211, 2} gives two
		// products at i = 0 and i = 2. An odd count throws when lineas[i + 1] runs past the end.
		JSONArray productos = new JSONArray();
		for (int i = 0; i < lineas.length; i += 2) {
			productos.put(new JSONObject().put("vendor_id", restaurante).put("variation_id", lineas[i]).put("quantity", lineas[i + 1]));
		}
		// Delivery, payment type 1 and the given address, with the area serialized from zona.
		JSONObject pedido = new JSONObject().put("location", zona.toJson()).put("expedition_type", ShoppingCart.DELIVERY_TYPE)
				.put("payment_type_id", 1).put("customer_address_id", direccion).put("products", productos);
		// A guest order names its customer by the id in the guest's user map.
		if (invitado != null) {
			pedido.put("customer_id", Integer.parseInt(invitado.getUser().get("id")));
		}
		Resultado<CheckoutResponse> r = new Resultado<>();
		// Customer orders go to the order URL and require a login; guest orders go to the guest
		// order URL with the login flag false.
		return pedir(new Encargo(invitado == null ? APIUrls.getOrderUrl() : APIUrls.getPostGuestOrderUtl(), pedido.toString(),
				invitado == null, r), r);
	}

	/** The order placement call of the checkout: the order JSON, answered with the new order. */
	static class Encargo extends JsonRequest<CheckoutResponse> {
		/**
		 * Kept only so copy can rebuild the same request.
		 */
		private final String url;
		private final String cuerpo;
		private final boolean cliente;

		Encargo(String url, String cuerpo, boolean cliente, VolleyListener<CheckoutResponse> listener) {
			// A POST with the JSON body and no error listener (null); the answer is parsed into a
			// CheckoutResponse through the Gson type token.
			super(Request.Method.POST, url, cuerpo, listener, null, new TypeToken<CheckoutResponse>() {
			}.getType());
			// An order placement must reach the server each time, so Volley may not answer it from
			// its cache.
			setShouldCache(false);
			this.url = url;
			this.cuerpo = cuerpo;
			this.cliente = cliente;
		}

		@Override
		protected JsonRequest<CheckoutResponse> copy() {
			// Returns a new request with the same URL, body, login flag and listener.
			return new Encargo(url, cuerpo, cliente, mVolleyListener);
		}

		@Override
		protected int getLoadingMessageResource() {
			return 0;
		}

		@Override
		protected boolean hasToBeLoggedIn() {
			// True only for customer orders; a guest order is sent without a login.
			return cliente;
		}

		@Override
		protected boolean requireOAuth() {
			// Both kinds need OAuth; the guest's token was set before the guest order is placed.
			return true;
		}
	}

	/** What the checkout opens once the order is placed. */
	private Intent estadoDelPedidoNuevo(CheckoutResponse pedido, Vendor restaurante) {
		// The same extras the checkout adds: the fragment's parameters for this order code and
		// vendor with the new-order flag, plus the checkout response itself.
		return NavigationUtils.goToOrderStatusActivity(app)
				.putExtras(OrderStatusFragment.getParamsForFragment(pedido.orderCode, restaurante, true))
				.putExtra(OrderStatusFragment.BUNDLE_CHECKOUT_RESPONSE, pedido);
	}

	private Review ultimaResena(int restaurante) throws InterruptedException {
		Resultado<ServerAnswer<Review>> r = new Resultado<>();
		// Reads restaurant reviews with the arguments 10 and 0 and takes entry 0 of the data list;
		// the list is untyped, hence the cast below.
		Object primera = pedir(new GetReviewsRequest(restaurante, 10, 0, null, r), r).getDataList().get(0);
		return (Review) primera;
	}

	// ------------------------------------------------------------------ the screens

	private static String mensaje(Activity a) {
		TextView t = (TextView) a.findViewById(R.id.statusMessage);
		// Null while the status text is hidden, so callers can wait for a given message without
		// reading stale text.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/** The step the status view lights up (0 in process, 1 preparing, 2 delivered), -1 for none. */
	private static int pasoActivo(Activity a) {
		ViewGroup pasos = (ViewGroup) a.findViewById(R.id.currentStatusView);
		int activo = -1;
		// child 0 is the line behind the three steps
		for (int i = 1; i < pasos.getChildCount(); i++) {
			if (pasos.getChildAt(i).isEnabled()) {
				activo = i - 1;
			}
		}
		return activo;
	}

	/** Lets the screen's next status poll (every 30 s) run and waits for the new status. */
	private static void siguienteConsulta(Activity a, String mensaje) throws InterruptedException {
		// Moves the looper clock 30 s so the screen's next poll is sent, then waits for the given
		// message.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		esperar(() -> mensaje.equals(mensaje(a)));
	}

	private static void tocar(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point (1, 1), 50 ms apart, with the same down time, as one
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the handlers the tap posted, such as opening the review form.
		shadowOf(getMainLooper()).idle();
	}

	private static Fragment paginaMostrada(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
	}

	/** The toolbar's button opens the drawer; a finger picks the item with this text. */
	private static void abrirDelMenu(HomeActivity home, String item) {
		// Lets the home screen finish its pending work so the toolbar has its buttons.
		shadowOf(getMainLooper()).idle();
		android.support.v7.widget.Toolbar barra = home.getActionBarToolbar();
		for (int i = 0; i < barra.getChildCount(); i++) {
			// Every ImageButton child of the toolbar is clicked; the test needs one of them to
			// open the drawer.
			if (barra.getChildAt(i) instanceof android.widget.ImageButton) {
				barra.getChildAt(i).performClick();
			}
		}
		// The drawer opens only after frames are drawn while time passes; the check below fails
		// otherwise.
		deslizar(home);
		assertTrue(home.isNavigationDrawerOpened());
		ListView menu = (ListView) home.findViewById(R.id.drawerList);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView t = (TextView) menu.getChildAt(i).findViewById(android.R.id.text1);
			if (t != null && item.equals(t.getText().toString())) {
				// Clicks the row by position, then slides again so the drawer closes before the
				// caller reads the page.
				menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
				deslizar(home);
				return;
			}
		}
		// Lists the drawer's texts in the failure, so a renamed item shows what was there instead.
		throw new AssertionError("no drawer item " + item + " in " + textos(menu, android.R.id.text1));
	}

	/** Lets the drawer slide: time passes and the screen is drawn, frame by frame. */
	private static void deslizar(HomeActivity home) {
		View pantalla = home.getWindow().getDecorView();
		android.graphics.Canvas lienzo = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				pantalla.getWidth(), pantalla.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// Thirty frames of 20 ms each, 600 ms in all, each drawn onto a bitmap the size of the
		// screen.
		for (int i = 0; i < 30; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			pantalla.draw(lienzo);
		}
	}

	private static List<String> textos(ListView lista, int id) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			// Only the list's current child views are read, so rows scrolled out of view are not
			// included.
			r.add(texto(lista.getChildAt(i), id));
		}
		return r;
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}


	/**
	 * Returns the first fragment of the class, or null if none; null entries never match because
	 * isInstance(null) is false.
	 */
	private static <T> T buscar(List<Fragment> fragmentos, Class<T> clase) {
		for (Fragment f : fragmentos) {
			if (clase.isInstance(f)) {
				return clase.cast(f);
			}
		}
		return null;
	}
}
