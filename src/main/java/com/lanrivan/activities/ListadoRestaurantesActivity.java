/*
 * Shows the restaurants near the user's current address: it loads them from a web service, filters
 * them on the device, and opens a restaurant's detail screen when one is tapped. When nothing has
 * been loaded yet, onResume decides how to start. If a usable address exists, GetRestaurantesTask
 * fetches the JSON, parseRestaurantData fills listaParaFiltrar, and aplicarFiltros copies the
 * restaurants that pass cumpleCriteriosDeFiltros into listaRestaurantes, which backs the list
 * adapter. If there is no address, it either runs a GPS lookup (locationResult, then the two
 * handlers, then buscarRestaurantesGps, which reverse-geocodes and starts the same fetch) or opens
 * the location picker. State is shared through static application fields (address, filter, basket,
 * selected restaurant) and through the last location kept in the local database.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.adapter.RestaurantesListAdapter;
import com.lanrivan.basedatos.BaseDatos;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Constantes;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.Localizacion;
import com.lanrivan.datos.Promocion;
import com.lanrivan.datos.Restaurante;
import com.lanrivan.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on members it does not declare, such as mostrarDialogoCarga, quitarDialogoCarga, ctx,
 * getMyLocation, locEncontrada, lat and lng, so these come from the superclass chain.
 */
public class ListadoRestaurantesActivity extends MainActivity{

    /**
     * The three request codes let onActivityResult tell which child screen returned: filters,
     * location picker or restaurant detail.
     */
    private static final int REQ_GO_FILTROS = 10;
    private static final int REQ_GO_NEARME = 11;
    private static final int REQ_GO_FICHA = 12;

    private RestaurantesListAdapter adapter;
    private ListView listView;

    /**
     * Holds the full, unfiltered result of the last fetch. A size of zero or less counts as
     * "nothing loaded yet": onResume then triggers a search, and a cancelled location pick closes
     * the screen.
     */
    private ArrayList<Restaurante> listaParaFiltrar;
    /**
     * Holds the filtered subset shown on screen. The list positions received in item clicks index
     * into this list, so it must be the same list the current adapter was built from.
     */
    private ArrayList<Restaurante> listaRestaurantes;

    private TextView tvUbicacion;

    private BaseDatos bd;
    /**
     * Reset to the generic error text at the start of each fetch, and replaced by the server's
     * "error" field when the response status is not zero.
     */
    private String error_message;
    private String texto_restaurantes;

    private boolean isFirstTime = true; //indicador para controlar si es la primera vez que se ejecuta y cambiar texto

    private ConstantesAdjust constantesAdjust;

