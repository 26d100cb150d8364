package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.activities.FPClosedDialogActivity;
import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.pickers.restaurant.ToppingPagerPickerFragment;
import com.global.foodpanda.android.fragments.restaurant.DominosWebFragment;
import com.global.foodpanda.android.fragments.restaurant.ProductDetailsFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantDetailsFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantMenuCategoriesFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantMenusFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantProductsFragment;
import com.global.foodpanda.android.fragments.restaurant.VendorMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A restaurant as a user browses it from the home screen's list: its menus, categories and
 * products, the in-menu search, its details page, a chain's own address page, and the variation and
 * topping pickers that put a product in the cart.
 */
@Config(shadows = RestaurantMenuTest.FiltroDeAndroid.class)
public class RestaurantMenuTest extends ConServidorGlobal {

	/**
	 * Android's own Filter for the search suggestions: it filters off the main thread and posts
	 * the result back, as on a device (Robolectric's filters at once, so the list would empty
	 * before the tapped suggestion is read).
	 */
	@Implements(Filter.class)
	public static class FiltroDeAndroid {
	}

	private final List<ActivityController<?>> abiertas = new ArrayList<>();

	@After
	public void cerrarPantallas() {
		// Newest first, so a screen opened from another is closed before the screen that opened
		// it.
		Collections.reverse(abiertas);
		for (ActivityController<?> c : abiertas) {
			c.close();
		}
	}

	@Test
	public void menusCategoriesProductsAndTheSearchOfABranchWithTwoMenus() throws Exception {
		RestaurantActivity r = tocarRestaurante(inicio(102), "Pizzas Olivo Chamberí");

		assertTrue(contenido(r) instanceof RestaurantMenusFragment);
		assertEquals(Arrays.asList("A la carte", "Lunch deal"), filas(lista(r)));

		tocarFila(lista(r), "A la carte");
		assertTrue(contenido(r) instanceof RestaurantMenuCategoriesFragment);
		assertEquals(Arrays.asList("Pizzas", "Desserts"), filas(lista(r)));

		tocarFila(lista(r), "Desserts");
		assertTrue(contenido(r) instanceof RestaurantProductsFragment);
		assertEquals(Arrays.asList("Tiramisu", "Brownie"), filas(lista(r)));

		// The search of the toolbar looks in what the page lists: a word with no match suggests
		// nothing and sending it opens nothing.
		ListView sugerencias = buscar(r, "sushi");
		assertEquals(0, sugerencias.getCount());
		enviarBusqueda(r);
		assertNull(shadowOf(r).getNextStartedActivity());
		assertTrue(contenido(r) instanceof RestaurantProductsFragment);

		// The match ignores case: "i" finds both titles, while "ti" finds only "Tiramisu", whose
		// capital T counts.
		sugerencias = buscar(r, "i");
		assertEquals(Arrays.asList("Tiramisu", "Brownie"), filas(sugerencias));
		sugerencias = buscar(r, "ti");
		assertEquals(Arrays.asList("Tiramisu"), filas(sugerencias));
		tocarFila(sugerencias, "Tiramisu");
		Intent detalles = shadowOf(r).getNextStartedActivity();
		assertEquals(FragmentHostActivity.class.getName(), detalles.getComponent().getClassName());
		assertEquals(ProductDetailsFragment.class.getName(), detalles.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
		assertEquals("Tiramisu", ((Product) detalles.getParcelableExtra("product")).getTitle());
	}

	@Test
	public void theDetailsPageShowsAddressHoursPaymentTypesMapAndNewestReviewAndAClosedOneOpensThere() throws Exception {
		HomeActivity home = inicio(101);
		RestaurantActivity r = tocarRestaurante(home, "Pizzería Napoli");
		// one menu: its categories at once; the restaurant's header above them leads to its details
		assertTrue(contenido(r) instanceof RestaurantMenuCategoriesFragment);
		r.findViewById(R.id.restaurantHeaderView).performClick();
		pasar();
		Fragment detalles = contenido(r);
		assertTrue(detalles instanceof RestaurantDetailsFragment);
		View v = detalles.getView();
		esperar(() -> !texto(v, R.id.textViewReviewDateAndName).isEmpty());
		assertEquals("Pizzería Napoli", texto(v, R.id.textViewVendorTitle));
		assertEquals("Pizza, Italian", texto(v, R.id.textViewVendorCuisines));
		assertEquals(View.VISIBLE, v.findViewById(R.id.textViewDescription).getVisibility());
		assertEquals("Wood-fired pizzas from Naples", texto(v, R.id.textViewDescription));
		assertEquals("Madrid, 28012, Calle de Atocha 22", texto(v, R.id.textViewAddress));
		assertEquals("00:00-24:00", texto(v, R.id.textViewOpeningHours));
		List<String> pagos = new ArrayList<>();
		ViewGroup tipos = (ViewGroup) v.findViewById(R.id.containerPaymentTypes);
		for (int i = 0; i < tipos.getChildCount(); i++) {
			pagos.add(texto(tipos.getChildAt(i), R.id.textViewPaymentType));
		}
		assertEquals(Arrays.asList("Cash", "Card"), pagos);
		CameraPosition mapa = ((VendorMapFragment) detalles.getChildFragmentManager()
				.findFragmentById(R.id.containerMapFragment)).getMap().getCameraPosition();
		assertEquals(40.4140, mapa.target.latitude, 1e-6);
		assertEquals(-3.7010, mapa.target.longitude, 1e-6);
		assertEquals(15f, mapa.zoom, 0f);
		// the newest of its three reviews, and a link to the others
		assertEquals("20.07.2024 - Lucía", texto(v, R.id.textViewReviewDateAndName));
		assertTrue(v.findViewById(R.id.textViewReviewReadMore).isShown());

		// back: the categories again
		r.onBackPressed();
		pasar();
		assertTrue(contenido(r) instanceof RestaurantMenuCategoriesFragment);

		// A closed restaurant opens on its details, and the notice that it is closed comes up.
		r.finish();
		pasar();
		RestaurantActivity cerrado = tocarRestaurante(home, "Taquería Lupita");
		assertTrue(contenido(cerrado) instanceof RestaurantDetailsFragment);
		// The closed notice is started through the application, so it is read from the
		// application's shadow, not the restaurant screen's.
		Intent aviso = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FPClosedDialogActivity.class.getName(), aviso.getComponent().getClassName());
		assertEquals("Taquería Lupita", aviso.getStringExtra("FP_restaurant_name"));
	}

