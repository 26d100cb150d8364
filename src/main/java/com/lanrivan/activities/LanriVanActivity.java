/*
 * Home screen of the app, offering a restaurant search, the user's orders and a one-tap repeat of
 * the last order. onCreate resets the basket, shows the version, asks once for location use and
 * logs in again in the background with stored credentials; onResume sends launch analytics once
 * per app session and sets the orders icon's visibility from the saved login flags. Push tags from
 * eMMa are routed to screens after a two-second loading dialog. The repeat flow runs oneClick,
 * then cumpleCondiciones, then hayPedidoAnterior, whose RepetirPedidoTask reports back through
 * handlerTasks, which either opens OneClickActivity or runs VaciarCesta to show an error and empty
 * the basket. State is shared through Datos preferences such as "sesion" and "logueado" and
 * through static NeveraRojaApplication fields (usuario, cookies, cestadeCompras).
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.solvalio.android.eMMa;
import com.solvalio.android.eMMaNotificationInterface;
import com.solvalio.android.eMMaWebViewInterface;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Constantes;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Datos;
import com.lanrivan.tasks.oneclick.RepetirPedidoTask;
import com.lanrivan.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the eMMa callbacks implemented here, only pushTag does anything; pushMessage and
 * oneMMaWebviewClick are empty.
 */
