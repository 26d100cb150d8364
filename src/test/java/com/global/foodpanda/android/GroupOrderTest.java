/*
 * Drives the group-order flows end to end through the app's activities, dialogs and requests
 * against the server the base class starts, each test first storing country, city and area. The
 * first test creates a group at a restaurant from the toolbar, checks the invitation and its share
 * intent, then abandons the group and confirms with a late join request that the server now
 * refuses it. The second creates a group by request, joins it from the drawer by code, follows the
 * resulting link to the restaurant, sends one product to the owner and then reads the owner's
 * group basket. The helpers find rows, drawer items and shown dialogs, idling the main looper so
 * posted work has run before any check.
 */
package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.activities.DeepLinkActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.data.models.GroupOrder;
import com.global.foodpanda.android.data.models.checkout.GroupOrderShoppingCartWrapper;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.fragments.pickers.grouporder.CreateGroupOrderPageDialog;
import com.global.foodpanda.android.fragments.pickers.grouporder.GroupOrderAbandonDialog;
import com.global.foodpanda.android.fragments.pickers.grouporder.GroupOrderInviteFriends;
import com.global.foodpanda.android.fragments.pickers.grouporder.HowItWorksGroupOrderDialog;
import com.global.foodpanda.android.fragments.pickers.grouporder.JoinGroupOrderFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantProductsFragment;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.requests.GetGroupOrders;
import com.global.foodpanda.android.net.requests.PostGroupOrder;
import com.global.foodpanda.android.net.requests.PostGroupOrderJoin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Group orders: the owner creates one at a restaurant and invites friends; a friend joins it from
 * the drawer with the code and hands the own cart to the group; the owner abandons it.
 */
public class GroupOrderTest extends ConServidorGlobal {