    @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.listado);

            // The local database keeps the last used location and the saved locations that fill
            // the address label.
            bd = new BaseDatos(this);

            listaRestaurantes = new ArrayList<Restaurante>();
            listaParaFiltrar = new ArrayList<Restaurante>();
            listaRestaurantes = new ArrayList<Restaurante>();

            listView = (ListView) findViewById(R.id.listViewEncontrados);
            // If the basket already holds products from a different restaurant (compared by id),
            // the user must confirm before a new restaurant is opened. Otherwise the tapped
            // restaurant opens directly.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if ((NeveraRojaApplication.cestadeCompras != null) &&
                            (NeveraRojaApplication.cestadeCompras.getProductos().size() > 0) &&
                            (listaRestaurantes.get(position).getId() != NeveraRojaApplication.cestadeCompras.getRestaurante_id())) {
                        new AlertDialog.Builder(ListadoRestaurantesActivity.this).setIcon(R.drawable.ic_launcher)
                                .setTitle(getString(R.string.informacion))
                                .setMessage(getString(R.string.perder_cesta_actual))
                                .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                }).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // Replacing the basket with a new empty one discards the
                                        // current products before the other restaurant's detail
                                        // screen opens.
                                        NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
                                        NeveraRojaApplication.restaurante = listaRestaurantes.get(position);
                                        startActivityForResult(new Intent(ListadoRestaurantesActivity.this, RestauranteFichaActivity.class), REQ_GO_FICHA);
                                    }
                                }).create().show();
                    } else {
                        NeveraRojaApplication.restaurante = listaRestaurantes.get(position);
                        startActivityForResult(new Intent(ListadoRestaurantesActivity.this, RestauranteFichaActivity.class), REQ_GO_FICHA);
                    }
                }
            });
            ((TextView) findViewById(R.id.textViewCantidadEncontrados)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);

            // The location icon opens the picker under REQ_GO_NEARME, so a confirmed pick reloads
            // the list on return.
            findViewById(R.id.ImageViewLocalizador).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(ListadoRestaurantesActivity.this, MiUbicacionActivity.class), REQ_GO_NEARME);
                }
            });
            tvUbicacion = (TextView) findViewById(R.id.textViewUbicacion);
            // When the database has a last location, it is loaded into the shared address and
            // shown. Otherwise the label falls back to the current shared address text.
            if (bd.hayUltimaLocalizacion()) {
                NeveraRojaApplication.myAddress = Util.cargarUltimaDireccion(bd.getUltimaLocalizacion());
                tvUbicacion.setText(Util.addressToString(NeveraRojaApplication.myAddress));
            } else {
                if (!Util.primeraBusqueda) {
                    bd.insertarUltimaLocalizacion(Util.addressToLocation());
                    Util.primeraBusqueda = false;
                }
                tvUbicacion.setText(Util.getMiUbicacionAsString());
            }
            tvUbicacion.setTypeface(NeveraRojaApplication.tfAdelleBasic);
        }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of using the default back handling.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_listado_restaurant, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Marks the first menu item while the filter differs from its initial state. This assumes
        // item 0 of the inflated menu is the filter entry.
        if (!NeveraRojaApplication.filtro.isFiltroInicial()) {
            menu.getItem(0).setIcon(R.drawable.ic_menu_mark_marked);
        } else {
            menu.getItem(0).setIcon(R.drawable.ic_menu_mark);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.itemFiltros:
                startActivityForResult(new Intent(this, FiltrosActivity.class), REQ_GO_FILTROS);
                break;
            // Manual refresh: it shows the loading dialog and fetches again with the current
            // shared address.
            case R.id.itemActualizarLista:

                mostrarDialogoCarga(getString(R.string.buscando_restaurantes));
                new GetRestaurantesTask().execute();

                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A filter change re-filters the already loaded listaParaFiltrar without fetching again.
        // For example, with 20 loaded and 5 passing, the label reads "20 <mostrando> 5 <filtro>"
        // once a filter is active.
        if (requestCode == REQ_GO_FILTROS) {
            if (resultCode == RESULT_OK) {

                aplicarFiltros();
                // After the first confirmed filter change, the filtered-count wording in the label
                // becomes possible, because that condition requires isFirstTime to be false.
                isFirstTime = false;
                adapter = new RestaurantesListAdapter(listaRestaurantes, this);
                listView.setAdapter(adapter);

                texto_restaurantes = listaRestaurantes.size() + " " + getString(R.string.restaurantes_zona);

                if((!NeveraRojaApplication.filtro.isFiltroInicial())&&(!isFirstTime) && (NeveraRojaApplication.filtro.isAnyFilter() || Util.isAnyFilter)){ //algun filtro ha sido aplicado (no es la primera vez, no son todos restaurantes en la zona)
                    texto_restaurantes = listaParaFiltrar.size() + " " + getString(R.string.texto_mostrando) + " " + listaRestaurantes.size() + " " + getString(R.string.texto_filtro);
                }

                ((TextView) findViewById(R.id.textViewCantidadEncontrados)).setText(texto_restaurantes);
                // Depends on the adapter assigned just above, because compruebaNumeroRestaurantes
                // reads its count.
                compruebaNumeroRestaurantes();
            }
        } else if (requestCode == REQ_GO_NEARME) {
            // Emptying the unfiltered list makes the onResume that follows this callback see
            // nothing loaded, so it searches again with the newly chosen address.
            if (resultCode == RESULT_OK) {
                listaParaFiltrar = new ArrayList<Restaurante>();
            } else if (listaParaFiltrar.size() <= 0) {
                // The user left the picker without choosing and there is no list to show, so the
                // screen closes.
                finish();
            }
        } else if (requestCode == REQ_GO_FICHA) {
            if (resultCode == RESULT_OK) {
                // When hosted inside a TabActivity, a confirmed order from the detail screen
                // switches the parent to the "Historico" tab. Without a parent, nothing changes.
                TabActivity tActivity = (TabActivity) this.getParent();
                if (tActivity != null) {
                    TabHost tabhost = tActivity.getTabHost();
                    if (tabhost != null)
                        tabhost.setCurrentTabByTag("Historico");
                }
            }
        }
    }


    /*********************      CODIGO PARA OBTENER GPS     ************************/
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            // The callback can run on any thread, so the work moves to a new thread that prepares
            // a Looper. The two handlers were created with the activity and deliver their messages
            // on its main thread, so the UI work happens there. The locEncontrada guard ignores
            // any later callbacks once a location has been taken.
            final Location loc = location;
            new Thread() {
                public void run() {
                    Looper.prepare();
                    if (!locEncontrada) {
                        if (loc == null) {
                            // A null location means no fix was obtained: the user is told no
                            // restaurants were found and the loading dialog is dismissed.
                            locationNotActiveHandler.sendMessage(new Message());
                        } else {
                            locEncontrada = true;
                            totalResultados = false;
                            try {
                                // The shared current location is a copy of the fix with its
                                // accuracy forced to 100. Latitude and longitude are also kept in
                                // lat and lng for the handler.
                                MainActivity.currentLocation = new Location(loc);
                                MainActivity.currentLocation.setAccuracy(100);
                                lat = loc.getLatitude();
                                lng = loc.getLongitude();
                                locationFindedHandler.sendMessage(new Message());
                            } catch (Exception e) {
                            }
                        }

                    }
                }
            }.start();
        }
    };

    /**
     * Runs on the main thread to dismiss the loading dialog and show the "no restaurants" toast.
     */
    private Handler locationNotActiveHandler = new Handler() {
        public void handleMessage(Message msg) {
            quitarDialogoCarga();
            Toast.makeText(ListadoRestaurantesActivity.this, Html.fromHtml(
                    ListadoRestaurantesActivity.this.getString(R.string.no_restaurantes)), Toast.LENGTH_SHORT).show();
        }
    };


    // Handler de busqueda con GPS
    private Handler locationFindedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Copies the fix into the shared current location and the GPS coordinates, then starts
            // the reverse-geocoding task. If no location was marked as found, it shows the same
            // failure toast as locationNotActiveHandler.
            if (locEncontrada) {

                MainActivity.currentLocation.setLatitude(lat);
                MainActivity.currentLocation.setLongitude(lng);

                NeveraRojaApplication.gpsLat = MainActivity.currentLocation.getLatitude();
                NeveraRojaApplication.gpsLng = MainActivity.currentLocation.getLongitude();

                new buscarRestaurantesGps().execute();
            } else {
                quitarDialogoCarga();
                Toast.makeText(ListadoRestaurantesActivity.this, Html.fromHtml(
                        ListadoRestaurantesActivity.this.getString(R.string.no_restaurantes)), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Turns the GPS coordinates into an address and then starts the restaurant fetch. It returns 0
     * on success and -1 on any exception, including an empty address list.
     */
    public class buscarRestaurantesGps extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The query is "lat,lng". The web-service helper is expected to fill the shared
                // addresses list, whose first entry becomes the current address.
                Util.getAddressFromWebservice(ListadoRestaurantesActivity.this, NeveraRojaApplication.gpsLat + "," + NeveraRojaApplication.gpsLng, true);
                NeveraRojaApplication.myAddress = NeveraRojaApplication.addresses.get(0);
                new GetRestaurantesTask().execute();

            } catch (Exception e) {
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // GPS is switched off whatever the outcome, once the address lookup has finished.
            MainActivity.turnGPSOff(ListadoRestaurantesActivity.this);

            if (result == -1) {
                quitarDialogoCarga();
                Toast.makeText(ListadoRestaurantesActivity.this, Html.fromHtml(
                        ListadoRestaurantesActivity.this.getString(R.string.no_restaurantes)), Toast.LENGTH_SHORT).show();
            } else if (result == 0) {

                // Builds a saved-location record from the geocoded address. Single quotes are
                // stripped from the street and full-address text before storing.
                Localizacion localizacion = new Localizacion();
                localizacion.setLatitud(NeveraRojaApplication.myAddress.getLatitude());
                localizacion.setLongitud(NeveraRojaApplication.myAddress.getLongitude());
                localizacion.setCp(NeveraRojaApplication.myAddress.getPostalCode());
                localizacion.setCalle(NeveraRojaApplication.myAddress.getAddressLine(0).replace("'", ""));
                localizacion.setDireccion(Util.getMiUbicacionAsString().replace("'", ""));
                localizacion.setPoblacion(NeveraRojaApplication.myAddress.getSubAdminArea());
                localizacion.setProvincia(NeveraRojaApplication.myAddress.getLocality());

                // The street number comes from the address extras under "street_number". It
                // becomes an empty string when the extras or the key are missing.
                Bundle b = NeveraRojaApplication.myAddress.getExtras();
                if (b != null) {
                    String numero = null;
                    try {
                        numero = b.getString("street_number");
                    } catch (Exception e) {
                    }
                    localizacion.setNumero((numero == null) ? "" : numero);
                } else {
                    localizacion.setNumero("");
                }
                // The location is inserted only when an equal one is not already stored, so
                // repeated GPS searches at the same place add no duplicates.
                if (!bd.exiteLocalizacion(localizacion)) {
                    bd.insertarLocalizacion(localizacion);
                }

                // The address fields go into preferences only while "hay_direccion" is not "true",
                // so an address the user already has saved is never overwritten.
                if (!(Datos.getPreferencia(ListadoRestaurantesActivity.this, "hay_direccion") != null && Datos.getPreferencia(ListadoRestaurantesActivity.this, "hay_direccion").equals("true"))) {

                    Datos.setPreferencia(ListadoRestaurantesActivity.this, "cp", localizacion.getCp());
                    Datos.setPreferencia(ListadoRestaurantesActivity.this, "direccion", localizacion.getDireccion());
                    Datos.setPreferencia(ListadoRestaurantesActivity.this, "latitud", localizacion.getLatitud() + "");
                    Datos.setPreferencia(ListadoRestaurantesActivity.this, "longitud", localizacion.getLongitud() + "");
                    Datos.setPreferencia(ListadoRestaurantesActivity.this, "localidad", localizacion.getPoblacion());
                    Datos.setPreferencia(ListadoRestaurantesActivity.this, "provincia", localizacion.getProvincia());
                    Datos.setPreferencia(ListadoRestaurantesActivity.this, "numero", localizacion.getNumero());
                }

                // Refreshes the address label from the database's last location, using the same
                // fallback as in onCreate.
                tvUbicacion = (TextView) findViewById(R.id.textViewUbicacion);
                Log.d("DEBUG", bd.getUltimaLocalizacion().getDireccion());
                if (bd.hayUltimaLocalizacion()) {
                    NeveraRojaApplication.myAddress = Util.cargarUltimaDireccion(bd.getUltimaLocalizacion());
                    tvUbicacion.setText(Util.addressToString(NeveraRojaApplication.myAddress));
                } else {
                    if (!Util.primeraBusqueda) {
                        bd.insertarUltimaLocalizacion(Util.addressToLocation());
                        Util.primeraBusqueda = false;
                    }
                    tvUbicacion.setText(Util.getMiUbicacionAsString());
                }
                tvUbicacion.setTypeface(NeveraRojaApplication.tfAdelleBasic);
            }
        }
    }

    /*************************************************************/

    void locationClick() {
        try {
            // Asks the location helper for a fix, which is delivered to locationResult. Exceptions
            // from the request are only logged.
            getMyLocation().getLocation(ctx, locationResult);
        } catch (Exception e) {
            Log.e("locationClick Error", e.toString());
        }
    }


    protected void onResume() {

        // A search starts automatically only when the "mis_pedidos" preference is not "true" and
        // no list is loaded yet, so returning from a child screen keeps the current list.
        super.onResume();

        /*************** Analytics ***************/

        NeveraRojaApplication app = (NeveraRojaApplication) getApplication();
        // Records a screen view for the listing in the app's analytics tracker on each resume.
        Tracker t = app.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.analytics_listado_restaurantes));
        t.send(new HitBuilders.AppViewBuilder().build());

        /*****************************************/

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if ((Datos.getPreferencia(this, "mis_pedidos") == null || !Datos.getPreferencia(this, "mis_pedidos").equals("true")) && listaParaFiltrar.size() <= 0) {

            // An address counts as usable when it has more than two address-line indexes and a
            // non-zero latitude. Such an address is searched directly. Otherwise the code tries
            // GPS, or falls back to the manual location picker.
            if ((NeveraRojaApplication.myAddress != null) && (NeveraRojaApplication.myAddress.getMaxAddressLineIndex() > 1) && (NeveraRojaApplication.myAddress.getLatitude() != 0.0)) {

                mostrarDialogoCarga(getString(R.string.buscando_restaurantes));
                new GetRestaurantesTask().execute();

            } else {
                // GPS is used only when the "activate_gps" preference is "true" and the GPS or
                // network provider is enabled. Otherwise the user picks a location manually.
                if (Datos.getPreferencia(this, "activate_gps").equals("true")) {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        mostrarDialogoCarga(getString(R.string.buscando_restaurantes));
                        locationClick();
                    } else {
                        startActivityForResult(new Intent(this, MiUbicacionActivity.class), REQ_GO_NEARME);
                    }
                } else {
                    startActivityForResult(new Intent(this, MiUbicacionActivity.class), REQ_GO_NEARME);
                }
            }
        }

        // The address label is refreshed on every resume, even when no search is started.
        tvUbicacion = (TextView) findViewById(R.id.textViewUbicacion);
        Log.d("DEBUG", bd.getUltimaLocalizacion().getDireccion());
        if (bd.hayUltimaLocalizacion()) {
            NeveraRojaApplication.myAddress = Util.cargarUltimaDireccion(bd.getUltimaLocalizacion());
            tvUbicacion.setText(Util.addressToString(NeveraRojaApplication.myAddress));
        } else {
            if (!Util.primeraBusqueda) {
                bd.insertarUltimaLocalizacion(Util.addressToLocation());
                Util.primeraBusqueda = false;
            }
            tvUbicacion.setText(Util.getMiUbicacionAsString());
        }
        tvUbicacion.setTypeface(NeveraRojaApplication.tfAdelleBasic);
    }

    //Definimos  una clase con Generics y realizar hilos
    private class GetRestaurantesTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Returns 0 when the server answers with status 0 and the list is parsed, 1 when the
         * server reports another status, and 2 when there is no response or anything throws.
         */
        @Override
        protected Integer doInBackground(Void... arg0) {

            int result = 0;

            // Set before the try block, so the failure cases (codes 1 without a server message,
            // and 2) show the generic text.
            error_message = getString(R.string.error_generico);

            try {
                /*************** Analytics ***************/

                NeveraRojaApplication app = (NeveraRojaApplication) getApplication();
                Tracker t = app.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
                // The analytics screen name carries the URL-encoded address, town and area, so
                // each search is recorded with its location.
                t.setScreenName(
                        getString(R.string.analytics_resultados) +
                                URLEncoder.encode(Util.getMiUbicacionAsString(), "UTF-8") + "&" +
                                "poblacion=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getLocality(), "UTF-8") + "&" +
                                "provincia=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getSubAdminArea()));
                t.send(new HitBuilders.AppViewBuilder().build());

                /*****************************************/


                JSONObject jObject = Util.getJSONObjectRestaurantes(NeveraRojaApplication.URL_ENV + getString(R.string.url_listado_restaurantes) +
                                "?limite=0" +
                                "&lat=" + NeveraRojaApplication.myAddress.getLatitude() +
                                "&lng=" + NeveraRojaApplication.myAddress.getLongitude() +
                                "&calle=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getAddressLine(0), "UTF-8") +
                                "&numero=" +
                                "&cp=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getPostalCode(), "UTF-8") +
                                "&direccion=" + URLEncoder.encode(Util.getMiUbicacionAsString(), "UTF-8") +
                                "&poblacion=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getLocality(), "UTF-8") +
                                "&provincia=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getSubAdminArea(), "UTF-8")
                        , false, null
                );

                // The request sends limite=0, the coordinates, the encoded street, postal code,
                // full address, town and area, with an empty numero. The reply is expected as
                // {"status":..., "result":{"restaurantes":[...]}}.
                if (jObject != null) {

                    int status = jObject.getInt("status");

                    if (status == 0) {
                        JSONArray jRestaurantes = jObject.getJSONObject("result").getJSONArray("restaurantes");

                        // Replaces listaParaFiltrar with the newly parsed restaurants; filtering
                        // happens later on the UI thread.
                        parseRestaurantData(jRestaurantes);

                        if (listaParaFiltrar.size() < 0)//busqueda sin exito
                            result = 1;

                    } else {
                        /*********************   ERROR   ************************/
                        result = 1;
                        // A server-side error message, when given, replaces the generic text shown
                        // in the toast.
                        if (jObject.getString("error") != null) {
                            error_message = jObject.getString("error");
                        }
                        /*******************************************************/
                    }

                } else {
                    /*********************   ERROR   ************************/
                    result = 2;
                    /*******************************************************/
                }//if jObject != null

            } catch (Exception e) {
                /*********************   ERROR   ************************/
                result = 2;
                /*******************************************************/
            }

            return result;
        }//doInBackground

        /**
         * Runs on the UI thread and branches on the code from doInBackground.
         */
        protected void onPostExecute(Integer result) {

            /*************** Analytics ***************/

            NeveraRojaApplication app = (NeveraRojaApplication) getApplication();
            Tracker t = app.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
            t.setScreenName(getString(R.string.analytics_busqueda_restaurante));

            /*****************************************/


            switch (result) {

                // On success, the filtered list is rebuilt and a new adapter is attached. Only
                // then is the loading dialog dismissed.
                case 0: //todo bien
                    aplicarFiltros();
                    adapter = new RestaurantesListAdapter(listaRestaurantes, ListadoRestaurantesActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    quitarDialogoCarga();

                    // Adjust
                    constantesAdjust = new ConstantesAdjust();
                    // The device and app constants come from the DataController singleton, which
                    // replaces the empty instance created on the line above.
                    constantesAdjust = DataController.getInstance().getConstantesAdjust();

                    // Parameters for the home-screen Adjust event. The user id is added only when
                    // it is not null; city, zip and area come from the current address.
                    Map<String, String> parameters2 = new HashMap<String, String>();
                    parameters2.put("shop_country", "ES");
                    parameters2.put("app_version", constantesAdjust.getApp_version());
                    parameters2.put("display_size", constantesAdjust.getDisplay_size());
                    parameters2.put("duration", constantesAdjust.getDuration());
                    parameters2.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
                    parameters2.put("device_model", constantesAdjust.getDevice_model());
                    parameters2.put("device", constantesAdjust.getDevice());
                    if (NeveraRojaApplication.usuario.getUser_id() != null) parameters2.put("user_id", NeveraRojaApplication.usuario.getUser_id());

                    parameters2.put("city", NeveraRojaApplication.myAddress.getLocality());
                    parameters2.put("zip_code", NeveraRojaApplication.myAddress.getPostalCode());


                    if (String.valueOf(NeveraRojaApplication.myAddress.getLatitude()) != null) {
                        parameters2.put("latitude", String.valueOf(NeveraRojaApplication.myAddress.getLatitude()));
                    }

                    if (String.valueOf(NeveraRojaApplication.myAddress.getLongitude()) != null) {
                        parameters2.put("longitude", String.valueOf(NeveraRojaApplication.myAddress.getLongitude()));
                    }

                    parameters2.put("area_name", NeveraRojaApplication.myAddress.getSubAdminArea());


                    Adjust.trackEvent("272fp1", parameters2);
                    Log.i("Adjust", "Homescreen");
                    Log.i("Adjust", parameters2.toString());


                    ArrayList<String> restaurant_ids = new ArrayList<String>();
                    ArrayList<String> restaurant_names = new ArrayList<String>();

                    // Reports at most the first three restaurants of the filtered list. For
                    // example, 5 filtered gives ids 0 to 2, and 2 filtered gives both.
                    // List.toString produces values such as "[12, 34]".
                    if (listaRestaurantes.size() >= 3) {
                        for (int i = 0; i < 3; i++) {
                            restaurant_ids.add(i, String.valueOf(listaRestaurantes.get(i).getId()));
                            restaurant_names.add(i, listaRestaurantes.get(i).getNombre());
                        }
                    } else {
                        for (int i = 0; i < listaRestaurantes.size(); i++) {
                            restaurant_ids.add(i, String.valueOf(listaRestaurantes.get(i).getId()));
                            restaurant_names.add(i, listaRestaurantes.get(i).getNombre());
                        }
                    }

                    // Parameters for the restaurant-listing Adjust event: the same device and
                    // location data plus the language and the id and name lists built above.
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("shop_country", "ES");
                    parameters.put("app_version", constantesAdjust.getApp_version());
                    parameters.put("display_size", constantesAdjust.getDisplay_size());
                    parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
                    parameters.put("device_model", constantesAdjust.getDevice_model());
                    parameters.put("device", constantesAdjust.getDevice());
                    if (NeveraRojaApplication.usuario.getUser_id() != null) parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());

                    parameters.put("city", NeveraRojaApplication.myAddress.getLocality());
                    parameters.put("zip_code", NeveraRojaApplication.myAddress.getPostalCode());
                    parameters.put("latitude", String.valueOf(NeveraRojaApplication.myAddress.getLatitude()));
                    parameters.put("longitude", String.valueOf(NeveraRojaApplication.myAddress.getLongitude()));
                    parameters.put("area_name", NeveraRojaApplication.myAddress.getSubAdminArea());
                    parameters.put("language", constantesAdjust.getLanguage());
                    parameters.put("restaurant_ids", restaurant_ids.toString());
                    parameters.put("restaurant_names", restaurant_names.toString());


                    Adjust.trackEvent("itchmv", parameters);
                    Log.i("Adjust", "Restaurant Listing");
                    Log.i("Adjust", parameters.toString());


                    // Adjust -- end

                    texto_restaurantes = listaRestaurantes.size() + " " + getString(R.string.restaurantes_zona);
                    // The default label counts the filtered list. The "X mostrando Y" form appears
                    // only after a filter change has been confirmed and some filter is active.
                    if ((!NeveraRojaApplication.filtro.isFiltroInicial()) && (!isFirstTime) && (NeveraRojaApplication.filtro.isAnyFilter() || Util.isAnyFilter)) { //algun filtro ha sido aplicado (no es la primera vez, no son todos restaurantes en la zona)
                        texto_restaurantes = listaParaFiltrar.size() + " " + getString(R.string.texto_mostrando) + " " + listaRestaurantes.size() + " " + getString(R.string.texto_filtro);
                    }
                    ((TextView) findViewById(R.id.textViewCantidadEncontrados)).setText(texto_restaurantes);
                    // Shows the "no restaurants" dialog if the filtered list came out empty.
                    compruebaNumeroRestaurantes();

                    // A pending request to open a restaurant is consumed once: the flag and the
                    // stored id are reset to "false" and "-99" before searching. The id is read
                    // into a local first, so the reset does not lose it.
                    if (Datos.getPreferencia(ListadoRestaurantesActivity.this, "ABRIR_RESTAURANTE") != null && Datos.getPreferencia(ListadoRestaurantesActivity.this, "ABRIR_RESTAURANTE").equals("true")) {
                        Datos.setPreferencia(ListadoRestaurantesActivity.this, "ABRIR_RESTAURANTE", "false");
                        String id = Constantes.ABRIR_RESTAURANTE_ID;
                        Datos.setPreferencia(ListadoRestaurantesActivity.this, Constantes.ABRIR_RESTAURANTE_ID, "-99");
                        Constantes.ABRIR_RESTAURANTE_ID = "-99";
                        Restaurante encontrado = null;
                        // Only the filtered list is searched. A restaurant hidden by the active
                        // filters is not found, and if several ids match, the last one wins.
                        for (int i = 0; i < listaRestaurantes.size(); i++) {
                            if (id.equalsIgnoreCase(String.valueOf(listaRestaurantes.get(i).getId()))) {
                                encontrado = listaRestaurantes.get(i);
                            }
                        }

                        // If no id matched, no restaurant is opened.
                        if (encontrado != null) {
                            NeveraRojaApplication.restaurante = encontrado;
                            startActivityForResult(new Intent(ListadoRestaurantesActivity.this, RestauranteFichaActivity.class), REQ_GO_FICHA);
                        } else
                            System.out.println("ocurrio un error con el restaurante.");

                    }
                    /*************** Analytics ***************/
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getClass().getName())
                            .setAction("Página del listado").build());
                    /*****************************************/

                    break;
                // The server answered with a non-zero status: the dialog is dismissed and its
                // message, or the generic text, is shown.
                case 1: //error en los datos

                    quitarDialogoCarga();
                    Toast.makeText(ListadoRestaurantesActivity.this, error_message, Toast.LENGTH_LONG).show();
                    break;
                // No response or an exception: the generic message is shown. A timeout analytics
                // event is sent only when the timeout flag is set, and the flag is then cleared so
                // the event is not sent twice.
                case 2: //time out extremo

                    quitarDialogoCarga();
                    Toast.makeText(ListadoRestaurantesActivity.this, error_message, Toast.LENGTH_LONG).show();
                    Log.d(getClass().getName(), "Datos.timeOut B R" + Datos.timeoutBusqRestaurantes);

                    if (Datos.timeoutBusqRestaurantes) {
                        /*************** Analytics ***************/
                        t.send(new HitBuilders.EventBuilder()
                                        .setCategory(getClass().getName())
                                        .setAction("TimeOut").build()
                        );
                        /*****************************************/
                        Datos.timeoutBusqRestaurantes = false;
                    }
                    break;
            }//switch

        }//onPostExecute

    }//GetRestaurantesTask

    /**
     * Requires the adapter to be set, which both callers do just before calling. An empty adapter
     * produces an information dialog, unless the activity is already finishing.
     */
    protected void compruebaNumeroRestaurantes() {

        String error = getString(R.string.no_restaurantes);

        if (adapter.getCount() <= 0) {

            // If restaurants were loaded but all were filtered out, the address-specific message
            // replaces the plain "no restaurants" text.
            if (listaParaFiltrar != null && listaParaFiltrar.size() > 0)
                error = getString(R.string.no_restaurantes_direccion);


            if (!((Activity) ctx).isFinishing())
                new AlertDialog.Builder(this).setTitle(getString(R.string.informacion))
                        .setMessage(Html.fromHtml(error))
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).setIcon(getResources().getDrawable(R.drawable.ic_launcher)).create().show();
        }
    }

    /**
     * Builds a new list in the same order as the unfiltered one and swaps it into
     * listaRestaurantes. The unfiltered list is left as it was, so filters can be reapplied
     * without fetching again.
     */
    protected void aplicarFiltros() {

        ArrayList<Restaurante> listaTmp = new ArrayList<Restaurante>();
        for (int i = 0; i < listaParaFiltrar.size(); i++) {

            Restaurante restaurante = cumpleCriteriosDeFiltros(listaParaFiltrar.get(i));
            if (restaurante != null)
                listaTmp.add(restaurante);

        }

        listaRestaurantes = listaTmp;
    }

    /**
     * Returns r when it passes every active filter and null otherwise. It also changes r by
     * copying the delivery or takeaway minimum, delivery cost and time into the active fields the
     * adapter shows, so those values depend on the last filter pass.
     */
    private Restaurante cumpleCriteriosDeFiltros(Restaurante r) {
        double minEurosTmp;
        // With the service-type filter on, delivery needs both delivery support and an open
        // delivery service, and takeaway needs the same for pickup.
        if (NeveraRojaApplication.filtro.isFiltroTipoServicioOn()) {
            if (NeveraRojaApplication.filtro.isParaDomicilio()) {
                if (!r.isDomicilio() || !r.isDvOpen()) return null;
                r.setMinEuros(r.getMinEurosDV());
                r.setGastoEnvio(r.getGastoEnvioDV());
                r.setTiempo(r.getTiempoDV());
            } else {
                if (!r.isRecoger() || !r.isTkOpen()) return null;
                r.setMinEuros(r.getMinEurosTK());
                r.setGastoEnvio(r.getGastoEnvioTK());
                r.setTiempo(r.getTiempoTK());
            }
        } else {
            // Without that filter, the displayed values come from delivery when the service-type
            // text contains "dv", and from takeaway otherwise.
            if (r.getTipoServicio().contains("dv")) {
                r.setMinEuros(r.getMinEurosDV());
                r.setGastoEnvio(r.getGastoEnvioDV());
                r.setTiempo(r.getTiempoDV());
            } else {
                r.setMinEuros(r.getMinEurosTK());
                r.setGastoEnvio(r.getGastoEnvioTK());
                r.setTiempo(r.getTiempoTK());
            }
        }

        if (NeveraRojaApplication.filtro.isLugaresAbiertos()) {

            if (!r.isAbierto()) return null;

        }

        // The cost is parsed after removing "ñ" and turning a comma into a dot, so "1,50" becomes
        // 1.5 and is rejected. Unparseable text leaves envio at 0, so the restaurant passes.
        if (NeveraRojaApplication.filtro.isSinGastosEnvio()) {
            double envio = 0;

            try {
                envio = Double.parseDouble(r.getGastoEnvio().replace("ñ", "").replace(",", ".").trim());
            } catch (Exception e) {
            }

            if (envio != 0)
                return null;

        }

        //RANGO EUROS
        try {
            // The minimum order is parsed the same way, with spaces removed. For example, "10,00"
            // becomes 10.0 and is rejected when the filter allows 8. A parse failure keeps the
            // restaurant.
            minEurosTmp = Double.parseDouble(r.getMinEuros().replace("ñ", "").replace(" ", "").replace(",", "."));
            if (minEurosTmp > NeveraRojaApplication.filtro.getMinEuros())
                return null;
        } catch (Exception e) {
        }

        //TIEMPO APROX ENTREGA
        //'37' '1:00' '1:10' '45'
        try {
            // Times like "1:00" contain ":00" and become hours times 60 plus minutes, which is 60.
            // "45'" becomes 45. "1:10" fails to parse, so the restaurant is kept. A value above
            // the filter's time limit rejects it.
            String aux = "";

            if (r.getTiempo().contains(":00")) {
                String[] auxiliar = r.getTiempo().split(":");
                int minutos = (Integer.parseInt(auxiliar[0]) * 60) + (Integer.parseInt(auxiliar[1]));
                aux = minutos + "";
            } else {
                aux = r.getTiempo().replace("'", "").replace(" ", "").replace("00:", "").replace(":00", "");
            }

            double minTiempo = Double.parseDouble(aux);
            if (minTiempo > NeveraRojaApplication.filtro.getMinTiempo()) return null;
        } catch (Exception e) {
        }

        // FORMA DE PAGO
        boolean ok = false;

        // Index 0 of the filter's payment array means "any". Otherwise at least one index from 1
        // up must be set in both the filter and the restaurant.
        if (!NeveraRojaApplication.filtro.getFormaDePago()[0]) {
            for (int i = 1; i < NeveraRojaApplication.filtro.getFormaDePago().length; i++) {
                if (r.getFormaDePago()[i] && NeveraRojaApplication.filtro.getFormaDePago()[i]) {
                    ok = true;
                }
            }
            if (!ok) return null;
        }

        ok = false;
        // TIPO COMIDA
        if (NeveraRojaApplication.filtro.getTipoComida()[0]) {
            ok = true;
        } else {
            for (int i = 1; i < NeveraRojaApplication.filtro.getTipoComida().length; i++) {
                if (r.getTipoComida()[i] && NeveraRojaApplication.filtro.getTipoComida()[i]) {
                    ok = true;
                }
            }
        }

        if (!ok) return null;

        return r;
    }//cumpleCriteriosDeFiltros

    /*********************     LISTA RESTAURANTES ************************/

    public void parseRestaurantData(JSONArray jRestaurantes) {
        // Each JSON element becomes one restaurant. A JSONException on a required field stops
        // filling that restaurant, but it is still added with the fields already set. The new list
        // replaces listaParaFiltrar all at once at the end.
        ArrayList<Restaurante> nuevaLista = new ArrayList<Restaurante>();
        for (int i = 0; i < jRestaurantes.length(); i++) {
            JSONObject jObject;
            Restaurante r = new Restaurante();
            try {

                jObject = jRestaurantes.getJSONObject(i);

                r.setId(Long.parseLong(jObject.getString("restaurante_id")));
                r.setNombre(jObject.getString("ensenia"));
                r.setTipoComidaPrincipal(jObject.getString("sc"));
                r.setDireccion(jObject.getString("direccion"));
                r.setLocalidad(jObject.getString("localidad"));

                // The absolute value is stored, so a negative rating from the server is shown as
                // positive.
                r.setRating(Math.abs(jObject.getJSONObject("av").getDouble("rating")));

                JSONObject tmp = jObject.getJSONObject("rep");

                // Reads the "rep" object's "dv" and "tk" sections into the delivery and takeaway
                // fields.
                getDomicilioRecoger(tmp, r);

                // Distance and the price range are optional: a missing or non-numeric value leaves
                // the restaurant's default.
                try {
                    r.setDistance(Double.parseDouble(jObject.getString("distance")));
                } catch (Exception e) {

                }

                try {
                    r.setRangoMinimo(Double.parseDouble(jObject.getString("minimo")));
                } catch (Exception e) {

                }
                try {
                    r.setRangoMaximo(Double.parseDouble(jObject.getString("maximo")));
                } catch (Exception e) {

                }
                try {
                    // A promotion is active when "apl" is present and not "0". Any failure stops
                    // reading further promotions for that restaurant, but keeps those already
                    // added.
                    JSONArray promos = jObject.getJSONArray("promo");
                    for (int a = 0; a < promos.length(); a++) {
                        Promocion promocion = new Promocion();
                        JSONObject promo = promos.getJSONObject(a);
                        promocion.setInfo(promo.getString("info"));
                        promocion.setNombre(promo.getString("nom"));
                        promocion.setValor(String.valueOf(promo.getInt("valor_aplicable")));
                        if (promo.has("apl")) {
                            if (!promo.getString("apl").equals("0")) {
                                promocion.setActiva(true);
                            }
                        }
                        if(promo.has("url_logo"))
                            promocion.setImagePromo(promo.getString("url_logo"));

                        r.getPromociones().add(promocion);
                    }


                } catch (Exception e) {

                }

                // Each payment code in "mpa" sets the matching flag when it lies between 1 and the
                // array length minus one. Other codes are ignored, so index 0 is never set from
                // the data.
                JSONArray jPago = jObject.getJSONArray("mpa");

                for (int j = 0; j < jPago.length(); j++) {
                    String str = jPago.getString(j);
                    if (str != null) {
                        int fPago = Integer.parseInt(str);
                        if (fPago >= 1 && fPago < r.getFormaDePago().length) {
                            r.getFormaDePago()[fPago] = true;
                        }
                    }
                }

                // Only an "open" value of 1 marks the restaurant as open; any other number marks
                // it closed.
                int abierto = jObject.getInt("open");
                if (abierto == 1)
                    r.setAbierto(true);
                else
                    r.setAbierto(false);

                r.setLogo(jObject.getString("logo"));
                r.setTipoServicio(jObject.getString("tp"));

                try {

                    // Food-type codes in "tc" set flags for indexes above 0 and below the array
                    // length. Bad entries are skipped one by one.
                    JSONArray jTC = jObject.getJSONArray("tc");
                    for (int tc = 0; tc < jTC.length(); tc++) {
                        try {
                            int index = Integer.parseInt(jTC.getString(tc));
                            if ((index > 0) && (index < r.getTipoComida().length))
                                r.getTipoComida()[index] = true;
                        } catch (Exception e) {
                        }
                    }

                } catch (Exception e) {
                }


                try {
                    JSONObject jHR = jObject.getJSONObject("hr");

                    // horario[day][0] holds the two takeaway slots and horario[day][1] the two
                    // delivery slots, for the days keyed "1" to "7". A missing day or section
                    // leaves those entries null.
                    String horario[][][] = new String[7][2][2];
                    String dias[] = new String[]{"1", "2", "3", "4", "5", "6", "7"};

                    for (int hr = 0; hr < 7; hr++) {
                        JSONObject jDia = null;
                        try {
                            jDia = jHR.getJSONObject(dias[hr]);
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray jTk = jDia.getJSONArray("tk");
                            // Brackets and quotes are removed and commas become " - ", so a slot
                            // read as ["12:00","16:00"] becomes 12:00 - 16:00.
                            horario[hr][0][0] = new String(jTk.getString(0)).replace("[", "").replace("]", "").replace(",", " - ").replace("\"", "");
                            horario[hr][0][1] = new String(jTk.getString(1)).replace("[", "").replace("]", "").replace(",", " - ").replace("\"", "");
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray jDv = jDia.getJSONArray("dv");
                            horario[hr][1][0] = new String(jDv.getString(0)).replace("[", "").replace("]", "").replace(",", " - ").replace("\"", "");
                            horario[hr][1][1] = new String(jDv.getString(1)).replace("[", "").replace("]", "").replace(",", " - ").replace("\"", "");
                        } catch (Exception e) {
                        }

                    }

                    r.setHorario(horario);


                } catch (Exception e) {
                }


            } catch (JSONException e) {

            }//try catch

            nuevaLista.add(r); //insertamos el restaurante

        }//for i

        listaParaFiltrar = nuevaLista;

    }// parseRestaurantData

    /******************************************************/

    private void getDomicilioRecoger(JSONObject jObject, Restaurante r) {
        // The presence of a "dv" or "tk" object decides whether delivery or takeaway is offered.
        // When it is missing, that service is marked as not offered and its values keep their
        // defaults.
        JSONObject dv, tk;

        try {
            dv = jObject.getJSONObject("dv");
            r.setDomicilio(true);
            r.setMinEurosDV(dv.getString("pedido_minimo"));
            r.setGastoEnvioDV(dv.getString("precio"));
            r.setTiempoDV(dv.getString("tiempo_entrega"));

            try {
                // A service counts as open only when "is_open" equals "1". A missing key makes it
                // closed without affecting the other fields.
                r.setDvOpen(dv.getString("is_open").equalsIgnoreCase("1"));
            } catch (Exception e) {
                r.setDvOpen(false);
            }
        } catch (JSONException e) {
            r.setDomicilio(false);
        }


        try {
            tk = jObject.getJSONObject("tk");
            r.setRecoger(true);
            r.setMinEurosTK(tk.getString("pedido_minimo"));
            r.setGastoEnvioTK(tk.getString("precio"));
            r.setTiempoTK(tk.getString("tiempo_entrega"));

            try {
                // Same rule as for delivery: takeaway is open only when its "is_open" is "1".
                r.setTkOpen(tk.getString("is_open").equalsIgnoreCase("1"));
            } catch (Exception e) {
                r.setTkOpen(false);
            }
        } catch (JSONException e) {
            r.setRecoger(false);
        }

    }

}
