/*
 * Lets the user pick the location the app works with in one of three ways: tapping a saved
 * location, typing an address, or using the device position. Typed text and GPS coordinates both
 * go through the ObtenerLocalizaciones background task, which geocodes them, reads the results
 * from NeveraRojaApplication.addresses and offers the matches in a choice dialog. On the GPS path,
 * locationClick requests a fix and locationResult hands it to locationFindedHandler. That handler
 * stores the coordinates in NeveraRojaApplication.gpsLat/gpsLng and starts a search only when
 * obtener_localizaciones is set. The "activate_gps" preference decides whether the user is asked
 * before the position is used.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.adapter.LocalizacionesListAdapter;
import com.lanrivan.basedatos.BaseDatos;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.Localizacion;
import com.lanrivan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MiUbicacionActivity extends MainActivity {

	/**
	 * Holds the choice dialog built after a successful search, so onPause can dismiss it; the
	 * error dialog in onPostExecute is a local variable and is not stored here.
	 */
	private AlertDialog dialog;
	/**
	 * Non-empty address strings from the latest geocoding run; it is rebuilt on each run, and its
	 * size decides the task's result.
	 */
	private ArrayList<String> direcciones;

	// para localizar al usuario
	private EditText etDireccion;
	/**
	 * Trimmed text from the address field, set on the UI thread before the task starts and read by
	 * the task when searching by text.
	 */
	private String myAddress;
	/**
	 * Message for failed searches, written by the task and by both location handlers; being
	 * static, it is shared by all instances of the activity.
	 */
	private static String mensaje;

	// para usar el gps
	private TextView tvMiUbicacionGPS;

	private Address tmpAddress;
	/**
	 * Sized one larger than the geocoder result list, so its last slot stays null.
	 */
	private String[] ubicaciones;

	private TextView texto_ultimas_localizaciones;
	private BaseDatos bd;
	/**
	 * Same list the adapter displays, so a clicked list position indexes it directly.
	 */
	private ArrayList<Localizacion> localizaciones;
	private ListView listaLocalizaciones;

	/**
	 * Passed as the task's gps flag to request a search by the current coordinates instead of the
	 * typed text.
	 */
	private final boolean UBICACION_ACTUAL = true;
	/**
	 * Set just before locationClick on the GPS option; locationFindedHandler clears it and starts
	 * exactly one search, so later fixes do not start more searches.
	 */
	private boolean obtener_localizaciones = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_ubicacion);
		eMMa.trackEvent(this, "afa236e620e4a87361743512d4896ae3");
		
		texto_ultimas_localizaciones = (TextView) findViewById(R.id.texto_localizaciones_anteriores);

		bd = new BaseDatos(MiUbicacionActivity.this);
		localizaciones = new ArrayList<Localizacion>();
		// Without saved locations the heading is hidden and the adapter gets an empty list rather
		// than null.
		if (bd.hayLocalizaciones()) {
			localizaciones = bd.getLocalizaciones();
			texto_ultimas_localizaciones.setVisibility(View.VISIBLE);
		} else {
			texto_ultimas_localizaciones.setVisibility(View.GONE);
		}

		listaLocalizaciones = (ListView) findViewById(R.id.lista_localizaciones);
		listaLocalizaciones
				.setAdapter(new LocalizacionesListAdapter(MiUbicacionActivity.this, localizaciones));
		listaLocalizaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posicion, long arg3) {
				// Copies the saved location into the shared address and stores its index as a
				// string. It then records the location as the last one used in the database,
				// switches to the Localizador tab, reports town and province, and closes with
				// RESULT_OK.
				cargarUltimaDireccion(localizaciones.get(posicion));
				Datos.setPreferencia(ctx, "indiceUltimaLocalizacion", posicion + "");
				bd.insertarUltimaLocalizacion(localizaciones.get(posicion));
				NeveraRojaApplication.tabHost.setCurrentTabByTag("Localizador");
				Map<String,String> extras = new HashMap<String,String>();
				extras.put("Localidad Localizador", localizaciones.get(posicion).getPoblacion());
				extras.put("Localidad Provincia", localizaciones.get(posicion).getProvincia());
				eMMa.trackExtraUserInfo(MiUbicacionActivity.this,extras);
				
				System.out.println("localizacion "+localizaciones.get(posicion).getPoblacion() +" "+localizaciones.get(posicion).getProvincia());
				setResult(RESULT_OK);
			finish();
			}
		});

		etDireccion = (EditText) findViewById(R.id.editTextDireccion);
		etDireccion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Next, Go and Done all submit the search; any other action returns false and is
				// left to the system.
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					// getCurrentFocus can return null; any exception while hiding the keyboard is
					// ignored so the search still runs.
					try {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}

					myAddress = etDireccion.getText().toString().trim();
					// The text is already trimmed, so this rejects input that is empty or only
					// spaces, e.g. "   " becomes "" and shows the invalid_address toast.
					if (myAddress
							.replace(" ", "")
							.equalsIgnoreCase(
									""))
						Toast.makeText(MiUbicacionActivity.this,
								getString(R.string.invalid_address), Toast.LENGTH_SHORT).show();
					else {
						Tracker t = ((NeveraRojaApplication) getApplication())
								.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
					
						// Build and send an Event.
						t.send(new HitBuilders.EventBuilder().setCategory("Búsquedas")
								.setAction("Buscar").setLabel("Buscar").build());

						mostrarDialogoCarga(getString(R.string.buscando_ubicacion));
						// buscar por la dirección escrita, no por GPS
						new ObtenerLocalizaciones().execute(false);
					}
					// Set even when the input is rejected, so a submit action is always consumed
					// here.
					handled = true;
				}
				return handled;
			}
		});

		TextView title = (TextView) findViewById(R.id.textView2);
		title.setTypeface(NeveraRojaApplication.tfAdelleBasic);

		tvMiUbicacionGPS = (TextView) findViewById(R.id.textViewEmplearMiUbicacion);
		tvMiUbicacionGPS.setTypeface(NeveraRojaApplication.tfAdelleBasic);
		tvMiUbicacionGPS.requestFocus();
		tvMiUbicacionGPS.setVisibility(View.VISIBLE);
		tvMiUbicacionGPS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only the stored string "false" asks for consent first; an unset preference fails
				// this test and goes straight to the provider check below.
				if ("false".equals(Datos.getPreferencia(MiUbicacionActivity.this, "activate_gps"))) {
					new AlertDialog.Builder(MiUbicacionActivity.this)
							.setIcon(R.drawable.ic_launcher)
							.setTitle(getString(R.string.confirmacion))
							.setMessage(getString(R.string.usar_ubicacion))
							.setNegativeButton(getString(R.string.negativo),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											Datos.setPreferencia(MiUbicacionActivity.this,
													"activate_gps", "false");
										}
									})
							.setPositiveButton(getString(R.string.afirmativo),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											// If both GPS and network providers are off, the user
											// is sent to location settings with request code 1,
											// which onActivityResult handles; otherwise consent is
											// saved and a fix is requested.
											LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
											if (!locationManager
													.isProviderEnabled(LocationManager.GPS_PROVIDER)
													&& !locationManager
															.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
												Intent intent = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);

												startActivityForResult(intent, 1);
											} else {
												Datos.setPreferencia(MiUbicacionActivity.this,
														"activate_gps", "true");
												obtener_localizaciones = true;
												mostrarDialogoCarga(getString(R.string.buscando_ubicacion));
												locationClick();
											}
										}
									}).create().show();
				} else {
					// With consent already given, a dialog appears only when both providers are
					// off. This branch also clears the stored index of the last picked saved
					// location, which the consent branch above does not.
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
							&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						new AlertDialog.Builder(MiUbicacionActivity.this)
								.setIcon(R.drawable.ic_launcher)
								.setTitle(getString(R.string.confirmacion))
								.setMessage(getString(R.string.usar_ubicacion))
								.setNegativeButton(getString(R.string.negativo),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
												Datos.setPreferencia(MiUbicacionActivity.this,
														"activate_gps", "false");
											}
										})
								.setPositiveButton(getString(R.string.afirmativo),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
												Intent intent = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												startActivityForResult(intent, 1);
											}
										}).create().show();
					} else {
						obtener_localizaciones = true;
						mostrarDialogoCarga(getString(R.string.buscando_ubicacion));
						Datos.setPreferencia(ctx, "indiceUltimaLocalizacion", "");
						locationClick();
					}
				}
			}
		});
	}

	/**
	 * Asks the MyLocation from getMyLocation for a position, delivered to locationResult; any
	 * exception is only logged.
	 */
	void locationClick() {
		try {
			MyLocation myLocation = getMyLocation();
			myLocation.getLocation(ctx, locationResult);
		} catch (Exception e) {
			Log.e("locationClick Error", e.toString());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Get tracker.
		NeveraRojaApplication app = (NeveraRojaApplication) getApplication();
		Tracker tracker = app.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);

		// Set screen name.
		tracker.setScreenName(getString(R.string.analytics_ubicacion));

		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Turns GPS off and dismisses the address dialog whenever the activity leaves the
		// foreground.
		turnGPSOff(this);

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result of super is ignored: Home turns GPS off and is reported as handled, while
		// Back finishes the activity but still returns false.
		super.onKeyDown(keyCode, event);
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			LanriVanActivity.turnGPSOff(this);
			handled = true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the location-settings screen. A resultCode of 0 equals
		// Activity.RESULT_CANCELED; then a fix is requested and a coordinate search starts at once
		// without waiting for it. obtener_localizaciones is not set here, so the fix does not
		// start a second search. Both branches store "true".
		if (requestCode == 1) {
			if (resultCode == 0) {
				Datos.setPreferencia(this, "activate_gps", "true");
				locationClick();
				mostrarDialogoCarga(getString(R.string.buscando_ubicacion));
				new ObtenerLocalizaciones().execute(UBICACION_ACTUAL);
			} else {
				Datos.setPreferencia(this, "activate_gps", "true");
			}
		}
	}

	/**
	 * With true, calls getLocation and reverse-geocodes "gpsLat,gpsLng"; with false, geocodes
	 * myAddress. Results are read from NeveraRojaApplication.addresses, and the result is true
	 * only when at least one non-empty address string came back.
	 */
	public class ObtenerLocalizaciones extends AsyncTask<Boolean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... gps) {

			// Default message in case an exception is thrown before the webservice returns;
			// exceptions are swallowed and leave the result false.
			mensaje = getString(R.string.request_denied);
			boolean ok = false;

			try {
				if (!gps[0]) {
					mensaje = Util.getAddressFromWebservice(MiUbicacionActivity.this, myAddress,
							false);
				} else {
					getLocation();
					mensaje = Util.getAddressFromWebservice(MiUbicacionActivity.this,
							NeveraRojaApplication.gpsLat + "," + NeveraRojaApplication.gpsLng, true);
				}
				StringBuilder street = new StringBuilder();
				if (NeveraRojaApplication.addresses != null && NeveraRojaApplication.addresses.size() > 0) {
					tmpAddress = NeveraRojaApplication.addresses.get(0); // We
																	// just get
																	// the first
																	// address.
					for (int cnt = 0; cnt <= tmpAddress.getMaxAddressLineIndex(); cnt++) {
						String tmp = tmpAddress.getAddressLine(cnt);
						if (cnt > 0)
							street.append(", ");

						street.append(tmp);
					}

					direcciones = new ArrayList<String>();
					// For example, 3 results give an array of 4: the loop runs i = 1..3 and fills
					// slots 0 to 2. Empty strings are kept in ubicaciones but left out of
					// direcciones.
					int size = (NeveraRojaApplication.addresses != null) ? NeveraRojaApplication.addresses
							.size() : 0;
					size++;
					ubicaciones = new String[size];

					if (NeveraRojaApplication.addresses != null) {
						for (int i = 1; i < ubicaciones.length; i++) {
							// Got an address as a string
							ubicaciones[i - 1] = new String(Util
									.getAddressAsString(NeveraRojaApplication.addresses.get(i - 1)));

							if (!ubicaciones[i - 1].equals(""))
								direcciones.add(ubicaciones[i - 1]);
						}
					}
					ok = (direcciones.size() >= 1) ? true : false;
				}
			} catch (Exception e) {
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure, shows mensaje, or a fixed Spanish hint if it is null. On success, shows
			// the address choice only while the activity is not finishing. The final
			// quitarDialogoCarga closes the loading dialog on both paths.
			if (!result) {
				if (mensaje == null)
					mensaje = "Introduce tu calle, número y código postal para obtener resultados.";
				AlertDialog dialog = new AlertDialog.Builder(MiUbicacionActivity.this)
						.setTitle(getString(R.string.informacion))
						.setMessage(mensaje)
						.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
						.setPositiveButton(getString(R.string.aceptar),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.cancel();
									}
								}).create();
				dialog.show();
			} else {
				quitarDialogoCarga();
				dialog = Util.createAlert(MiUbicacionActivity.this, direcciones, false);
				if (!((Activity) ctx).isFinishing()) {
					dialog.show();
				}
			}
			quitarDialogoCarga();
		}
	}

	/**
	 * Runs each callback on a new thread with its own Looper. locEncontrada lets only the first
	 * fix through until locationFindedHandler clears it. A null location goes to
	 * locationNotActiveHandler. Otherwise the location is copied with accuracy set to 100, and
	 * lat/lng are stored before locationFindedHandler is signalled.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		public void gotLocation(final Location location) {
			new Thread() {
				public void run() {
					Looper.prepare();
					if (!locEncontrada) {
						if (location == null) {
							locationNotActiveHandler.sendMessage(new Message());
						} else {
							locEncontrada = true;
							totalResultados = false;
							try {
								currentLocation = new Location(location);
								currentLocation.setAccuracy(100);
								lat = location.getLatitude();
								lng = location.getLongitude();
								locationFindedHandler.sendMessage(new Message());
							} catch (Exception e) {
							}
						}
					}
				}
			}.start();
		};
	};

	/**
	 * These handlers are created with no looper argument during activity construction, so
	 * handleMessage runs on the main thread where dialogs can be shown.
	 */
	private Handler locationNotActiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog and reports that no position was available.
			quitarDialogoCarga();
			mensaje = getString(R.string.request_denied);
			new AlertDialog.Builder(MiUbicacionActivity.this)
					.setTitle(getString(R.string.informacion))
					.setMessage(mensaje)
					.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
					.setPositiveButton(getString(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.cancel();
								}
							}).create().show();
		}
	};

	private Handler locationFindedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Resets locEncontrada so the next fix is accepted, then publishes the coordinates
			// app-wide before any coordinate search reads them.
			if (locEncontrada == true) {
				locEncontrada = false;
				currentLocation.setLatitude(lat);
				currentLocation.setLongitude(lng);
				NeveraRojaApplication.gpsLat = currentLocation.getLatitude();
				NeveraRojaApplication.gpsLng = currentLocation.getLongitude();

				if (obtener_localizaciones) {
					obtener_localizaciones = false;
					new ObtenerLocalizaciones().execute(UBICACION_ACTUAL);
				}
			} else {
				quitarDialogoCarga();
				mensaje = getString(R.string.request_denied);
				// The error dialog is shown only while the activity is not finishing.
				if (!((Activity) ctx).isFinishing()) {
					new AlertDialog.Builder(MiUbicacionActivity.this)
							.setTitle(getString(R.string.informacion))
							.setMessage(mensaje)
							.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
							.setPositiveButton(getString(R.string.aceptar),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.cancel();
										}
									}).create().show();
				}
			}
		}
	};

	/**
	 * Rebuilds the shared NeveraRojaApplication.myAddress from a saved location.
	 */
	private void cargarUltimaDireccion(Localizacion localizacion) {
		String cp = localizacion.getCp();
		String numero = localizacion.getNumero();
		double gpsLng = localizacion.getLongitud();
		double gpsLat = localizacion.getLatitud();
		String direccion = localizacion.getDireccion();
		String localidad = localizacion.getPoblacion();
		String provincia = localizacion.getProvincia();
		// split always returns at least one element, so the loop below creates myAddress when it
		// is null before any setter after it runs.
		String[] lineas = direccion.split(",");
		if (NeveraRojaApplication.myAddress != null)
			for (int i = lineas.length; i <= NeveraRojaApplication.myAddress.getMaxAddressLineIndex(); i++)
				NeveraRojaApplication.myAddress.setAddressLine(i, null);
		if (lineas != null)
			for (int i = 0; i < lineas.length; i++) {
				if (NeveraRojaApplication.myAddress == null)
					NeveraRojaApplication.myAddress = new Address(new Locale("ES"));
				NeveraRojaApplication.myAddress.setAddressLine(i, lineas[i].trim());
			}

		NeveraRojaApplication.myAddress.setPostalCode(cp);
		NeveraRojaApplication.myAddress.setLongitude(gpsLng);
		NeveraRojaApplication.myAddress.setLatitude(gpsLat);
		NeveraRojaApplication.myAddress.setLocality(localidad);
		NeveraRojaApplication.myAddress.setSubAdminArea(provincia);
		// The street number goes into the extras bundle only when it is not blank; otherwise the
		// previous extras are left unchanged.
		if (!numero.trim().equalsIgnoreCase("")) {
			Bundle bundle = new Bundle();
			bundle.putString("street_number", numero);
			NeveraRojaApplication.myAddress.setExtras(bundle);
		}
		// Saved location fields are copied into preferences only when "hay_direccion" is unset or
		// not "true".
		if (Datos.getPreferencia(this, "hay_direccion") == null
				|| !Datos.getPreferencia(this, "hay_direccion").equals("true")) {
			Datos.setPreferencia(this, "cp", localizacion.getCp());
			Datos.setPreferencia(this, "direccion", localizacion.getDireccion());
			Datos.setPreferencia(this, "latitud", localizacion.getLatitud() + "");
			Datos.setPreferencia(this, "longitud", localizacion.getLongitud() + "");
			Datos.setPreferencia(this, "localidad", localizacion.getPoblacion());
			Datos.setPreferencia(this, "provincia", localizacion.getProvincia());
			Datos.setPreferencia(this, "numero", localizacion.getNumero());
		}
	}
}
