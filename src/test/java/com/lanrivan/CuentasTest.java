/*
 * Exercises the account flows against the server the base class starts before each test. Each test
 * reaches its screen by clicking from the main activity. abrir takes the intent the previous
 * screen started and builds the next activity from it, so screens are chained by hand. Results go
 * back through receiveResult on the caller's shadow. Background requests complete only while
 * esperar runs the main looper, so checks on server-side accounts or on toasts that follow a
 * request come after an esperar. inicioConSesion seeds the stored credentials that make the main
 * screen log in by itself.
 */
package com.lanrivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanrivan.activities.AccederActivity;
import com.lanrivan.activities.CambiarContrasenaActivity;
import com.lanrivan.activities.CambiarDireccionActivity;
import com.lanrivan.activities.DatosDeUsuarioActivity;
import com.lanrivan.activities.DatosLNRActivity;
import com.lanrivan.activities.FAQActivity;
import com.lanrivan.activities.LanriVanActivity;
import com.lanrivan.activities.MiCuentaActivity;
import com.lanrivan.activities.MisDatosActivity;
import com.lanrivan.activities.NeveraRojaTabActivity;
import com.lanrivan.activities.RegistrarseActivity;
import com.lanrivan.activities.WebEncuestaActivity;
import com.lanrivan.datos.Constantes;
import com.lanrivan.datos.Datos;
import com.solvalio.android.eMMa;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: log in, register, Mis Datos and the account screens, about us, push tags. */
public class CuentasTest extends ConServidor {
	/**
	 * These must match the account the server accepts; ConServidor.iniciarSesion logs in with the
	 * same user and password.
	 */
	private static final String USER = "marta", EMAIL = "marta@correo.example", PASS = "nevera123";

