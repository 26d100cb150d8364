package com.lanrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrivan.activities.AccederActivity;
import com.lanrivan.activities.ListadoRestaurantesActivity;
import com.lanrivan.activities.MiUbicacionActivity;
import com.lanrivan.dialogs.AddressSelectDialog;
import com.lanrivan.servidor.ServidorLanriVan;
import com.lanrivan.util.Util;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the job tests: a fresh stand-in web API on the port the app's strings name, a fresh
 * client session, a way to wait for the app's background tasks, and the typed search address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
	protected ServidorLanriVan servidor;
	protected NeveraRojaApplication app;

	@Before
	public void arrancarServidor() throws Exception {
		// A new server each test on one fixed port. It is stopped in @After so the next test can
		// bind the same port.
		servidor = new ServidorLanriVan().arrancar(ServidorLanriVan.PUERTO);
		app = (NeveraRojaApplication) RuntimeEnvironment.getApplication();
		// The app keeps its session and basket in statics, which outlive one test.
		NeveraRojaApplication.cookieStore = null;
		NeveraRojaApplication.cestadeCompras = null;
		NeveraRojaApplication.restaurante = null;
		// Util.hasCupon is also static state carried across tests.
		Util.hasCupon = false;
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	/** Runs the main looper (where background tasks post their results) until the condition holds. */
	protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// Wall-clock limit of 15 s.
		long fin = System.currentTimeMillis() + 15000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("timed out waiting");
			}
			// Runs results already posted; the sleep gives real time to background threads, which
			// the looper does not drive.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last pass, so work posted around the moment the condition turned true also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as marta on the login screen the activity started, and hands it the result. */
	protected static void iniciarSesion(Activity desde) throws InterruptedException {
		// getNextStartedActivity consumes the intent; the caller must not have taken it already.
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(AccederActivity.class.getName(), intent.getComponent().getClassName());
		AccederActivity acceder = Robolectric.buildActivity(AccederActivity.class, intent).setup().get();
		((EditText) acceder.findViewById(R.id.editTextUsuario)).setText("marta");
		((EditText) acceder.findViewById(R.id.editTextPassword)).setText("nevera123");
		acceder.findViewById(R.id.imageViewContinuar).performClick();
		// The login screen finishes once the server has answered.
		esperar(acceder::isFinishing);
		// Delivers the login screen's result to the activity that asked, as the platform would.
		shadowOf(desde).receiveResult(intent, shadowOf(acceder).getResultCode(), shadowOf(acceder).getResultIntent());
	}

	/** MiUbicacion opened by the list: types the address, takes the first candidate, back to the list. */
	protected static void elegirDireccionEscrita(ActivityController<ListadoRestaurantesActivity> listado, Intent pedida, String direccion)
			throws InterruptedException {
		assertEquals(MiUbicacionActivity.class.getName(), pedida.getComponent().getClassName());
		MiUbicacionActivity ubicacion = Robolectric.buildActivity(MiUbicacionActivity.class, pedida).setup().get();
		// Taken before typing, so an older address dialog is not mistaken for the new one.
		Dialog antes = dialogo();
		escribirDireccion(ubicacion, direccion);
		esperar(() -> dialogo() instanceof AddressSelectDialog && dialogo() != antes);
		ListView candidatas = (ListView) dialogo().findViewById(R.id.listViewAddress);
		// getView(0, null, …) inflates the first row on its own; clicking its text view selects
		// that candidate.
		candidatas.getAdapter().getView(0, null, candidatas).findViewById(R.id.textView4Direccion).performClick();
		assertTrue(ubicacion.isFinishing());
		volverCon(listado, pedida, shadowOf(ubicacion).getResultCode());
	}

	protected static void escribirDireccion(MiUbicacionActivity ubicacion, String direccion) {
		EditText campo = (EditText) ubicacion.findViewById(R.id.editTextDireccion);
		campo.setText(direccion);
		// IME_ACTION_GO starts the address search as the keyboard's Go key would.
		campo.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	/** Back on the list with a screen's result: the list pauses, gets the result, resumes and searches. */
	protected static void volverCon(ActivityController<ListadoRestaurantesActivity> listado, Intent pedida, int resultado)
			throws InterruptedException {
		// The platform's order: the result reaches a paused activity, then it resumes and
		// searches.
		listado.pause();
		shadowOf(listado.get()).receiveResult(pedida, resultado, null);
		listado.resume();
		// Done when no progress dialog is showing.
		esperar(() -> !cargando());
	}

	/** Whether a loading (progress) dialog is showing. */
	protected static boolean cargando() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof ProgressDialog) {
				return true;
			}
		}
		return false;
	}

	/** The latest dialog still showing that is not a progress dialog, or null. */
	protected static Dialog dialogo() {
		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		// Searched newest first, skipping progress dialogs and dismissed ones.
		for (int i = dialogos.size() - 1; i >= 0; i--) {
			if (dialogos.get(i).isShowing() && !(dialogos.get(i) instanceof ProgressDialog)) {
				return dialogos.get(i);
			}
		}
		return null;
	}
}