	@Test
	public void aChainOpensItsOwnAddressPageWhereTheUserChoosesTheBranch() throws Exception {
		RestaurantActivity r = tocarRestaurante(inicio(102), "Pizzas Olivo");
		assertTrue(contenido(r) instanceof DominosWebFragment);
		WebView web = (WebView) contenido(r).getView().findViewById(R.id.webView);
		String pagina = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8090/api/v5/es/vendors/5/location", pagina);
		// The shadow web view loads nothing, so the client's page callbacks are driven here by
		// hand.
		cargada(web, pagina);
		assertEquals(View.VISIBLE, web.getVisibility());

		// The page lists the chain's branches; the user taps one and the page goes to the address
		// the app watches for.
		Matcher enlace = Pattern.compile("href=\"([^\"]+)\">([^<]+)<").matcher(leer(pagina));
		assertTrue(enlace.find());
		assertEquals("Pizzas Olivo Chamberí, Calle de Santa Engracia 60", enlace.group(2));
		web.loadUrl(enlace.group(1));
		cargada(web, enlace.group(1));
		assertEquals(View.GONE, web.getVisibility());

		// the branch opens with its menus, and keeps what the page said for the order
		esperar(() -> {
			pasar();
			return contenido(r) instanceof RestaurantMenusFragment;
		});
		assertEquals(Arrays.asList("A la carte", "Lunch deal"), filas(lista(r)));
		Vendor sucursal = ShoppingCart.getInstance().getCurrentVendor();
		assertEquals("Pizzas Olivo Chamberí", sucursal.name);
		// The branch comes from the page's parameters, which the cart's vendor keeps as strings.
		assertEquals("6", sucursal.getWebParams().get("vendorId"));
	}