public class LanriVanActivity extends MainActivity implements
		eMMaNotificationInterface, eMMaWebViewInterface {
	/**
	 * Login request code, used by the orders button and the history push; onActivityResult case 0
	 * answers it by opening the tab activity with the "ir_pedidos" extra.
	 */
	private static final int REQUEST_CODE_ACCEDER_ACTIVITY = 0;
	/**
	 * Shared progress dialog: mostrarDialogoCarga replaces it, oneClick creates its own, and
	 * handlerTasks and cumpleCondiciones dismiss it.
	 */
	private ProgressDialog dialogo;
	private Handler handlerTasks;

	/**
	 * Filled in onCreate from preferences, trimmed, only when "logueado" is "true";
	 * ObtenerDatosTask posts them and onPostExecute passes user to eMMa.
	 */
	private String user, password;
	private TextView version;
	private ImageView restaurantes, pedidos;
	private Button btnOneClick;
	/**
	 * Result code of the repeat-order check, taken from msg.arg2; it stays -1 until handlerTasks
	 * receives a message with arg1 3, and VaciarCesta switches on it.
	 */
	private int tipoPedidoOC = -1;
	
	private ConstantesAdjust constantesAdjust;
	/**
	 * Start time in ms; the first onResume of the session reports the difference as "duration", so
	 * a launch at 1000 and a resume at 1850 gives "850".
	 */
	long launchTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before the layout is inflated, so the reported duration includes inflation and
		// setup.
		launchTime = System.currentTimeMillis();
		setContentView(R.layout.main);

		restaurantes = (ImageView) findViewById(R.id.boton_restaurantes);
		pedidos = (ImageView) findViewById(R.id.boton_pedidos);
		btnOneClick = (Button) findViewById(R.id.buttonOneClick);

		// Sends an analytics event, opens the tab activity and records an eMMa event.
		restaurantes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Google Analytics
				Tracker t = ((NeveraRojaApplication) getApplication())
						.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);

				t.send(new HitBuilders.EventBuilder()
						.setCategory(
								getString(R.string.analytics_events_login_category_interaccion))
						.setAction(
								getString(R.string.analytics_events_action_buscar_cerca))
						.setLabel(
								getString(R.string.analytics_events_login_label_restaurantes))
						.build());
				Intent intent = new Intent(LanriVanActivity.this,
						NeveraRojaTabActivity.class);
				startActivity(intent);

				eMMa.trackEvent(LanriVanActivity.this,
						"58acbfe7a76f622c445634bad0004112");

			}
		});
		// Despite the name, this holds the "sesion" preference, and the orders icon's starting
		// visibility depends on it.
		String logueado = Datos.getPreferencia(this, "sesion");
		if (Datos.getPreferencia(this, "sesion") != null)
			Log.d("LOGIN SESION", Datos.getPreferencia(this, "sesion"));
		if (Datos.getPreferencia(this, "logueado") != null)
			Log.d("LOGIN LOGUEADO", Datos.getPreferencia(this, "logueado"));
		if (Datos.getPreferencia(this, "logueado_una_vez") != null)
			Log.d("LOGIN LOGUEADO UNA VEZ",
					Datos.getPreferencia(this, "logueado_una_vez"));

		// The orders icon is visible only when the stored session flag is exactly "true"; onResume
		// may change this again.
		if (logueado.equals("true")) {
			pedidos.setVisibility(View.VISIBLE);
		} else {
			pedidos.setVisibility(View.INVISIBLE);
		}

		pedidos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Google Analytics
				Tracker t = ((NeveraRojaApplication) getApplication())
						.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
						.setCategory(
								getString(R.string.analytics_events_login_category_interaccion))
						.setAction(
								getString(R.string.analytics_events_login_action_mi_cuenta))
						.setLabel(
								getString(R.string.analytics_events_login_label_mis_pedidos))
						.build());
				// Re-reads "logueado" at click time. When it is "true", "mis_pedidos" is set
				// before the tab activity opens; otherwise login is requested with code 0.
				if (Datos.getPreferencia(LanriVanActivity.this, "logueado")
						.equals("true")) {
					Datos.setPreferencia(LanriVanActivity.this,
							"mis_pedidos", "true");
					Intent intent = new Intent(LanriVanActivity.this,
							NeveraRojaTabActivity.class);
					startActivity(intent);
				} else {
					startActivityForResult(
							new Intent(LanriVanActivity.this,
									AccederActivity.class),
							REQUEST_CODE_ACCEDER_ACTIVITY);
				}
			}
		});
		// Every creation starts with an empty basket.
		NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
		version = ((TextView) findViewById(R.id.version));
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String ver = info.versionName;
			// The label shows versionName followed by " p"; if the package lookup fails, the label
			// is hidden.
			ver += " p";
			version.setText(ver);
		} catch (PackageManager.NameNotFoundException e1) {
			version.setVisibility(View.GONE);
		}
		if (!Datos.getPreferencia(this, "primera_vez").equals("true")) {

			// Clears the session flag, so onResume shows the orders icon only through "logueado".
			Datos.setPreferencia(this, "sesion", "false");

			// The location prompt appears at most once, because "primera_ejecucion" is stored as
			// "true" right after the dialog is shown.
			if (Datos.getPreferencia(this, "primera_ejecucion") == null
					|| !Datos.getPreferencia(this, "primera_ejecucion").equals(
							"true")) {

				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(getString(R.string.confirmacion))
						.setMessage(getString(R.string.usar_ubicacion))
						.setNegativeButton(getString(R.string.negativo),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining only records "false" for activate_gps; no
										// location is requested.
										Datos.setPreferencia(
												LanriVanActivity.this,
												"activate_gps", "false");
									}
								})
						.setPositiveButton(getString(R.string.afirmativo),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
										// If both the GPS and the network providers are off,
										// location settings open with request code 1, and case 1
										// of onActivityResult finishes the job. Otherwise the flag
										// is stored and a location is requested now.
										if (!locationManager
												.isProviderEnabled(LocationManager.GPS_PROVIDER)
												&& !locationManager
														.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivityForResult(intent, 1);
										} else {
											Datos.setPreferencia(
													LanriVanActivity.this,
													"activate_gps", "true");
											locationClick();
										}
									}
								}).create().show();
				// Stored when the dialog is shown, not when it is answered, so dismissing it
				// without choosing still stops it appearing again.
				Datos.setPreferencia(this, "primera_ejecucion", "true");

			}
		}
		Datos.setPreferencia(this, "primera_vez", "true");

		// Automatic login: both cookie lists start empty, a loading dialog is shown, and
		// ObtenerDatosTask posts the stored user and password.
		if (Datos.getPreferencia(this, "logueado").equals("true")) {
			user = Datos.getPreferencia(this, "user").trim();
			password = Datos.getPreferencia(this, "password").trim();
			NeveraRojaApplication.cookies = new ArrayList<>();
			NeveraRojaApplication.loginCookies = new ArrayList<>();

			mostrarDialogoCarga(getString(R.string.init_sesion));

			new ObtenerDatosTask().execute();

		}
		// Created on the main thread, so its messages run there; RepetirPedidoTask receives it in
		// hayPedidoAnterior. When arg1 is 2, OneClickActivity opens with request code 1010. When
		// arg1 is 3, arg2 is stored and VaciarCesta runs. Any other arg1 leaves the dialog
		// showing.
		handlerTasks = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 2:
					dialogo.dismiss();
					startActivityForResult(new Intent(
							LanriVanActivity.this,
							OneClickActivity.class), 1010);
					break;
				case 3:
					dialogo.dismiss();
					tipoPedidoOC = msg.arg2;
					new VaciarCesta().execute();
					btnOneClick.setEnabled(true);
					break;
				}
			}
		};

		// eMMa is set up after the views and handlers, and continuePushSystem may deliver a tag to
		// pushTag.
		eMMa.setDebuggerOutput(true);
		eMMa.checkForWebview(this);
		eMMa.continuePushSystem(this);

	}

	/**
	 * Callback passed to getLocation by locationClick. It works on a new thread, and only the
	 * first non-null location is kept because locEncontrada then stays true. A null location
	 * messages locationNotActiveHandler, which does nothing.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(final Location location) {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					if (!locEncontrada) {
						if (location == null) {
							locationNotActiveHandler.sendMessage(new Message());
						} else {
							locEncontrada = true;
							// Hemos encontrado nuestra posicion.
							try {
								totalResultados = false;
								currentLocation = new Location(location);
								// The stored copy always gets accuracy 100, whatever the fix
								// reported.
								currentLocation.setAccuracy(100);
								// pongo la latitud y longitud
								lat = location.getLatitude();
								lng = location.getLongitude();
								// lat and lng are copied here; the handler, bound to the main
								// thread, writes them into the application's gpsLat and gpsLng.
								locationFindedHandler.sendMessage(new Message());
							} catch (Exception e) {
							}
						}
					}
				}
			}.start();
		}
	};

	private Handler locationNotActiveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	private Handler locationFindedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (locEncontrada) {
				currentLocation.setLatitude(lat);
				currentLocation.setLongitude(lng);

				NeveraRojaApplication.gpsLat = currentLocation.getLatitude();
				NeveraRojaApplication.gpsLng = currentLocation.getLongitude();
			}
		}
	};

	/**
	 * Uses ctx, which onResume sets; a failure is only logged.
	 */
	void locationClick() {
		try {
			getMyLocation().getLocation(ctx, locationResult);
		} catch (Exception e) {
			Log.e("locationClick Error", e.toString());
		}
	}

	@Override
	public void onResume() {
		Log.d("onResume", "" + ((NeveraRojaApplication) getApplication()).myAddress.getAddressLine(0));
		super.onResume();
		// ctx points to this activity from here on; locationClick, cumpleCondiciones and
		// VaciarCesta use it.
		ctx = this;
		btnOneClick.setEnabled(true);
		/* Adjust */
		if(DataController.getInstance().isPrimeraCarga()){
			DataController.getInstance().setPrimeraCarga(false);
			constantesAdjust = new ConstantesAdjust();
			String versionName = "";
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			int dens=dm.densityDpi;
			// The display size comes from width, height and density, and the device type is
			// derived from the same value.
			String displaySize = String.valueOf(Util.getDisplaySize(width, height, dens));
			TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mngr.getDeviceId();
			String manufacturer = Build.MANUFACTURER;
			String deviceModel = Build.MODEL;
			constantesAdjust.setApp_version(versionName);
			constantesAdjust.setDisplay_size(displaySize);
			constantesAdjust.setDevice_manufacturer(manufacturer);
			constantesAdjust.setDevice_model(deviceModel);
			constantesAdjust.setDevice(Util.getDispositivo(Util.getDisplaySize(width, height, dens)));
			constantesAdjust.setLanguage(Locale.getDefault().getLanguage());
			constantesAdjust.setImei(imei);
			constantesAdjust.setShop_country("ES");
			// Stored before the event is sent; the analytics custom dimension below reads the app
			// version back from DataController.
			DataController.getInstance().setConstantesAdjust(constantesAdjust);
			Map<String, String> parameters = new HashMap<>();
			// Launch duration in ms, measured from launchTime set in onCreate.
			constantesAdjust.setDuration(""+(System.currentTimeMillis()-launchTime));
			parameters.put("duration", constantesAdjust.getDuration());
			parameters.put("app_version", constantesAdjust.getApp_version());
			parameters.put("display_size", displaySize);
			parameters.put("device_manufacturer", manufacturer);
			parameters.put("device_model", deviceModel);
			parameters.put("device", Util.getDispositivo(Util.getDisplaySize(width, height, dens)));
			parameters.put("imei", imei);
			// The collected device and version values are sent as an Adjust event along with the
			// duration.
			Adjust.trackEvent("qhcbir", parameters);
			Log.i("Adjust", "Launch");
			Log.i("Adjust", parameters.toString());
		}
		/* EOF Adjust */
		if (Datos.getPreferencia(this, "sesion") != null)
			Log.d("LOGIN SESION", Datos.getPreferencia(this, "sesion"));
		if (Datos.getPreferencia(this, "logueado") != null)
			Log.d("LOGIN LOGUEADO", Datos.getPreferencia(this, "logueado"));
		if (Datos.getPreferencia(this, "logueado_una_vez") != null)
			Log.d("LOGIN LOGUEADO", Datos.getPreferencia(this, "logueado_una_vez"));
		NeveraRojaApplication app = (NeveraRojaApplication) getApplication();
		Tracker tracker = app
				.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.analytics_home));

		// Custom dimension 1 carries the app version stored by the Adjust block.
		tracker.send(new HitBuilders.AppViewBuilder()
				.setCustomDimension(1, DataController.getInstance().getConstantesAdjust().getApp_version())
				.build());

		// A hidden icon is shown when "sesion" or "logueado" is "true"; a visible icon is hidden
		// when the in-memory user is not logged in.
		if (pedidos.getVisibility() == View.INVISIBLE) {
			if (Datos.getPreferencia(LanriVanActivity.this, "sesion")
					.equals("true")
					|| Datos.getPreferencia(ctx, "logueado").equals("true")) {
				pedidos.setVisibility(View.VISIBLE);
			} else {
				pedidos.setVisibility(View.INVISIBLE);
			}
		} else {
			if (!NeveraRojaApplication.usuario.isLogged()) {
				pedidos.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Login result for code 0: on success, the tab activity opens with "ir_pedidos" and
		// "mis_pedidos" is set; otherwise the orders icon is hidden.
		case 0:
			// Login
			if (resultCode == Activity.RESULT_OK) {
				Datos.setPreferencia(this, "mis_pedidos", "true");
				Intent intent = new Intent(LanriVanActivity.this,
						NeveraRojaTabActivity.class);
				intent.putExtra("ir_pedidos", true);
				startActivity(intent);
			}else{
				pedidos.setVisibility(View.INVISIBLE);
			}
			break;
		// Returning from location settings: result code 0, which equals RESULT_CANCELED, stores
		// activate_gps and requests a location.
		case 1:
			if (resultCode == 0) {
				Datos.setPreferencia(this, "activate_gps", "true");

				locationClick();

			}
		// Result of OneClickActivity: OK opens the confirmation screen and CANCELED opens the tab
		// activity. 101 and 100 do nothing. Any other code uses the "resultado" extra, which
		// defaults to true, or Util.oneClickOK when no data came back.
		case 1010:
			// One Click Confirmar
			if (resultCode == Activity.RESULT_OK) {
				Intent i = new Intent(this, PedidoConfirmadoActivity.class);
				startActivity(i);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Se cancela pedido
				Intent i = new Intent(this, NeveraRojaTabActivity.class);
				startActivity(i);
			} else if (resultCode == 101) {
			} else if(resultCode!=100){
				if (data != null) {
					if (data.getBooleanExtra("resultado", true)) {
						Intent i = new Intent(this, PedidoConfirmadoActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent(this, NeveraRojaTabActivity.class);
						startActivity(i);
					}
				}else{
					if (Util.oneClickOK) {
						Intent i = new Intent(this, PedidoConfirmadoActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent(this, NeveraRojaTabActivity.class);
						startActivity(i);
					}
				}
			}
			break;

		// Login started from the one-click prompt: success only marks the in-memory user as logged
		// in.
		case 151:
			if (resultCode == RESULT_OK) {
				NeveraRojaApplication.usuario.setLogged(true);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true only for the back key; other keys return false even though super was
		// called.
		super.onKeyDown(keyCode, event);
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Setting "primera_vez" to "false" makes the next onCreate reset the session and
			// reconsider the location prompt.
			Datos.setPreferencia(this, "primera_vez", "false");
			turnGPSOff(this);
			eMMa.onStop(this);
			// Logs out only when there is no network and the user is logged in.
			if (!Util.isNetworkAvailable(this)
					&& NeveraRojaApplication.usuario.isLogged()) {
				Util.adjustLogOut();
				Util.cerrarSesion(this);
			}
			// Clearing these makes the next launch collect and send the Adjust launch event again.
			DataController.getInstance().setConstantesAdjust(null);
			DataController.getInstance().setPrimeraCarga(true);
			finish();
			result = true;
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public void mostrarDialogoCarga(String msg) {
		// Dismisses any dialog already shown, so one dialog at a time is open.
		quitarDialogoCarga();
		dialogo = ProgressDialog.show(this, null, msg, true, false);
	}

	@Override
	protected void quitarDialogoCarga() {
		// If dismiss throws, the reference is dropped instead.
		try {
			if (dialogo != null && dialogo.isShowing()) {
				dialogo.dismiss();
			}
		} catch (Exception e) {
			dialogo = null;
		}
	}

	/**
	 * Two-step login run in the background. Posting the credentials as a UTF-8 form must return
	 * status 0. A second request must then return status 0 with a result holding user, nombre,
	 * apellido, telefono and otro_telefono. Only then is true returned; null responses or JSON and
	 * encoding errors give false.
	 */
	class ObtenerDatosTask extends AsyncTask<Void, String, Boolean> {


		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean ok = false;

			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("user", user));
			nv.add(new BasicNameValuePair("password", password));

			try {

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						nv, "UTF-8");

				JSONObject acceder = Util.getJSONObject(NeveraRojaApplication.URL_ENV
						+ getString(R.string.url_login), true, formEntity);

				if (acceder != null) {

					int status = acceder.getInt("status");
					if (status == 0) {
						// guardar las cookies de acceso.
						NeveraRojaApplication.loginCookies = NeveraRojaApplication.cookies;
						NeveraRojaApplication.usuario.setUser_id(acceder
								.getString("id"));
						// obtener los datos del usuario y cargarlos.
						JSONObject jObject = Util.getJSONObject(
								NeveraRojaApplication.URL_ENV
										+ getString(R.string.url_obtener_datos_usuario),
								false, null);

						if (jObject != null) {
	

							status = jObject.getInt("status");
							if (status == 0) {
								JSONObject jResult = jObject
										.getJSONObject("result");
								NeveraRojaApplication.usuario
										.setAlias(jResult.getString("user"));
								NeveraRojaApplication.usuario.setNombre(jResult
										.getString("nombre"));
								NeveraRojaApplication.usuario
										.setApellido(jResult
												.getString("apellido"));
								NeveraRojaApplication.usuario
										.setTelefono(jResult
												.getString("telefono"));
								NeveraRojaApplication.usuario
										.setOtroTelefono(jResult
												.getString("otro_telefono"));

								NeveraRojaApplication.usuario.setLogged(true);

								ok = true;
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {

			} catch (JSONException e) {

			}

			return ok;
		}

		@Override
		protected void onPostExecute(Boolean resultado) {
			super.onPostExecute(resultado);

			// Failure shows a toast and stores "false" for logueado and sesion. Success stores
			// sesion and logueado_una_vez as "true", shows the orders icon and logs the user in to
			// eMMa, using the user name for both arguments.
			quitarDialogoCarga();
			if (!resultado) {
				Toast.makeText(LanriVanActivity.this,
						getString(R.string.error_sesion), Toast.LENGTH_LONG)
						.show();
				Datos.setPreferencia(LanriVanActivity.this, "logueado",
						"false");
				Datos.setPreferencia(LanriVanActivity.this, "sesion",
						"false");
			} else {

				Datos.setPreferencia(LanriVanActivity.this, "sesion",
						"true");
				Datos.setPreferencia(LanriVanActivity.this,
						"logueado_una_vez", "true");
				pedidos.setVisibility(android.view.View.VISIBLE);

				eMMa.loginUserID(LanriVanActivity.this, user, user);
			}

		}

	}

	/**
	 * Prefixes checked with startsWith in pushTag, in the order of the if chain.
	 */
	String PUSHMESSAGE_HISTORICO = "GO_HISTORICO";
	String PUSHMESSAGE_MICUENTA = "GO_MICUENTA";
	String PUSHMESSAGE_LOCALIZADOR = "GO_LOCALIZADOR";
	String PUSHMESSAGE_FICHA_RESTAURANTE = "PUSHMESSAGE_FICHA_RESTAURANTE-";
	String PUSHMESSAGE_FICHA_RESTAURANTE_VALORAR = "PUSHMESSAGE_FICHA_RESTAURANTE_VALORAR-";
	String PUSHMESSAGE_FICHA_RESTAURANTE_PROMOCION = "PUSHMESSAGE_FICHA_RESTAURANTE_PROMOCION-";

	@Override
	public void pushTag(final String s) {
		Log.d("emma", "push recibido " + s);

		// Shows an empty loading dialog; a Handler on this thread dismisses it after 2000 ms and
		// then routes on the tag.
		mostrarDialogoCarga("");
		// quit dialog after 2 secs
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				quitarDialogoCarga();
				if (s != null) {
					// History tag: with "sesion" set to "true", "mis_pedidos" is set and the tab
					// activity opens; otherwise login opens with code 0.
					if (s.startsWith(PUSHMESSAGE_HISTORICO)) {
						if (Datos.getPreferencia(LanriVanActivity.this,
								"sesion").equals("true")) {
							Datos.setPreferencia(LanriVanActivity.this,
									"mis_pedidos", "true");
							Intent intent = new Intent(
									LanriVanActivity.this,
									NeveraRojaTabActivity.class);
							startActivity(intent);
						} else {

							startActivityForResult(
									new Intent(LanriVanActivity.this,
											AccederActivity.class),
									REQUEST_CODE_ACCEDER_ACTIVITY);
						}
					} else if (s.startsWith(PUSHMESSAGE_MICUENTA)) {
						// Account tag: sets "mis_datos" and opens the tab activity.
						Datos.setPreferencia(LanriVanActivity.this,
								"mis_datos", "true");
						Intent intent = new Intent(LanriVanActivity.this,
								NeveraRojaTabActivity.class);
						startActivity(intent);
					} else if (s.startsWith(PUSHMESSAGE_LOCALIZADOR)) {
						startActivity(new Intent(LanriVanActivity.this,
								NeveraRojaTabActivity.class));
						eMMa.trackEvent(LanriVanActivity.this,
								"58acbfe7a76f622c445634bad0004112");
					} else if (s.startsWith(PUSHMESSAGE_FICHA_RESTAURANTE)) {
						String[] temp;
						String delimiter = "-";
						try {
							/* s = PUSHMESSAGE_FICHA_RESTAURANTE-ID_RESTAURANTE */
							temp = s.split(delimiter);
							Constantes.ABRIR_RESTAURANTE_ID =  temp[1];					
						} catch (Exception e) {
							e.printStackTrace();
						}
						Datos.setPreferencia(LanriVanActivity.this,
								"ABRIR_RESTAURANTE", "true");
						Intent intent = new Intent(LanriVanActivity.this,
								NeveraRojaTabActivity.class);
						startActivity(intent);
					} else if (s.startsWith(PUSHMESSAGE_FICHA_RESTAURANTE_VALORAR)) {

					} else if (s.startsWith(PUSHMESSAGE_FICHA_RESTAURANTE_PROMOCION)) {

					}
				}
			}
		}, 2000);
	}

	@Override
	public void pushMessage(String arg0) {

	}

	@Override
	public void oneMMaWebviewClick(String arg0) {

	}

	/**
	 * Offline, only a toast is shown. Online, the button is disabled and a non-cancelable dialog
	 * is shown, and whichever branch finishes the flow enables the button again.
	 */
	public void oneClick(View v) {
		if (Util.isNetworkAvailable(this)) {
			btnOneClick.setEnabled(false);
			dialogo = ProgressDialog
					.show(this,
							"Por favor espera.. ",
							"Comprobando condiciones para que pueda realizar su último pedido..",
							true);
			dialogo.setCancelable(false);
			Tracker t = ((NeveraRojaApplication) getApplication())
					.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);

			t.send(new HitBuilders.EventBuilder()
					.setCategory(
							getString(R.string.analytics_events_login_category_interaccion))
					.setAction(
							getString(R.string.analytics_events_login_action_ultimo_pedido))
					.setLabel(
							getString(R.string.analytics_events_login_label_ultimo_pedido))
					.build());
			cumpleCondiciones();
		} else {
			Toast.makeText(this,
					getString(R.string.error_generico_comunicacion),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A logged-in user goes on to the task. Otherwise the dialog is closed and the user is asked
	 * to log in, where "ahora" opens login with code 151; the button is enabled again either way.
	 */
	private void cumpleCondiciones() {
		if (NeveraRojaApplication.usuario.isLogged()) {
			hayPedidoAnterior();
		} else { // No está logado.
			Tracker t = ((NeveraRojaApplication) getApplication())
					.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
					.setCategory(
							getString(R.string.analytics_events_login_category_error))
					.setAction(
							getString(R.string.analytics_events_ultped_sin_logar))
					.setLabel(
							getString(R.string.analytics_events_label_ultped_sin_logar))
					.build());
		
			dialogo.dismiss();

			// Alert cuando no hay login previo del usuario
			new AlertDialog.Builder(ctx)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(getResources().getString(R.string.error_registro_title))
					.setMessage(getResources().getString(R.string.error_registro_message))
					.setPositiveButton(getResources().getString(R.string.ahora),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent login = new Intent(LanriVanActivity.this,AccederActivity.class);
										LanriVanActivity.this.startActivityForResult(login, 151);
								}
							})
					.setNegativeButton(getResources().getString(R.string.mas_tarde),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).create().show();
			btnOneClick.setEnabled(true);

		}
	}


	private void hayPedidoAnterior() {
		// Re-shows the dialog created in oneClick, which handlerTasks dismisses when the task
		// reports back.
		dialogo.show();
		repetirPedidoTask = new RepetirPedidoTask(handlerTasks, this);
		repetirPedidoTask.execute();

	}
	
	/**
	 * Vacia la cesta de compra por si acaso se queda algun articulo y hay que
	 * vaciarla
	 *
	 */
	class VaciarCesta extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -2 when there is no response; 0 means status 0, and -1 means any other status
			// or an exception.
			int result = -2;
			String s = NeveraRojaApplication.URL_ENV
					+ getString(R.string.url_vaciar_cesta);

			try {
				JSONObject jObject = null;
				jObject = Util.getJSONObject(s, true, null);

				if (jObject != null) {
					int status = jObject.getInt("status");
					if (status == 0) {
						result = status;
					}else{
						result = -1;
					}
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Branches on tipoPedidoOC from the repeat task, not on the emptying result. -18 and
			// -16 send an error event and a dialog, -17 shows a dialog, and -14 shows a dialog
			// chosen by payment method 3 or 5; other codes show nothing. Dialogs are skipped while
			// the activity is finishing.
			switch (tipoPedidoOC) {
			case -18:
			case -16:
				Tracker t = ((NeveraRojaApplication) getApplication())
						.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);

				t.send(new HitBuilders.EventBuilder()
						.setCategory(
								getString(R.string.analytics_events_login_category_error))
						.setAction(
								getString(R.string.analytics_events_ultped_sin_pedido))
						.setLabel(
								getString(R.string.analytics_events_label_ultped_sin_pedido))
						.build());
				// No se puede realizar el pedido en este momento.
				if (!((Activity) ctx).isFinishing()) {

					Util.showDialog(ctx,
							getString(R.string.error_pedido_anterior_title),
							getString(R.string.error_pedido_anterior_message),
							false);
				}
				break;
			case -17:
				if (!((Activity) ctx).isFinishing()) {
					Util.showDialog(
							ctx,
							getString(R.string.error_insuficientes_neveuros_title),
							getString(R.string.error_insuficientes_neveuros_message),
							false);
				}
				break;
			case -14:
				// Integer.parseInt("3") is just 3; a basket with another payment method gets no
				// dialog for -14.
				if (NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer
						.parseInt("3")) { // TPV
					if (!((Activity) ctx).isFinishing()) {
						Util.showDialog(ctx,
								getString(R.string.error_tarjeta_title),
								getString(R.string.error_tarjeta_message),
								false);
					}
				} else if (NeveraRojaApplication.cestadeCompras
						.getMetodo_pago() == Integer.parseInt("5")) {
					if (!((Activity) ctx).isFinishing()) {
						Util.showDialog(ctx,
								getString(R.string.error_paypal_title),
								getString(R.string.error_paypal_message), false);
					}
				}
				break;
			default:
				break;
			}

			// The basket is replaced in every case, after any dialog.
			NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

		}

	}



}
