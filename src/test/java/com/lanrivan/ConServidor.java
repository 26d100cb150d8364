package com.lanrivan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrivan.servidor.ServidorLanriVan;
import com.lanrivan.util.Util;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: a fresh stand-in web API on the port the app's strings name, a fresh
 * client session, and a way to wait for the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
	protected ServidorLanriVan servidor;
	protected NeveraRojaApplication app;

	@Before
	public void arrancarServidor() throws Exception {
		servidor = new ServidorLanriVan().arrancar(ServidorLanriVan.PUERTO);
		app = (NeveraRojaApplication) RuntimeEnvironment.getApplication();
		// The app keeps its session and basket in statics, which outlive one test.
		NeveraRojaApplication.cookieStore = null;
		NeveraRojaApplication.cestadeCompras = null;
		NeveraRojaApplication.restaurante = null;
		Util.hasCupon = false;
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	/** Runs the main looper (where background tasks post their results) until the condition holds. */
	protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 15000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