	@Test
	public void thePickerOfTheListWantsTheCrustAndAtMostThreeToppings() throws Exception {
		RestaurantActivity r = tocarRestaurante(inicio(101), "Pizzería Napoli");
		tocarFila(lista(r), "Pizzas");
		botonAnadir(r, "Margherita").performClick();
		pasar();
		ToppingPagerPickerFragment selector = (ToppingPagerPickerFragment) contenido(r).getChildFragmentManager()
				.findFragmentByTag("picker_tag");
		ViewPager paginas = (ViewPager) selector.getView().findViewById(R.id.viewPager);

		// the variation, then the crust is passed by and four toppings are tried
		tocarFila(listaDePagina(paginas), "Medium");
		assertEquals(1, paginas.getCurrentItem());
		siguiente(selector);
		assertEquals(2, paginas.getCurrentItem());
		for (String extra : Arrays.asList("Extra cheese", "Mushrooms", "Ham", "Olives")) {
			tocarFila(listaDePagina(paginas), extra);
		}
		// The fourth topping is refused with a notice, and only the first three stay ticked.
		assertEquals("Select up to 3 items", ShadowToast.getTextOfLatestToast());
		assertEquals(3, listaDePagina(paginas).getCheckedItemCount());
		assertEquals(Arrays.asList(true, true, true, false), Stream.of("Extra cheese", "Mushrooms", "Ham", "Olives")
				.map(extra -> marcada(listaDePagina(paginas), extra)).toList());

		// Apply without a crust goes back to the crust; nothing is added yet.
		siguiente(selector);
		assertEquals(1, paginas.getCurrentItem());
		assertTrue(ShoppingCart.getInstance().isCartEmpty());

		ListView masas = listaDePagina(paginas);
		tocarFila(masas, "Thin");
		assertTrue(marcada(masas, "Thin"));
		// Choosing the crust moves straight on to the toppings page.
		assertEquals(2, paginas.getCurrentItem());
		siguiente(selector);
		assertNull(contenido(r).getChildFragmentManager().findFragmentByTag("picker_tag"));
		// 8,50 + 1,00 + 0,80 + 1,20
		assertEquals(11.5, ShoppingCart.getInstance().getTotalCost(), 1e-9);
		LocalShoppingCartProduct linea = ShoppingCart.getInstance().getShoppingCartProducts().get(0);
		assertEquals("Margherita", linea.getProduct().getTitle());
		assertEquals(11111, linea.getProductVariation().getId());
	}

	/**
	 * Native graphics measure text for real, so the price's line count below comes from a real
	 * layout.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFullEditorAsksForTheCrustAndSendsTheProductWithItsPriceToTheCart() throws Exception {
		RestaurantActivity r = tocarRestaurante(inicio(101), "Pizzería Napoli");
		tocarFila(lista(r), "Pizzas");
		tocarFila(lista(r), "Margherita");
		Intent editar = shadowOf(r).getNextStartedActivity();
		FragmentHostActivity editor = abrir(FragmentHostActivity.class, editar);
		ProductDetailsFragment detalles = (ProductDetailsFragment) editor.getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer);
		View v = detalles.getView();
		assertEquals("Margherita", texto(v, R.id.titleTextView));
		assertEquals("8,50 €", texto(v, R.id.totalPriceTextView));

		// the other size, from the variation line; its picker is left at the crust
		v.findViewById(R.id.productVariationsLine).performClick();
		pasar();
		ToppingPagerPickerFragment selector = (ToppingPagerPickerFragment) detalles.getChildFragmentManager()
				.findFragmentByTag("picker_tag");
		ViewPager paginas = (ViewPager) selector.getView().findViewById(R.id.viewPager);
		tocarFila(listaDePagina(paginas), "Family");
		// Back leaves the size chosen and the crust still empty, which the add below then refuses.
		selector.getDialog().onBackPressed();
		pasar();
		// A whole amount is shown without decimals: 12 becomes "12 €", where 8.50 was "8,50 €".
		assertEquals("12 €", texto(v, R.id.totalPriceTextView));

		// Adding it without a crust is refused: the picker opens on the crust.
		v.findViewById(R.id.addToCartButton).performClick();
		pasar();
		assertEquals(app.getString(R.string.NEXTGEN_SELECT_MANDATORY_CHOICES), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		selector = (ToppingPagerPickerFragment) detalles.getChildFragmentManager().findFragmentByTag("picker_tag");
		paginas = (ViewPager) selector.getView().findViewById(R.id.viewPager);
		tocarFila(listaDePagina(paginas), "Thick");
		tocarFila(listaDePagina(paginas), "Ham");
		siguiente(selector);
		// 12,00 + 0,80 + 1,80, twice
		assertEquals("14,60 €", texto(v, R.id.totalPriceTextView));
		v.findViewById(R.id.plusButton).performClick();
		assertEquals("29,20 €", texto(v, R.id.totalPriceTextView));
		assertEquals(1, ((TextView) v.findViewById(R.id.totalPriceTextView)).getLineCount());

		v.findViewById(R.id.addToCartButton).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Robolectric does not hand a finished screen's result back to the one that started it, so
		// the editor's result intent is passed to the restaurant screen here.
		shadowOf(r).receiveResult(editar, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		pasar();
		assertEquals(29.2, ShoppingCart.getInstance().getTotalCost(), 1e-9);
		LocalShoppingCartProduct linea = ShoppingCart.getInstance().getShoppingCartProducts().get(0);
		assertEquals(11112, linea.getProductVariation().getId());
		assertEquals(2, linea.getQuantity());
		assertEquals(View.VISIBLE, r.findViewById(R.id.greenButton).getVisibility());
	}

	// ------------------------------------------------------------------ the way there

	/** The home screen with an area of Madrid chosen: its restaurant list. */
	private HomeActivity inicio(int area) throws Exception {
		elegirArea("es", 1, area);
		return abrir(HomeActivity.class, null);
	}