	@Test
	public void theOwnerCreatesAGroupOrderAtARestaurantInvitesFriendsAndAbandonsIt() throws Exception {
		// Country, city and area are stored before any activity is built, so the home screen
		// starts with them in place.
		elegirArea("es", 1, 101);
		// Both controllers are closed when the block ends, the restaurant first because
		// try-with-resources closes in reverse order.
		try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup();
			 ActivityController<RestaurantActivity> r = abrirRestaurante(h.get(), "Pizzería Napoli")) {
			RestaurantActivity restaurante = r.get();

			// The group icon of the toolbar: first what a group order is, then a name for it.
			View icono = restaurante.findViewById(R.id.customMenuView).findViewById(R.id.action_group_order);
			assertEquals(View.VISIBLE, icono.getVisibility());
			icono.performClick();
			CreateGroupOrderPageDialog paso1 = dialogo(restaurante, CreateGroupOrderPageDialog.class);
			// One dialog class serves both steps; the first step is recognised by its hidden name
			// box.
			assertEquals(View.GONE, paso1.getView().findViewById(R.id.editNameBox).getVisibility());
			clic(paso1, R.id.buttonContinue);
			// Looked up again, so the checks run on whichever instance is shown after the first
			// continue.
			CreateGroupOrderPageDialog paso2 = dialogo(restaurante, CreateGroupOrderPageDialog.class);
			EditText nombre = (EditText) paso2.getView().findViewById(R.id.editNameBox);
			assertEquals(View.VISIBLE, nombre.getVisibility());

			// No name: the dialog says so and stays.
			clic(paso2, R.id.buttonContinue);
			assertEquals(texto(R.string.NEXTGEN_GROUP_ORDER_NAME_MISSING), ShadowToast.getTextOfLatestToast());
			// The refused attempt must leave the cart without any group order.
			assertNull(ShoppingCart.getInstance().getGroupOrder());

			nombre.setText("Oficina");
			clic(paso2, R.id.buttonContinue);
			// The group order reaches the cart only after the server answers, so the test waits
			// for it instead of checking at once.
			esperar(() -> ShoppingCart.getInstance().getGroupOrder() != null);
			GroupOrder grupo = ShoppingCart.getInstance().getGroupOrder();
			assertTrue(grupo.isGroupOwner());

			// The invitation shows the code and shares the landing page with another app.
			GroupOrderInviteFriends invitar = dialogo(restaurante, GroupOrderInviteFriends.class);
			String codigo = ((TextView) invitar.getView().findViewById(R.id.codeView)).getText().toString();
			assertTrue(codigo, codigo.contains(grupo.getGroupCode()));
			// Registers an activity that takes ACTION_SEND with text/plain before the click, so
			// the share intent has something to resolve to.
			instalarAppParaCompartir();
			clic(invitar, R.id.sendInvitationButton);
			// getNextStartedActivity removes the recorded intent, so it is read exactly once here.
			Intent compartir = shadowOf(restaurante).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, compartir.getAction());
			assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith("/group_orders/" + grupo.getGroupCode() + "/join"));

			// "How it works" explains it; "got it" closes the explanation.
			clic(invitar, R.id.helpView);
			HowItWorksGroupOrderDialog comoFunciona = dialogo(restaurante, HowItWorksGroupOrderDialog.class);
			clic(comoFunciona, R.id.buttonContinue);
			// After the explanation closes, buscar finds nothing, because it skips fragments being
			// removed and dialogs no longer showing.
			assertNull(buscar(restaurante.getSupportFragmentManager(), HowItWorksGroupOrderDialog.class));
			clic(invitar, R.id.buttonContinue);

			// The ribbon over the menu: leaving the group order closes it for everybody.
			View cinta = restaurante.findViewById(R.id.ribbonLayout);
			assertEquals(View.VISIBLE, cinta.getVisibility());
			restaurante.findViewById(R.id.ribbon).performClick();
			GroupOrderAbandonDialog abandonar = dialogo(restaurante, GroupOrderAbandonDialog.class);
			clic(abandonar, R.id.leftButton);
			// Leaving is a request, so the wait ends only when the cart has dropped the group
			// order.
			esperar(() -> ShoppingCart.getInstance().getGroupOrder() == null);
			assertEquals(View.GONE, cinta.getVisibility());
			// A join sent after leaving shows that the group is closed on the server too, not only
			// in the cart; the error is cast to ApiError, so any other VolleyError would fail the
			// test.
			Resultado<GroupOrder> tarde = new Resultado<>();
			new PostGroupOrderJoin(grupo.getGroupCode(), "Luis", tarde, null).start();
			esperar(() -> tarde.listo);
			assertEquals("ApiGroupClosedException", ((ApiError) tarde.error).getExceptionType());
		}
	}

	@Test
	public void aFriendJoinsFromTheDrawerWithTheCodeAndHandsTheCartToTheGroup() throws Exception {
		elegirArea("es", 1, 101);
		// Somebody else's group order at the pizzeria (made on the owner's phone).
		Resultado<GroupOrder> creado = new Resultado<>();
		// The group is created by request before HomeActivity exists, so the app learns of it only
		// through the typed code; the returned object also keeps the owner code needed at the end.
		GroupOrder delDueno = pedir(new PostGroupOrder("Pizzería Napoli", 1, "examplebrand://?v=1&a=101&c=es&s=c", "Cumpleaños",
				creado, null), creado);

		try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup()) {
			HomeActivity home = h.get();
			elegirEnElCajon(home, texto(R.string.NEXTGEN_JOIN_GROUP_ORDER_PARAM));
			JoinGroupOrderFragment unirse = dialogo(home, JoinGroupOrderFragment.class);
			EditText nombre = (EditText) unirse.getView().findViewById(R.id.editNameBox);
			EditText codigo = (EditText) unirse.getView().findViewById(R.id.editCodeBox);
			assertEquals(View.VISIBLE, codigo.getVisibility());

			// No name: said, nothing sent.
			codigo.setText(delDueno.getGroupCode());
			clic(unirse, R.id.joinButton);
			assertEquals(texto(R.string.NEXTGEN_GROUP_ORDER_JOIN_NAME_MISSING), ShadowToast.getTextOfLatestToast());

			// A wrong code: the code box is emptied for another try.
			nombre.setText("Luis");
			codigo.setText("ZZZ999");
			clic(unirse, R.id.joinButton);
			// A rejected code shows only as the code box being emptied, so the wait ends on that
			// and then checks that nothing was started.
			esperar(() -> codigo.getText().length() == 0);
			assertNull(shadowOf(home).peekNextStartedActivity());

			codigo.setText(delDueno.getGroupCode());
			clic(unirse, R.id.joinButton);
			// peek is used inside the wait so the intent stays recorded for the
			// getNextStartedActivity call below.
			esperar(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent enlace = shadowOf(home).getNextStartedActivity();
			assertEquals(DeepLinkActivity.class.getName(), enlace.getComponent().getClassName());

			// The link opens the group's restaurant with the group order.
			DeepLinkActivity trampolin = Robolectric.buildActivity(DeepLinkActivity.class, enlace).setup().get();
			Intent alRestaurante = shadowOf(trampolin).getNextStartedActivity();
			assertEquals(RestaurantActivity.class.getName(), alRestaurante.getComponent().getClassName());
			try (ActivityController<RestaurantActivity> r = Robolectric.buildActivity(RestaurantActivity.class, alRestaurante).setup()) {
				RestaurantActivity restaurante = r.get();
				// The cart is checked for null first because the base class clears it before each
				// test.
				esperar(() -> ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getGroupOrder() != null
						&& restaurante.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame) != null);
				assertEquals("Pizzería Napoli", ShoppingCart.getInstance().getCurrentVendor().name);
				assertFalse(ShoppingCart.getInstance().getGroupOrder().isGroupOwner());

				// A pizza in the cart, then the basket hands it to the owner.
				anadir(restaurante, "Pizzas", "Quattro formaggi");
				restaurante.findViewById(R.id.greenButton).performClick();
				// Runs the work posted by the basket button before its next button is looked up.
				shadowOf(getMainLooper()).idle();
				TextView siguiente = (TextView) restaurante.findViewById(R.id.nextButton);
				// The next button is enabled only once the basket is ready, and its label proves
				// the joiner sees the send-to-owner action.
				esperar(() -> siguiente.isEnabled());
				assertEquals(texto(R.string.NEXTGEN_GROUP_ORDER_SEND_TO_OWNER), siguiente.getText().toString());
				siguiente.performClick();
				// A finishing restaurant activity marks the hand-over as done; it is waited for
				// because sending is a request.
				esperar(restaurante::isFinishing);
				assertEquals(texto(R.string.NEXTGEN_GROUP_ORDER_CART_SENT), ShadowToast.getTextOfLatestToast());
			}
		}

		// The owner's group basket now holds the friend's pizza under the friend's name.
		Resultado<GroupOrderShoppingCartWrapper> cesta = new Resultado<>();
		// Reading the group basket takes both the group code and the owner code; it must hold
		// exactly the one product added, under the name typed when joining.
		GroupOrderShoppingCartWrapper grupo = pedir(new GetGroupOrders(delDueno.getGroupCode(), delDueno.getOwnerCode(), null, cesta), cesta);
		assertEquals(1, grupo.getGroupShoppingCartProducts().size());
		assertEquals(11121, grupo.getGroupShoppingCartProducts().get(0).getVariationId());
		assertEquals("Luis", grupo.getGroupShoppingCartProducts().get(0).getUserName());
	}

	// ------------------------------------------------------------------ helpers

	/** From the restaurants list of the home screen, taps the vendor and opens its screen. */
	private ActivityController<RestaurantActivity> abrirRestaurante(HomeActivity home, String nombre) throws Exception {
		RecyclerView lista = (RecyclerView) home.findViewById(android.R.id.list);
		// fila is called again for the click because each call lays out the RecyclerView and
		// returns its current row view.
		esperar(() -> fila(lista, nombre) != null);
		fila(lista, nombre).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RestaurantActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<RestaurantActivity> r = Robolectric.buildActivity(RestaurantActivity.class, intent).setup();
		// Waits for the vendor in the cart and the content fragment so callers can reach the menu
		// views at once.
		esperar(() -> ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getCurrentVendor() != null
				&& r.get().getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame) != null);
		return r;
	}

	/** Opens the drawer with the toolbar button and taps the item with that text. */
	private static void elegirEnElCajon(HomeActivity home, String item) {
		android.support.v7.widget.Toolbar barra = home.getActionBarToolbar();
		// Clicks each ImageButton child of the toolbar, which is how the drawer's navigation
		// button appears there.
		for (int i = 0; i < barra.getChildCount(); i++) {
			if (barra.getChildAt(i) instanceof android.widget.ImageButton) {
				barra.getChildAt(i).performClick();
			}
		}
		// idleFor runs main-looper tasks posted with delays of up to one second, not only those
		// already due.
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ListView cajon = (ListView) home.findViewById(R.id.drawerList);
		// Only attached rows are searched and the child index is passed as the position, so the
		// item must be among rows shown without scrolling.
		for (int i = 0; i < cajon.getChildCount(); i++) {
			if (textos(cajon.getChildAt(i)).contains(item)) {
				cajon.performItemClick(cajon.getChildAt(i), i, cajon.getItemIdAtPosition(i));
				shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
				return;
			}
		}
		throw new AssertionError("no drawer item " + item);
	}

	/** Opens the menu category and adds the product (no options) with the add button of its row. */
	private static void anadir(RestaurantActivity restaurante, String categoria, String producto) throws Exception {
		ListView categorias = (ListView) restaurante.findViewById(android.R.id.list);
		// Items come from the adapter, so categories not laid out are searched too; with no break,
		// the last matching category is the one clicked.
		for (int i = 0; i < categorias.getCount(); i++) {
			Object c = categorias.getItemAtPosition(i);
			if (c instanceof MenuCategory && categoria.equals(((MenuCategory) c).getName())) {
				// The click is given a null view and the position as the id.
				categorias.performItemClick(null, i, i);
			}
		}
		shadowOf(getMainLooper()).idle();
		// If no category matched, this wait fails after 15 seconds unless a products fragment was
		// already showing.
		esperar(() -> restaurante.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame) instanceof RestaurantProductsFragment);
		ListView productos = (ListView) restaurante.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame)
				.getView().findViewById(android.R.id.list);
		esperar(() -> fila(productos, producto) != null);
		// rightView is the row's add control; a product without options is added by this single
		// click.
		fila(productos, producto).findViewById(R.id.rightView).performClick();
		shadowOf(getMainLooper()).idle();
	}




	/** The shown dialog of that class, in the activity or in any fragment's children. */
	private static <T extends DialogFragment> T dialogo(FragmentActivity a, Class<T> clase) {
		// Idling first lets pending fragment transactions and dialog shows finish before the
		// lookup.
		shadowOf(getMainLooper()).idle();
		T d = buscar(a.getSupportFragmentManager(), clase);
		assertNotNull("no " + clase.getSimpleName() + " shown", d);
		return d;
	}

	/**
	 * Searches each added, not-removing fragment and, depth first, its child manager; a later
	 * match overwrites an earlier one and a child's match overrides its parent's, and null means
	 * no match.
	 */
	private static <T extends DialogFragment> T buscar(FragmentManager fm, Class<T> clase) {
		T hallado = null;
		for (Fragment f : fm.getFragments()) {
			if (f != null && f.isAdded() && !f.isRemoving()) {
				// A dialog counts only while its Dialog exists and is showing, so dismissed
				// instances still held by the manager are skipped.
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
		// Idling runs the work the click posted before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	private String texto(int id) {
		// Resolved through the application context, so asserted texts come from the same resources
		// the app shows.
		return app.getString(id);
	}

	/** Another app on the phone that takes shared text. */
	private void instalarAppParaCompartir() {
		// A component in another package, so the share target is not the app itself.
		android.content.ComponentName otra = new android.content.ComponentName("com.example.mensajes", "com.example.mensajes.Compartir");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(otra);
		android.content.IntentFilter filtro = new android.content.IntentFilter(Intent.ACTION_SEND);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filtro.addDataType("text/plain");
		} catch (android.content.IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(otra, filtro);
	}
}
