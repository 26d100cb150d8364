/*
 * Tests the account screens with Robolectric by walking the app as a user would, through taps,
 * typing and list clicks from the home screen. Each test checks the effects in ConfigurationStore,
 * in toasts, and in the mails, SMS and order states the test server recorded. The helpers at the
 * end open each screen from the intent the previous screen started, hand activity results back by
 * hand and idle the main looper after each action so posted work runs. Network answers are awaited
 * with esperar and a condition. Every activity controller the helpers build goes into pantallas
 * and is closed after the test.
 */
package com.global.foodpanda.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.activities.AddressBookActivity;
import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.LoginOrRegisterActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.net.requests.GetCustomerAddressesRequest;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.checkout.NewBasketFragment;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantMenuCategoriesFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantProductsFragment;
import com.global.foodpanda.android.fragments.user.AccountFragment;
import com.global.foodpanda.android.fragments.user.AccountLoggedInFragment;
import com.global.foodpanda.android.fragments.user.AccountNotLoggedInFacebookFragment;
import com.global.foodpanda.android.fragments.user.ChangePasswordDialogFragment;
import com.global.foodpanda.android.fragments.user.ForgotPasswordDialogFragment;
import com.global.foodpanda.android.fragments.user.SmsVerificationFragment;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, from the home screen's drawer (account item): log in, register, a forgotten
 * password, Facebook; the profile, the password, log out; the address book. And the mobile
 * number's SMS verification, which an order of a customer with an unconfirmed number asks for
 * (from the restaurants list through the basket).
 */
public class AccountTest extends ConServidorGlobal {

	/**
	 * The controllers that abrirCasa and abrirSiguiente build; screens made directly with
	 * Robolectric.buildActivity elsewhere are not added.
	 */
	private final List<ActivityController<?>> pantallas = new ArrayList<>();

	@After
	public void cerrarPantallas() {
		// Closes in reverse order, so the last screen opened, such as the login screen, closes
		// before the home screen.
		for (int i = pantallas.size() - 1; i >= 0; i--) {
			pantallas.get(i).close();
		}
	}