	/** A tap on the restaurant's row of the list (scrolled to it), and the screen that opens. */
	private RestaurantActivity tocarRestaurante(HomeActivity home, String nombre) throws Exception {
		// the list comes from the server; the finger scrolls it down until the row shows
		esperar(() -> {
			pasar();
			if (conTexto(home.getWindow().getDecorView(), nombre) != null) {
				return true;
			}
			View lista = home.findViewById(android.R.id.list);
			if (lista != null) {
				// A third of the list's height per round, so a row is not scrolled past before it
				// is checked.
				lista.scrollBy(0, lista.getHeight() / 3);
			}
			return false;
		});
		View fila = conTexto(home.getWindow().getDecorView(), nombre);
		// The text sits inside the row; the first clickable ancestor is the part that takes the
		// tap.
		while (!fila.isClickable()) {
			fila = (View) fila.getParent();
		}
		fila.performClick();
		// Reading the next started activity uses it up, and Robolectric starts nothing itself, so
		// the screen is built here from that intent.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RestaurantActivity.class.getName(), intent.getComponent().getClassName());
		RestaurantActivity r = abrir(RestaurantActivity.class, intent);
		esperar(() -> {
			pasar();
			return contenido(r) != null;
		});
		// Once the page is there, a few more frames let its own posted work finish.
		pasar();
		return r;
	}

	/** The add button of a product's row (the part a swipe uncovers). */
	private static View botonAnadir(RestaurantActivity r, String producto) {
		ListView productos = lista(r);
		for (int i = 0; i < productos.getChildCount(); i++) {
			View fila = productos.getChildAt(i);
			TextView titulo = (TextView) fila.findViewById(R.id.productTitle);
			if (titulo != null && producto.contentEquals(titulo.getText())) {
				// The add button is the row's right part, which a swipe uncovers.
				return fila.findViewById(R.id.rightView);
			}
		}
		// Only rows that are currently laid out are searched.
		throw new AssertionError("no row " + producto);
	}

	/** The list of the picker's page on show. */
	private static ListView listaDePagina(ViewPager paginas) {
		// For a position the adapter already holds, instantiateItem returns the page it has, so
		// this reads the page on show.
		Fragment pagina = (Fragment) ((FragmentStatePagerAdapter) paginas.getAdapter()).instantiateItem(paginas, paginas.getCurrentItem());
		return (ListView) pagina.getView().findViewById(R.id.toppingsList);
	}

	/** Whether the row's box or radio is drawn ticked: its selector is off its last (unticked) item. */
	private static boolean marcada(ListView lista, String texto) {
		StateListDrawable caja = (StateListDrawable) ((CompoundButton) fila(lista, texto).findViewById(R.id.titleButton)).getButtonDrawable();
		return caja.getCurrent() != caja.getStateDrawable(caja.getStateCount() - 1);
	}

	/** The picker's button: the next page, or Apply on the last one. */
	private static void siguiente(ToppingPagerPickerFragment selector) {
		selector.getView().findViewById(R.id.nextButton).performClick();
		pasar();
	}

