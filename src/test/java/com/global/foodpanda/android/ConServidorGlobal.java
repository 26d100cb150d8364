package com.global.foodpanda.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetAllCitiesRequest;
import com.global.foodpanda.android.net.requests.GetAllCountriesRequest;
import com.global.foodpanda.android.net.requests.GetCityRequest;
import com.global.foodpanda.android.net.requests.GetCustomerInfoRequest;
import com.global.foodpanda.android.net.requests.UserTokenRequest;
import com.global.foodpanda.android.servidor.ServidorGlobal;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.serverUtils.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the com.global job tests: a fresh stand-in REST API (ServidorGlobal, state read anew
 * from its seed) for every test, the app as a fresh install (no country chosen, no token), a way
 * to wait for the app's requests, and helpers that set up what the pickers and the login screen
 * would (through the app's own requests).
 *
 * <p>Seed: countries "es" (areas: Madrid 1 with Centro 101, Chamberí 102, Salamanca 103; Valencia 2
 * with Ruzafa 201, El Carmen 202) and "pt" (polygons: Lisboa 11). Customer ana@example.com /
 * secreto1 (mobile confirmed), luis@example.com / secreto2 (mobile not confirmed).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidorGlobal {
    protected ServidorGlobal servidor;
    protected Context app;

    @Before
    public void arrancarServidorGlobal() throws Exception {
        servidor = ServidorGlobal.arrancar();
        app = RuntimeEnvironment.getApplication();
        // Statics outlive one test: the request queue, the token, the stored configuration, the cart.
        Network.stopPendingRequests();
        SharedPreferencesData.forceCleanPreferences(app);
        // commit() is synchronous, so the file is empty before the test starts. apply() would
        // write later.
        app.getSharedPreferences("reloadConfiguration", Context.MODE_PRIVATE).edit().clear().commit();
        ConfigurationStore.clearData();
        Network.setOAuthData(null);
        ShoppingCart.setInstance(null);
        FoodpandaApplication.sOpenWithDeeplink = false;
    }

    @After
    public void pararServidorGlobal() {
        Network.stopPendingRequests();
        ShoppingCart.setInstance(null);
        // JUnit runs @After even when @Before threw, and then servidor may still be null.
        if (servidor != null) {
            servidor.parar();
        }
    }

    /** Runs the main looper (where Volley delivers) until the condition holds; 15 s at most. */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // 15_000_000_000 ns is 15 s. nanoTime is monotonic, so clock changes cannot stretch or cut
        // the wait.
        long fin = System.nanoTime() + 15_000_000_000L;
        while (!condicion.getAsBoolean()) {
            if (System.nanoTime() > fin) {
                throw new AssertionError("timed out waiting");
            }
            // Volley delivers on the main looper, which does not run by itself here. idle() runs
            // what is posted, and the sleep gives the network threads time instead of spinning.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, to run what that last delivery posted, so
        // callers see settled views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a request delivered: its answer or its error. */
    protected static class Resultado<T> implements VolleyListener<T> {
        public T valor;
        public VolleyError error;
        /**
         * Completion is a separate flag, so a null answer still ends the wait. Both callbacks set
         * it, so an error ends it too.
         */
        public boolean listo;

        public Resultado() {
        }

        @Override
        public void onResponse(T response) {
            valor = response;
            listo = true;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
            listo = true;
        }
    }

    /** Starts a request of the app, waits for it and returns its answer (fails on an error). */
    protected static <T> T pedir(JsonRequest<T> peticion, Resultado<T> resultado) throws InterruptedException {
        peticion.start();
        esperar(() -> resultado.listo);
        if (resultado.error != null) {
            // The VolleyError is kept as the cause.
            throw new AssertionError("request failed: " + resultado.error, resultado.error);
        }
        return resultado.valor;
    }

    /**
     * Chooses the country as the country picker does: the served list, then AddressUtils (the
     * country's url becomes the base, its configuration and default language are loaded).
     */
    protected AddressUtils elegirPais(String codigo) throws InterruptedException {
        Resultado<ArrayList<Country>> paises = new Resultado<>();
        ArrayList<Country> lista = pedir(new GetAllCountriesRequest(null, paises), paises);
        Country pais = null;
        // No break, so with repeated codes the last match wins. Case is ignored.
        for (Country c : lista) {
            if (codigo.equalsIgnoreCase(c.getCode())) {
                pais = c;
            }
        }
        if (pais == null) {
            throw new AssertionError("no country " + codigo + " in the list");
        }
        AddressUtils direcciones = new AddressUtils(null, false);
        direcciones.updateCountryData(pais);
        // updateCountryData loads the configuration and the language asynchronously. Saving before
        // both are set would store an incomplete configuration.
        esperar(() -> ConfigurationStore.getConfiguration().getApiConfiguration() != null
                && ConfigurationStore.getConfiguration().getLanguage() != null);
        // Stored, as the picker would, for screens that read the saved configuration.
        ConfigurationStore.saveConfiguration();
        return direcciones;
    }

    /** Country, city and area as the pickers leave them (area countries: "es"). */
    protected AddressUtils elegirArea(String codigo, int ciudadId, int areaId) throws InterruptedException {
        AddressUtils direcciones = elegirPais(codigo);
        City ciudad = elegirCiudad(direcciones, ciudadId);
        Resultado<ServerAnswer<Area>> areas = new Resultado<>();
        ServerAnswer<Area> respuesta = pedir(new GetCityRequest(ciudad, null, areas), areas);
        Area area = null;
        // Elements are cast one by one. With repeated ids the last match wins.
        for (Object a : respuesta.getDataList()) {
            if (((Area) a).getId() == areaId) {
                area = (Area) a;
            }
        }
        if (area == null) {
            throw new AssertionError("no area " + areaId + " in city " + ciudadId);
        }
        direcciones.setSelectedSubArea(area, true);
        // Saved again, now with the area.
        ConfigurationStore.saveConfiguration();
        return direcciones;
    }

    private City elegirCiudad(AddressUtils direcciones, int ciudadId) throws InterruptedException {
        Resultado<ArrayList<City>> ciudades = new Resultado<>();
        City ciudad = null;
        for (City c : pedir(new GetAllCitiesRequest(null, ciudades), ciudades)) {
            if (c.getId() == ciudadId) {
                ciudad = c;
            }
        }
        if (ciudad == null) {
            throw new AssertionError("no city " + ciudadId);
        }
        // The city is chosen on direcciones before the caller requests its areas.
        direcciones.setSelectedCity(ciudad, true);
        return ciudad;
    }

    /**
     * Logs in as the login screen does: the password grant, then the customer's data; both are
     * stored where the app keeps them (a country must be chosen first).
     */
    protected TreeMap<String, String> entrar(String email, String password) throws InterruptedException {
        Resultado<OAuthData> token = new Resultado<>();
        OAuthData datos = pedir(new UserTokenRequest(token, null, email, password), token);
        // The token is set before the customer request starts, the order the login screen keeps.
        Network.setOAuthData(datos);
        Resultado<TreeMap<String, String>> cliente = new Resultado<>();
        TreeMap<String, String> perfil = pedir(new GetCustomerInfoRequest(null, cliente, null), cliente);
        ConfigurationStore.saveCustomerData(perfil);
        return perfil;
    }

    /** The texts of a view and of the views in it, in order. */
    protected static List<String> textos(View v) {
        List<String> r = new ArrayList<>();
        // TextView is checked before ViewGroup, so any TextView subclass, EditText included, adds
        // its own text. The walk is depth first, in child order.
        if (v instanceof TextView) {
            r.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                r.addAll(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return r;
    }

    /** The row of a list that shows the text, or null (a RecyclerView is laid out first). */
    protected static View fila(ViewGroup lista, String texto) {
        // Null when the list does not exist yet, so this can sit inside esperar.
        if (lista == null) {
            return null;
        }
        if (lista instanceof RecyclerView) {
            // A RecyclerView creates row views only when laid out. Measuring it at exactly 480 by
            // 4000 px makes rows exist to be searched. Rows that would start below 4000 px are
            // never created, so they are never found.
            lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 480, 4000);
        }
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (textos(lista.getChildAt(i)).contains(texto)) {
                return lista.getChildAt(i);
            }
        }
        return null;
    }
}