	@Test
	public void logInRefusesAWrongPasswordThenOpensTheAccount() throws Exception {
		elegirPais("es");
		HomeActivity home = abrirCasa();
		Fragment cuenta = abrirCuenta(home);
		// A customer who is not logged in sees the Facebook variant of the account page.
		assertTrue(cuenta instanceof AccountNotLoggedInFacebookFragment);

		click(cuenta.getView(), R.id.buttonLogin);
		LoginOrRegisterActivity login = abrirSiguiente(home, LoginOrRegisterActivity.class);
		escribir(login, R.id.editTextEmail, "ana@example.com");
		escribir(login, R.id.editTextPassword, "secreto9");
		click(login.getWindow().getDecorView(), R.id.buttonLogin);
		// The server's refusal arrives as this toast; the login screen stays open and no one is
		// logged in.
		esperar(() -> "The email or the password is not correct".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(ConfigurationStore.isUserLoggedIn());

		escribir(login, R.id.editTextPassword, "secreto1");
		click(login.getWindow().getDecorView(), R.id.buttonLogin);
		// On success the login screen finishes itself; its result must then be handed to the home
		// screen by hand.
		esperar(login::isFinishing);
		devolverResultado(home, login);
		assertTrue(ConfigurationStore.isUserLoggedIn());
		Fragment dentro = paginaDeCuenta(home);
		assertTrue(dentro instanceof AccountLoggedInFragment);
		// The logged-in page fills the first name from the account the server returned.
		assertEquals("Ana", campo(dentro.getView(), "first_name").getText().toString());
	}

	@Test
	public void aForgottenPasswordWantsAnEmailThenSendsTheResetMail() throws Exception {
		elegirPais("es");
		HomeActivity home = abrirCasa();
		click(abrirCuenta(home).getView(), R.id.buttonLogin);
		LoginOrRegisterActivity login = abrirSiguiente(home, LoginOrRegisterActivity.class);
		click(login.getWindow().getDecorView(), R.id.textViewForgotPassword);
		// The dialog is looked up among the child fragments of the fragment the login screen
		// shows.
		ForgotPasswordDialogFragment olvido = dialogo(mostrado(login), ForgotPasswordDialogFragment.class);

		// Nothing typed: the field says so and no mail goes out.
		click(olvido.getView(), R.id.buttonOk);
		FoodPandaEditText email = (FoodPandaEditText) olvido.getView().findViewById(R.id.editTextEmail);
		// An empty email shows the field's error text, and the server's mail box for the address
		// stays empty.
		assertTrue(muestra(olvido.getView(), R.string.NEXTGEN_ERROR_EMAIL_INVALID));
		assertTrue(servidor.correos("ana@example.com").isEmpty());

		email.setText("ana@example.com");
		click(olvido.getView(), R.id.buttonOk);
		// After a successful send the dialog removes itself.
		esperar(() -> !olvido.isAdded());
		assertEquals(texto(R.string.NEXTGEN_FORGOT_PASSWORD_SUCCESS), ShadowToast.getTextOfLatestToast());
		// The first mail on record for the address is the reset mail.
		assertTrue(servidor.correos("ana@example.com").get(0).startsWith("Reset your password"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeringWantsEveryRequiredFieldThenLogsTheNewCustomerIn() throws Exception {
		// The area chosen on the home screen is the new customer's address area.
		elegirArea("es", 1, 101);
		HomeActivity home = abrirCasa();
		// The register button opens the same LoginOrRegisterActivity as the login button.
		click(abrirCuenta(home).getView(), R.id.buttonRegister);
		LoginOrRegisterActivity registro = abrirSiguiente(home, LoginOrRegisterActivity.class);
		View pantalla = mostrado(registro).getView();
		// campo finds a field by the name given in the form's configuration, not by view id.
		campo(pantalla, "first_name").setText("Eva");
		campo(pantalla, "email").setText("eva@example.com");
		campo(pantalla, "mobile_number").setText("611222333");
		escribir(registro, R.id.editTextPassword, "clave12");
		escribir(registro, R.id.editTextConfirmPassword, "clave12");
		campo(pantalla, "address_line1").setText("Calle del Prado 5");
		campo(pantalla, "postcode").setText("28014");
		// The terms are accepted so that the last name is the only thing missing.
		click(pantalla, R.id.checkBoxTermsAndConditions);

		// The last name is required: the form stops there.
		click(pantalla, R.id.buttonRegister);
		// The mandatory-field error shows, and no welcome mail has been sent.
		assertTrue(muestra(pantalla, R.string.NEXTGEN_ERROR_FIELD_MANDATORY));
		assertTrue(servidor.correos("eva@example.com").isEmpty());

		campo(pantalla, "last_name").setText("Romero");
		click(pantalla, R.id.buttonRegister);
		esperar(registro::isFinishing);
		// The registration screen finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(registro).getResultCode());
		assertTrue(servidor.correos("eva@example.com").get(0).startsWith("Welcome, Eva!"));
		devolverResultado(home, registro);
		Fragment dentro = paginaDeCuenta(home);
		assertTrue(dentro instanceof AccountLoggedInFragment);
		// The logged-in page shows the last name typed in the form.
		assertEquals("Romero", campo(dentro.getView(), "last_name").getText().toString());

		// The address typed in came with the account.
		Resultado<ArrayList<Address>> suyas = new Resultado<>();
		// The customer's addresses are fetched directly through a GetCustomerAddressesRequest,
		// with suyas receiving the answer.
		ArrayList<Address> guardadas = pedir(new GetCustomerAddressesRequest(0, null, suyas), suyas);
		assertEquals(1, guardadas.size());
		assertEquals("Calle del Prado 5, Centro, Madrid", guardadas.get(0).getFormattedAddress());
	}

	@Test
	public void facebookLogInCancelledLeavesTheCustomerOut() throws Exception {
		elegirPais("es");
		HomeActivity home = abrirCasa();
		Fragment cuenta = abrirCuenta(home);

		// The sign-in answers cancelled: nothing changes.
		click(cuenta.getView(), R.id.loginFacebook);
		// Checked right after the click: the customer is still logged out and the page is still
		// the logged-out variant.
		assertFalse(ConfigurationStore.isUserLoggedIn());
		assertTrue(paginaDeCuenta(home) instanceof AccountNotLoggedInFacebookFragment);
	}

	@Test
	public void theAccountSavesTheProfileChangesThePasswordAndLogsOut() throws Exception {
		elegirPais("es");
		entrar("ana@example.com", "secreto1");
		HomeActivity home = abrirCasa();
		Fragment cuenta = abrirCuenta(home);
		assertTrue(cuenta instanceof AccountLoggedInFragment);
		// The page's title starts clear of the toolbar's logo; the number's label, drawn from its
		// row's start over the code field, is not clipped to the number field.
		Toolbar barra = home.getActionBarToolbar();
		// The logo is the toolbar child whose drawable is the same object as the toolbar's logo.
		View logo = null;
		for (int i = 0; i < barra.getChildCount(); i++) {
			if (barra.getChildAt(i) instanceof ImageView && ((ImageView) barra.getChildAt(i)).getDrawable() == barra.getLogo()) {
				logo = barra.getChildAt(i);
			}
		}
		int[] titulo = new int[2];
		home.findViewById(R.id.activityTitle).getLocationOnScreen(titulo);
		// The title's left screen position must lie past the logo's right edge.
		assertTrue(titulo[0] > logo.getRight());
		// The number field's parent must not clip its children, so a label drawn over the code
		// field stays visible.
		assertFalse(((ViewGroup) campo(cuenta.getView(), "mobile_number").getParent()).getClipChildren());

		// The profile
		campo(cuenta.getView(), "first_name").setText("Ana María");
		click(cuenta.getView(), R.id.buttonSaveChanges);
		// Waits until the stored customer data holds the new first name, then checks the saved
		// toast.
		esperar(() -> "Ana María".equals(ConfigurationStore.getCustomerData().get("first_name")));
		assertEquals(texto(R.string.NEXTGEN_CHANGES_SAVED), ShadowToast.getTextOfLatestToast());

		// The password: the current one is asked for and checked.
		click(cuenta.getView(), R.id.buttonChangePassword);
		// The password dialog is a child fragment of the account page.
		ChangePasswordDialogFragment clave = dialogo(cuenta, ChangePasswordDialogFragment.class);
		escribir(clave.getView(), R.id.editTextCurrentPassword, "secreto9");
		escribir(clave.getView(), R.id.editTextPassword, "nueva123");
		escribir(clave.getView(), R.id.editTextConfirmPassword, "nueva123");
		click(clave.getView(), R.id.buttonOk);
		// A wrong current password only shows a toast; the dialog stays open.
		esperar(() -> "The current password is not correct".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(clave.isAdded());

		escribir(clave.getView(), R.id.editTextCurrentPassword, "secreto1");
		click(clave.getView(), R.id.buttonOk);
		// With the right current password, the dialog closes and the changed toast appears.
		esperar(() -> !clave.isAdded());
		assertEquals(texto(R.string.NEXTGEN_PASSWORD_CHANGED), ShadowToast.getTextOfLatestToast());

		// Log out, from the page's menu
		android.view.Menu menu = home.getActionBarToolbar().getMenu();
		assertNotNull(menu.findItem(R.id.action_logout));
		// Runs the log out item as a tap on it would, and idling lets the log out finish.
		menu.performIdentifierAction(R.id.action_logout, 0);
		shadowOf(getMainLooper()).idle();
		assertFalse(ConfigurationStore.isUserLoggedIn());
		assertTrue(paginaDeCuenta(home) instanceof AccountNotLoggedInFacebookFragment);

		// The new password is the one that opens the account now.
		entrar("ana@example.com", "nueva123");
	}

	@Test
	public void theAddressBookListsTheCustomersAddresses() throws Exception {
		elegirPais("es");
		entrar("ana@example.com", "secreto1");
		HomeActivity home = abrirCasa();
		click(abrirCuenta(home).getView(), R.id.buttonAddressBook);
		AddressBookActivity libreta = abrirSiguiente(home, AddressBookActivity.class);
		// Waits until the list has loaded before comparing the rows.
		esperar(() -> !direcciones(libreta).isEmpty());
		assertEquals(java.util.Arrays.asList("Calle Mayor 10, Centro, Madrid", "Carrer de Sueca 20, Ruzafa, Valencia"),
				direcciones(libreta));
		// Opened from the account it lists them: no choice to make, a tap keeps the screen.
		ListView lista = (ListView) libreta.findViewById(android.R.id.list);
		// From the account, the rows show no selection radio button.
		assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.radioButtonSelected).getVisibility());
		// Tapping the second row leaves the screen open.
		lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
		assertFalse(libreta.isFinishing());

		// Chosen from the basket: the current address is marked, also below the header of those the
		// restaurant doesn't deliver to (its JSON holds an object, which the list skips).
		ArrayList<Address> elegibles = new ArrayList<>();
		// Two addresses are built: the first can be delivered to, and the second is marked not
		// deliverable and carries a nested object.
		for (String json : new String[] { "{\"id\":1,\"formatted_customer_address\":\"A\"}",
				"{\"id\":2,\"is_delivery_available\":false,\"formatted_customer_address\":\"B\",\"meta\":{\"x\":1}}" }) {
			// Parsed with the address class's own deserializer, as the app does.
			elegibles.add(Address.ADDRESS_DESERIALIZER.deserialize(com.google.gson.JsonParser.parseString(json), Address.class, null));
		}
		// This is the basket's way in: the second address is the current one, and both are given
		// as the list to choose from.
		Intent cesta = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class).putExtra(AddressBookActivity.EXTRA_SELECTED_ADDRESS, elegibles.get(1))
				.putParcelableArrayListExtra(AddressBookActivity.EXTRA_ADDRESSES, elegibles);
		ListView elegir = (ListView) Robolectric.buildActivity(AddressBookActivity.class, cesta).setup().get().findViewById(android.R.id.list);
		// Position 2 is the second address, row 0 is the first address and row 1 is the header
		// between them.
		assertEquals(2, elegir.getCheckedItemPosition());
	}

	@Test
	public void anOrderWaitsForTheMobileNumberConfirmedBySms() throws Exception {
		// Luis's mobile number is not confirmed yet; his address is in Salamanca.
		elegirArea("es", 1, 103);
		// Logs in as the customer whose number is unconfirmed, before any screen opens.
		entrar("luis@example.com", "secreto2");
		HomeActivity home = abrirCasa();
		RestaurantActivity restaurante = abrirRestaurante(home, "Sushi Kobe");
		anadir(restaurante, "Sushi", "Nigiri set");
		// Back from the products list to the categories, so another category can be opened.
		restaurante.onBackPressed();
		anadir(restaurante, "Soups", "Miso soup");
		// The green button opens the basket; the wait lasts until the basket fragment holds its
		// calculated basket.
		restaurante.findViewById(R.id.greenButton).performClick();
		esperar(() -> contenido(restaurante) instanceof NewBasketFragment
				&& ((NewBasketFragment) contenido(restaurante)).getLatestBasketResponse() != null);
		NewBasketFragment cesta = (NewBasketFragment) contenido(restaurante);
		ViewPager pasos = (ViewPager) cesta.getView().findViewById(R.id.viewPager);
		// Taps next once for each page after the first and waits for the pager to reach it; with
		// three pages it taps twice and waits for pages 1 and 2.
		for (int paso = 1; paso < pasos.getAdapter().getCount(); paso++) {
			// A final copy of the loop counter for the lambda.
			int siguiente = paso;
			click(cesta.getView(), R.id.nextButton);
			esperar(() -> pasos.getCurrentItem() == siguiente);
		}
		// Cash, the first payment type: the order is placed and waits for the number.
		click(cesta.getView(), R.id.nextButton);
		// Placing the order starts the verification screen instead of finishing the checkout.
		esperar(() -> shadowOf(restaurante).peekNextStartedActivity() != null);
		FragmentHostActivity verificacion = abrirSiguiente(restaurante, FragmentHostActivity.class);
		assertTrue(mostrado(verificacion) instanceof SmsVerificationFragment);
		// The order code comes from the stored checkout of the current country. The server holds
		// the order at status 1 here, and the end of the test checks that it has moved on.
		String pedido = SharedPreferencesData.getOrderCheckout(SharedPreferencesData.getCountryCode()).orderCode;
		assertEquals(1, servidor.estadoPedido(pedido));
		View pantalla = mostrado(verificacion).getView();

		// A wrong code
		esperar(() -> servidor.ultimoSms("luis@example.com") != null);
		String sms = servidor.ultimoSms("luis@example.com");
		// Only the first digit is changed, to 9, or to 0 when it already is 9, so the code surely
		// differs; "123456" becomes "923456".
		escribir(pantalla, R.id.confirmationCode, (sms.charAt(0) == '9' ? "0" : "9") + sms.substring(1));
		esperar(() -> "The code is not correct".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(verificacion.isFinishing());

		// Another number: the country code from the picker, then a new SMS
		click(pantalla, R.id.buttonChangePhone);
		// Lets the change-phone views animate in before they are tapped.
		dejarCorrer(verificacion);
		View telefono = pantalla.findViewById(R.id.editPhoneView);
		click(telefono, R.id.countryCode);
		AlertDialog prefijos = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView lista = prefijos.getListView();
		int portugal = -1;
		// Builds each picker row from the adapter and keeps the last one whose title ends with "(
		// +351 )"; the index stays -1 if there is none.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			if (((TextView) fila.findViewById(R.id.row_title)).getText().toString().endsWith("( +351 )")) {
				portugal = i;
			}
		}
		// Choosing the row closes the picker dialog.
		lista.performItemClick(lista.getAdapter().getView(portugal, null, lista), portugal, portugal);
		shadowOf(getMainLooper()).idle();
		assertFalse(prefijos.isShowing());
		escribir(telefono, R.id.editPhoneNumber, "912345678");
		click(telefono, R.id.submitPhoneNumber);
		// Waits until the stored customer data has the new number and a new SMS has gone out, then
		// checks the stored country code.
		esperar(() -> "912345678".equals(ConfigurationStore.getCustomerData().get("mobile_number"))
				&& servidor.ultimoSms("luis@example.com") != null);
		assertEquals("+351", ConfigurationStore.getCustomerData().get("mobile_country_code"));
		dejarCorrer(verificacion);

		// Typing the right code alone completes the verification; the screen finishes itself with
		// RESULT_OK.
		escribir(pantalla, R.id.confirmationCode, servidor.ultimoSms("luis@example.com"));
		esperar(verificacion::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(verificacion).getResultCode());

		// Back at the basket: the order goes on, and its status screen opens.
		devolverResultado(restaurante, verificacion);
		// Once the result is received, the restaurant screen finishes and starts a
		// FragmentHostActivity that shows OrderStatusFragment for the same order code.
		assertTrue(restaurante.isFinishing());
		Intent estado = shadowOf(restaurante).getNextStartedActivity();
		assertEquals(OrderStatusFragment.class.getName(), estado.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
		assertEquals(pedido, estado.getStringExtra(OrderStatusFragment.BUNDLE_ORDER_CODE));
		assertTrue(servidor.estadoPedido(pedido) != 1);
	}

	// ------------------------------------------------------------------ the way a user goes

	private HomeActivity abrirCasa() {
		// setup takes the activity through create, start and resume; idling runs the work it
		// posted.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		pantallas.add(c);
		shadowOf(getMainLooper()).idle();
		return c.get();
	}

	/** The toolbar button opens the drawer, then the account item; the account page's child. */
	private Fragment abrirCuenta(HomeActivity home) {
		// Clicks every ImageButton in the toolbar; the navigation button among them opens the
		// drawer.
		android.support.v7.widget.Toolbar toolbar = home.getActionBarToolbar();
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		dejarCorrer(home);
		ListView drawer = (ListView) home.findViewById(R.id.drawerList);
		String nombre = app.getString(R.string.NEXTGEN_ACCOUNT);
		// Only the drawer rows currently laid out are searched, and the row whose text is the
		// account item is clicked.
		for (int i = 0; i < drawer.getChildCount(); i++) {
			TextView texto = (TextView) drawer.getChildAt(i).findViewById(android.R.id.text1);
			if (nombre.equals(texto.getText().toString())) {
				drawer.performItemClick(drawer.getChildAt(i), i, drawer.getItemIdAtPosition(i));
			}
		}
		dejarCorrer(home);
		return paginaDeCuenta(home);
	}

	/**
	 * Asserts the home content is the account page and returns the fragment inside its container.
	 */
	private static Fragment paginaDeCuenta(HomeActivity home) {
		shadowOf(getMainLooper()).idle();
		Fragment pagina = home.getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
		assertTrue(pagina instanceof AccountFragment);
		return pagina.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Opens the screen the activity started last (as Android would) and returns it. */
	private <T extends Activity> T abrirSiguiente(Activity desde, Class<T> tipo) {
		// getNextStartedActivity also removes the intent, so each started screen can be opened
		// only once.
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		assertEquals(tipo.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(tipo, intent).setup();
		pantallas.add(c);
		shadowOf(getMainLooper()).idle();
		return c.get();
	}

	/** The closed screen's result goes back to the one that started it. */
	private static void devolverResultado(Activity desde, Activity cerrada) {
		// The request for result is read back for its intent; receiveResult then delivers the
		// closed screen's code and data to the starting screen.
		ShadowActivity.IntentForResult pedido = shadowOf(desde).getNextStartedActivityForResult();
		ShadowActivity sombra = shadowOf(cerrada);
		shadowOf(desde).receiveResult(pedido.intent, sombra.getResultCode(), sombra.getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	/** Lets animations run: time passes and the screen is drawn, frame by frame. */
	private static void dejarCorrer(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// Thirty steps of 20 ms move the clock 600 ms, with a draw into a screen-sized bitmap
		// after each step.
		for (int i = 0; i < 30; i++) {
			shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			screen.draw(canvas);
		}
	}

	private static void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull(v);
		// The view must be shown, as a real tap would need, before it is clicked and the looper
		// idled.
		assertTrue(v.isShown());
		v.performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void escribir(Activity activity, int id, String texto) {
		escribir(activity.getWindow().getDecorView(), id, texto);
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void escribir(View root, int id, String texto) {
		((TextView) root.findViewById(id)).setText(texto);
	}

	private static String texto(int id) {
		// Strings are loaded through TranslationUtils as the app loads them, so comparisons match
		// the translated text.
		return TranslationUtils.getInstance().loadString(RuntimeEnvironment.getApplication(), null, null, id);
	}

	/** From the restaurants list of the home screen, taps the vendor and opens its screen. */
	private RestaurantActivity abrirRestaurante(HomeActivity home, String nombre) throws Exception {
		RecyclerView lista = (RecyclerView) home.findViewById(android.R.id.list);
		// Waits for the restaurant's row to appear as the list loads.
		esperar(() -> fila(lista, nombre) != null);
		fila(lista, nombre).performClick();
		RestaurantActivity r = abrirSiguiente(home, RestaurantActivity.class);
		// Opening also waits for a category row named "Sushi", which the restaurant used in this
		// test has.
		esperar(() -> contenido(r) instanceof RestaurantMenuCategoriesFragment && fila(lista(r), "Sushi") != null);
		return r;
	}

	/** Opens the menu category and adds the product with the add button of its row. */
	private static void anadir(RestaurantActivity r, String categoria, String producto) throws Exception {
		esperar(() -> contenido(r) instanceof RestaurantMenuCategoriesFragment && fila(lista(r), categoria) != null);
		ListView categorias = lista(r);
		View fila = fila(categorias, categoria);
		// The row's adapter position is needed for performItemClick.
		int pos = categorias.getPositionForView(fila);
		categorias.performItemClick(fila, pos, categorias.getItemIdAtPosition(pos));
		esperar(() -> contenido(r) instanceof RestaurantProductsFragment && fila(lista(r), producto) != null);
		// The row's right-hand view is the add button.
		fila(lista(r), producto).findViewById(R.id.rightView).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static Fragment contenido(RestaurantActivity r) {
		return r.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
	}

	private static ListView lista(RestaurantActivity r) {
		Fragment f = contenido(r);
		// Returns null while no fragment or view exists yet.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
	}



	/** The fragment a single-fragment screen shows. */
	private static Fragment mostrado(android.support.v4.app.FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** A dialog a fragment opened over itself. */
	private static <T extends Fragment> T dialogo(Fragment de, Class<T> tipo) {
		shadowOf(getMainLooper()).idle();
		// Idles first so a freshly opened dialog is attached; throws an AssertionError when none
		// of that type is found.
		for (Fragment f : de.getChildFragmentManager().getFragments()) {
			if (tipo.isInstance(f)) {
				return tipo.cast(f);
			}
		}
		throw new AssertionError("no " + tipo.getSimpleName() + " shown");
	}

	/** The rows of the address book. */
	private static List<String> direcciones(AddressBookActivity libreta) {
		ListView lista = (ListView) libreta.findViewById(android.R.id.list);
		List<String> textos = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Every row is built from the adapter, not only the visible ones; a row without an
			// address text, such as a header, gives null.
			View fila = lista.getAdapter().getView(i, null, lista);
			TextView texto = (TextView) fila.findViewById(R.id.textViewAddress);
			textos.add(texto != null ? texto.getText().toString() : null);
		}
		return textos;
	}

	/** Whether the screen shows this text (in the app's translation). */
	private static boolean muestra(View v, int texto) {
		String buscado = texto(texto);
		// Edit fields and hidden views never match, so typed text does not count; groups are
		// searched depth-first.
		if (v instanceof TextView && !(v instanceof android.widget.EditText) && v.isShown()) {
			return buscado.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (muestra(((ViewGroup) v).getChildAt(i), texto)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The form field of a configuration form element. */
	private static FormElementEditText campo(View root, String nombre) {
		FormElementEditText encontrado = buscarCampo(root, nombre);
		assertNotNull("no field " + nombre, encontrado);
		return encontrado;
	}

	private static FormElementEditText buscarCampo(View v, String nombre) {
		// Only a shown field whose configured name matches is returned; the first found
		// depth-first wins, and null means none.
		if (v instanceof FormElementEditText && v.isShown() && nombre.equals(((FormElementEditText) v).getFieldName())) {
			return (FormElementEditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				FormElementEditText f = buscarCampo(((ViewGroup) v).getChildAt(i), nombre);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