	@Test
	public void logInFromMisDatosAfterAnEmptyAndAWrongPasswordAndForgottenPassword() throws Exception {
		MisDatosActivity misDatos = misDatos(inicio()).get();
		AccederActivity acceder = acceder(misDatos);
		escribir(acceder, R.id.editTextUsuario, EMAIL);
		acceder.findViewById(R.id.imageViewContinuar).performClick();
		// An empty password is rejected before any request, so the toast is there right after the
		// click.
		assertEquals(app.getString(R.string.no_pass), ShadowToast.getTextOfLatestToast());

		acceder.findViewById(R.id.textViewOlvidoPassword).performClick();
		// The password reset goes through the server, so its toast is waited for.
		esperarToast(app.getString(R.string.reset_login));

		escribir(acceder, R.id.editTextPassword, "nevera");
		acceder.findViewById(R.id.imageViewContinuar).performClick();
		// The wrong-password text is a literal, not a string resource, and it is waited for
		// because it appears only after the request.
		esperarToast("Usuario o contraseña incorrectos");

		escribir(acceder, R.id.editTextPassword, PASS);
		acceder.findViewById(R.id.imageViewContinuar).performClick();
		esperar(acceder::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(acceder).getResultCode());
		assertEquals("true", Datos.getPreferencia(app, "logueado"));
		assertEquals(USER, NeveraRojaApplication.usuario.getAlias());
		// The result is delivered by hand. Given RESULT_OK, Mis Datos goes on to start the account
		// screen.
		shadowOf(misDatos).receiveResult(acceder.getIntent(), Activity.RESULT_OK, null);
		assertEquals(MiCuentaActivity.class.getName(), shadowOf(misDatos).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerAfterDifferingPasswordsAndUnacceptedTerms() throws Exception {
		AccederActivity acceder = acceder(misDatos(inicio()).get());
		acceder.findViewById(R.id.buttonRegistrarse).performClick();
		RegistrarseActivity registro = abrir(acceder, RegistrarseActivity.class);
		escribir(registro, R.id.editTextUsuario, "luis");
		escribir(registro, R.id.editTextEmail, "luis@correo.example");
		escribir(registro, R.id.editTextPassword, "clave789");
		// The repeated password differs in its last character, so the first attempt must fail on
		// the mismatch.
		escribir(registro, R.id.editTextPasswordRepeat, "clave780");
		escribir(registro, R.id.editTextCodigoPostal, "28009");
		registro.findViewById(R.id.imageViewContinuar).performClick();
		assertEquals(app.getString(R.string.pass_distintas), ShadowToast.getTextOfLatestToast());
		escribir(registro, R.id.editTextPasswordRepeat, "clave789");
		registro.findViewById(R.id.imageViewContinuar).performClick();
		// Matching passwords pass the first check, and the unticked terms box is caught next.
		assertEquals(app.getString(R.string.aceptar_condiciones), ShadowToast.getTextOfLatestToast());

		((CheckBox) registro.findViewById(R.id.checkBoxAcepto)).setChecked(true);
		registro.findViewById(R.id.imageViewContinuar).performClick();
		esperar(registro::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(registro).getResultCode());
		// Reading the account back from the server proves the registration request carried the
		// postal code.
		assertEquals("28009", servidor.cuenta("luis@correo.example").cp);
		// The login screen receives the registration result and finishes with RESULT_OK itself,
		// logged in as the new user.
		shadowOf(acceder).receiveResult(registro.getIntent(), Activity.RESULT_OK, null);
		esperar(acceder::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(acceder).getResultCode());
		assertEquals("luis", NeveraRojaApplication.usuario.getAlias());
	}

	@Test
	public void misDatosShowsNeveurosThenPersonalDataAreSavedAfterAnEmptyName() throws Exception {
		MisDatosActivity misDatos = misDatos(inicioConSesion()).get();
		esperar(() -> texto(misDatos, R.id.textViewNeveuros).equals("350"));
		assertEquals(USER, texto(misDatos, R.id.textViewUsuario));
		// The text matches 350 neveuros shown as 35.00 euros, that is 350 / 10.
		assertEquals("Equivalen a 35.00 euros", texto(misDatos, R.id.textView2));
		DatosDeUsuarioActivity datos = abrir(miCuenta(misDatos, R.id.linearLayoutDatosDeUsuario), DatosDeUsuarioActivity.class);
		esperar(() -> texto(datos, R.id.editTextNombre).equals("Marta"));
		assertEquals("600111222", texto(datos, R.id.editTextTelefono));

		// A name of a single space is refused like an empty one, without a request.
		escribir(datos, R.id.editTextNombre, " ");
		datos.findViewById(R.id.buttonDatosUsuarioGuardar).performClick();
		assertEquals(app.getString(R.string.texto_nombre_vacio), ShadowToast.getTextOfLatestToast());
		escribir(datos, R.id.editTextNombre, "Marta Isabel");
		escribir(datos, R.id.editTextOtroTelefono, "915550000");
		datos.findViewById(R.id.buttonDatosUsuarioGuardar).performClick();
		esperar(datos::isFinishing);
		assertEquals("Marta Isabel", servidor.cuenta(USER).nombre);
		assertEquals("915550000", servidor.cuenta(USER).otroTelefono);
	}

	@Test
	public void changePasswordAfterAWrongOldOne() throws Exception {
		MisDatosActivity misDatos = misDatos(inicioConSesion()).get();
		CambiarContrasenaActivity cambio = abrir(miCuenta(misDatos, R.id.linearLayoutDatosContrasena), CambiarContrasenaActivity.class);
		escribir(cambio, R.id.editTextOldPassword, "nevera");
		escribir(cambio, R.id.editTextNewPassword, "helado456");
		escribir(cambio, R.id.editTextNewPassword2, "helado456");
		cambio.findViewById(R.id.buttonGuardarContrasena).performClick();
		// The wrong old password is only detected by the server, so the toast is waited for.
		esperarToast(app.getString(R.string.pass_nok));

		escribir(cambio, R.id.editTextOldPassword, PASS);
		cambio.findViewById(R.id.buttonGuardarContrasena).performClick();
		esperar(cambio::isFinishing);
		assertEquals(app.getString(R.string.pass_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("helado456", servidor.cuenta(USER).password);
		// The stored password preference follows the change, so later automatic logins use the new
		// one.
		assertEquals("helado456", Datos.getPreferencia(app, "password"));
	}

	@Test
	public void changeDeliveryAddressThroughTheGeocoderAfterAMissingNumber() throws Exception {
		MisDatosActivity misDatos = misDatos(inicioConSesion()).get();
		// The session expires and the stored password no longer works: the form asks for the login.
		servidor.caducarSesiones();
		Datos.setPreferencia(app, "password", "antigua");
		CambiarDireccionActivity direccion = abrir(miCuenta(misDatos, R.id.linearLayoutDatosDireccion), CambiarDireccionActivity.class);
		// With the session expired and the stored password wrong, the form starts the login screen
		// itself. iniciarSesion answers it and returns the result.
		esperar(() -> shadowOf(direccion).peekNextStartedActivity() != null);
		iniciarSesion(direccion);
		esperar(() -> texto(direccion, R.id.editTextCalle).equals("Calle Gran Vía"));
		assertEquals("2º B", texto(direccion, R.id.editTextComplemento));

		escribir(direccion, R.id.editTextCalle, "Calle de Alcalá");
		escribir(direccion, R.id.editTextNumero, "");
		direccion.findViewById(R.id.buttonGuardarDireccion).performClick();
		// The empty number is caught locally, with no geocoding request.
		assertEquals(app.getString(R.string.no_campos), ShadowToast.getTextOfLatestToast());
		escribir(direccion, R.id.editTextNumero, "120");
		escribir(direccion, R.id.editTextCodigoPostal, "28009");
		escribir(direccion, R.id.editTextComplemento, "1º A");
		direccion.findViewById(R.id.buttonGuardarDireccion).performClick();
		// Saving geocodes the address and shows a dialog of candidates. The wait ends once the
		// latest dialog holds that list.
		esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listViewAddress) != null);
		ListView candidatas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewAddress);
		// The candidate whose text contains the street name is clicked, and that completes the
		// save.
		shadowOf(candidatas).findItemContainingText("Alcalá").findViewById(R.id.textView4Direccion).performClick();
		esperar(direccion::isFinishing);
		assertEquals(app.getString(R.string.direccion_actualizada), ShadowToast.getTextOfLatestToast());
		assertEquals("28009", servidor.cuenta(USER).direccion.get("cp").getAsString());
		assertEquals("1º A", servidor.cuenta(USER).direccion.get("complemento").getAsString());
	}

	@Test
	public void logOutFromTheAccount() throws Exception {
		MiCuentaActivity cuenta = miCuenta(misDatos(inicioConSesion()).get(), 0);
		cuenta.findViewById(R.id.textViewCerrarSesion).performClick();
		// Confirms the logout dialog, which clears the login preference, the stored password and
		// the in-memory user.
		responder(DialogInterface.BUTTON_POSITIVE);
		assertTrue(cuenta.isFinishing());
		assertEquals("false", Datos.getPreferencia(app, "logueado"));
		assertEquals("", Datos.getPreferencia(app, "password"));
		assertFalse(NeveraRojaApplication.usuario.isLogged());
	}

	@Test
	public void expiredSessionLogsInAgainForTheNeveuros() throws Exception {
		ActivityController<MisDatosActivity> misDatos = misDatos(inicioConSesion());
		esperar(() -> texto(misDatos.get(), R.id.textViewNeveuros).equals("350"));
		servidor.caducarSesiones();
		servidor.cuenta(USER).neveuros = 420;
		// Pausing and resuming refetches the balance. The expired session forces a new login with
		// the stored credentials before the new value of 420 can show.
		misDatos.pause().resume();
		esperar(() -> texto(misDatos.get(), R.id.textViewNeveuros).equals("420"));
		assertTrue(NeveraRojaApplication.usuario.isLogged());
	}

	@Test
	public void aboutUsContactFaqAndSurvey() throws Exception {
		MisDatosActivity misDatos = misDatos(inicio()).get();
		misDatos.findViewById(R.id.linearLayoutLNR).performClick();
		DatosLNRActivity lnr = abrir(misDatos, DatosLNRActivity.class);
		lnr.findViewById(R.id.LinearLayoutContacto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonEnviarEmail).performClick();
		// The started intent wraps the mail intent under EXTRA_INTENT, as a chooser intent does,
		// so the address is read from the inner one.
		Intent correo = shadowOf(lnr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { app.getString(R.string.correo_lnr) }, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));

		lnr.findViewById(R.id.LinearLayoutPreguntasFrecuentes).performClick();
		FAQActivity faq = abrir(lnr, FAQActivity.class);
		ListView preguntas = (ListView) faq.findViewById(R.id.listViewForFAQ);
		esperar(() -> preguntas.getAdapter() != null);
		// The FAQ adapter is set only once the server's questions arrive. Each item is a map whose
		// "q" key holds the question text.
		assertEquals(3, preguntas.getAdapter().getCount());
		assertEquals("Pregunta 2: ¿Qué son los Nev€uros?", ((Map<?, ?>) preguntas.getAdapter().getItem(1)).get("q"));

		lnr.findViewById(R.id.LinearLayoutTeGustaNuestraApp).performClick();
		// Opening the survey finishes the about-us screen before the survey activity is built from
		// its intent.
		esperar(lnr::isFinishing);
		WebEncuestaActivity encuesta = abrir(lnr, WebEncuestaActivity.class);
		assertEquals("http://127.0.0.1:8089/encuesta", shadowOf((WebView) encuesta.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pushTagsOpenHistoryAccountFinderAndRestaurant() throws Exception {
		inicioConSesion();
		// Each tag opens the tab screen on a different tab. pestana reads the tab tag the screen
		// selected.
		assertEquals("Historico", pestana(push("GO_HISTORICO")));
		assertEquals("Mis Datos", pestana(push("GO_MICUENTA")));
		// The account tag also leaves the "mis_datos" preference at "false".
		assertEquals("false", Datos.getPreferencia(app, "mis_datos"));
		assertEquals("Localizador", pestana(push("GO_LOCALIZADOR")));
		assertEquals("Localizador", pestana(push("PUSHMESSAGE_FICHA_RESTAURANTE-101")));
		// The restaurant tag's suffix after the dash, "101", is kept as the id to open, and a flag
		// preference is set.
		assertEquals("101", Constantes.ABRIR_RESTAURANTE_ID);
		assertEquals("true", Datos.getPreferencia(app, "ABRIR_RESTAURANTE"));
	}

	/** The main screen; the first-run question about the location is answered "no". */
	private LanriVanActivity inicio() {
		LanriVanActivity main = Robolectric.buildActivity(LanriVanActivity.class).setup().get();
		// The first-run location question is answered no, so no location flow starts.
		responder(DialogInterface.BUTTON_NEGATIVE);
		return main;
	}

	/** A returning user: the main screen logs in by itself with the stored credentials. */
	private LanriVanActivity inicioConSesion() throws InterruptedException {
		Datos.setPreferencia(app, "logueado", "true");
		Datos.setPreferencia(app, "user", USER);
		Datos.setPreferencia(app, "password", PASS);
		LanriVanActivity main = inicio();
		// The auto-login is asynchronous. The "sesion" preference turning "true" marks it done.
		esperar(() -> Datos.getPreferencia(app, "sesion").equals("true"));
		return main;
	}

	/** Restaurants button, then the "Mis Datos" tab. */
	private ActivityController<MisDatosActivity> misDatos(LanriVanActivity main) {
		main.findViewById(R.id.boton_restaurantes).performClick();
		TabHost pestanas = abrir(main, NeveraRojaTabActivity.class).getTabHost();
		pestanas.setCurrentTabByTag("Mis Datos");
		// The tab's content intent is built into its own controller, because the tab host's
		// embedded activity is not reached directly here.
		Intent contenido = shadowOf(shadowOf(pestanas).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(MisDatosActivity.class, contenido).setup();
	}

	/** Logged out, "Mis Datos" offers the login screen. */
	private static AccederActivity acceder(MisDatosActivity misDatos) {
		misDatos.findViewById(R.id.linearLayoutMisDatos).performClick();
		responder(DialogInterface.BUTTON_POSITIVE);
		return abrir(misDatos, AccederActivity.class);
	}

	/** The account screen from "Mis Datos", then a click on one of its rows (0: none). */
	private static MiCuentaActivity miCuenta(MisDatosActivity misDatos, int fila) {
		misDatos.findViewById(R.id.linearLayoutMisDatos).performClick();
		MiCuentaActivity cuenta = abrir(misDatos, MiCuentaActivity.class);
		// Generated resource ids are never 0, so 0 safely means no click.
		if (fila != 0) {
			cuenta.findViewById(fila).performClick();
		}
		return cuenta;
	}

	/** A notification with the tag opened: the main screen started with it; the tab screen it opens, started. */
	private NeveraRojaTabActivity push(String tag) {
		Intent notificacion = new Intent(app, LanriVanActivity.class).putExtra(eMMa.EXTRA_PUSH_TAG, tag);
		LanriVanActivity main = Robolectric.buildActivity(LanriVanActivity.class, notificacion).setup().get();
		// Advances the looper clock 2 s so that work the main screen posts with a delay, such as
		// opening the tab screen, has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return abrir(main, NeveraRojaTabActivity.class);
	}

	private static String pestana(NeveraRojaTabActivity tabs) {
		return tabs.getTabHost().getCurrentTabTag();
	}

	/** The screen the given one started last, created and shown with the intent it was started with. */
	private static <T extends Activity> T abrir(Activity desde, Class<T> clase) {
		// getNextStartedActivity consumes the intent, so each started screen is opened once and a
		// later call sees a different one.
		Intent siguiente = shadowOf(desde).getNextStartedActivity();
		assertNotNull(siguiente);
		assertEquals(clase.getName(), siguiente.getComponent().getClassName());
		return Robolectric.buildActivity(clase, siguiente).setup().get();
	}

	/** Answers the dialog on screen (its buttons act through the main looper). */
	private static void responder(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		// The button's handler posts to the main looper, so idling it makes the dialog's effect
		// visible before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void escribir(Activity a, int id, String texto) {
		((TextView) a.findViewById(id)).setText(texto);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void esperarToast(String texto) throws InterruptedException {
		// Compares against the latest toast only, so an earlier toast with the same text would not
		// satisfy a later wait.
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}
}