	/** What a web view tells its client when it goes to a page. */
	private static void cargada(WebView web, String url) {
		WebViewClient cliente = shadowOf(web).getWebViewClient();
		// Started, then finished, in the order a real web view reports them.
		cliente.onPageStarted(web, url, null);
		cliente.onPageFinished(web, url);
		pasar();
	}

	/** The page as the web view gets it. */
	private static String leer(String url) throws Exception {
		// The page is read straight from the local server and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/** The search button of the toolbar, and the words typed in its field. */
	private static ListView buscar(RestaurantActivity r, String palabras) throws Exception {
		SearchView campo = campoDeBusqueda(r);
		// The search field is opened only when it is not already showing, so repeated searches
		// reuse it.
		if (campo == null || !campo.isShown()) {
			r.findViewById(R.id.customMenuView).findViewById(R.id.action_search).performClick();
			pasar();
			campo = campoDeBusqueda(r);
		}
		campo.setQuery(palabras, false);
		ListView sugerencias = (ListView) r.findViewById(R.id.searchList);
		// the suggestions are filtered off the main thread
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			pasar();
		}
		return sugerencias;
	}

	private static void enviarBusqueda(RestaurantActivity r) {
		SearchView campo = campoDeBusqueda(r);
		// Passing true submits the current text as if sent from the keyboard.
		campo.setQuery(campo.getQuery(), true);
		pasar();
	}

	private static SearchView campoDeBusqueda(RestaurantActivity r) {
		return deClase(r.getActionBarToolbar(), SearchView.class);
	}

	private static <V extends View> V deClase(View raiz, Class<V> clase) {
		// Depth first; the first match wins, and null means none under the root.
		if (clase.isInstance(raiz)) {
			return clase.cast(raiz);
		}
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				V v = deClase(((ViewGroup) raiz).getChildAt(i), clase);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private <A extends Activity> A abrir(Class<A> clase, Intent intent) {
		// Every screen opened here is kept so that it is closed after the test.
		ActivityController<A> c = Robolectric.buildActivity(clase, intent).setup();
		abiertas.add(c);
		pasar();
		return c.get();
	}

	/** Some frames: time passes, posted work and layout run. */
	private static void pasar() {
		// 5 rounds of 20 ms: 100 ms of simulated time per call.
		for (int i = 0; i < 5; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static Fragment contenido(RestaurantActivity r) {
		return r.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
	}

	private static ListView lista(RestaurantActivity r) {
		return (ListView) contenido(r).getView().findViewById(android.R.id.list);
	}

	/** The rows of a list as shown (headers left out). */
	private static List<String> filas(ListView lista) {
		List<String> textos = new ArrayList<>();
		// Headers and footers are skipped by position: with 1 header and 2 items, getCount is 3
		// and positions 1 and 2 are read.
		for (int i = lista.getHeaderViewsCount(); i < lista.getCount() - lista.getFooterViewsCount(); i++) {
			textos.add(String.valueOf(lista.getItemAtPosition(i)));
		}
		return textos;
	}

	/** A finger on the row that shows this text. */
	private static void tocarFila(ListView lista, String texto) {
		for (int i = 0; i < lista.getCount(); i++) {
			Object item = lista.getItemAtPosition(i);
			if (item != null && texto.equals(item.toString())) {
				// Child views count from the first visible row; a row scrolled out of sight gives
				// a null view, and the click still goes to its position.
				View vista = lista.getChildAt(i - lista.getFirstVisiblePosition());
				lista.performItemClick(vista, i, lista.getItemIdAtPosition(i));
				pasar();
				return;
			}
		}
		throw new AssertionError("no row " + texto + " in " + filas(lista));
	}

	/** The texts on show under a view, in order. */
	private static List<String> visibles(View raiz) {
		List<String> textos = new ArrayList<>();
		if (raiz instanceof TextView && raiz.isShown() && ((TextView) raiz).length() > 0) {
			textos.add(((TextView) raiz).getText().toString());
		}
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				textos.addAll(visibles(((ViewGroup) raiz).getChildAt(i)));
			}
		}
		return textos;
	}

	/**
	 * Depth first, and only views on show count, so a hidden copy of the text is passed over.
	 */
	private static TextView conTexto(View raiz, String texto) {
		if (raiz instanceof TextView && raiz.isShown() && texto.contentEquals(((TextView) raiz).getText())) {
			return (TextView) raiz;
		}
		if (raiz instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) raiz;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = conTexto(g.getChildAt(i), texto);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
