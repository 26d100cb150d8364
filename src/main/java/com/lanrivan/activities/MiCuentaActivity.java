/*
 * An account screen built on MainActivity that inherits its lifecycle work. Three rows open the
 * password, user-data and address screens. Logging out starts from either a text view or a menu
 * item, and both go through confirmaCierreSesion. That method ends the session, sends a logout
 * event with device details and closes the screen. If no user is logged in when the screen is
 * created, a dialog offers to sign in or leave.
 */
package com.lanrivan.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.util.Util;

import java.util.HashMap;
import java.util.Map;

public class MiCuentaActivity extends MainActivity {

	/**
	 * Filled only at logout, from the DataController singleton.
	 */
	private ConstantesAdjust constantesAdjust;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent call locks portrait and starts monitoring before the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_datos);
		

		findViewById(R.id.linearLayoutDatosContrasena).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MiCuentaActivity.this, CambiarContrasenaActivity.class));
				
			}
		});
		
		findViewById(R.id.linearLayoutDatosDeUsuario).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MiCuentaActivity.this, DatosDeUsuarioActivity.class));
				
			}
		});

		findViewById(R.id.linearLayoutDatosDireccion).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MiCuentaActivity.this, CambiarDireccionActivity.class));
			}
		});
		((TextView)findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView02)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.textViewCerrarSesion)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView)findViewById(R.id.textViewCerrarSesion)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmaCierreSesion();
			}
		});
		
		// Checked only in onCreate, so logging in and coming back to this instance does not run
		// the check again.
		if(!NeveraRojaApplication.usuario.isLogged())
			dialogUserIsNotLogged();		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Get tracker.
		NeveraRojaApplication application = (NeveraRojaApplication) getApplication();

		Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		
		// Set screen name.
		if (t != null){
			t.setScreenName(getString(R.string.analytics_mis_datos));
	
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_mi_cuenta, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.itemMiCuentaCerrarSesion:
			confirmaCierreSesion();
			break;
		}
		// Returning true for any item marks every selection as handled, not just logout.
		return true;
	}
	
	private void dialogUserIsNotLogged() {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(getString(R.string.informacion))
		.setMessage(getString(R.string.no_sesion))
		.setNegativeButton(getString(R.string.negativo),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// "No" closes this screen, because it needs a session. "Yes" opens the
						// login screen and leaves this one underneath.
						MiCuentaActivity.this.finish();
					}
				})
		.setPositiveButton(getString(R.string.afirmativo),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startActivity(new Intent(MiCuentaActivity.this, AccederActivity.class));
					}
				}).create().show();
	}
	
	
	protected void confirmaCierreSesion() {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(getString(R.string.confirmacion))
		.setMessage(getString(R.string.cerrar_sesion))
		.setNegativeButton(getString(R.string.negativo),
				new DialogInterface.OnClickListener() {

					// Does nothing, so the dialog closes and the session stays open.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
		.setPositiveButton(getString(R.string.afirmativo),
				new DialogInterface.OnClickListener() {
					

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The session is closed before the event parameters are gathered, but
						// user_id is still read from NeveraRojaApplication.usuario afterwards.
						Util.cerrarSesion(MiCuentaActivity.this);
						// This new instance is replaced at once by the singleton's value.
						constantesAdjust = new ConstantesAdjust();
						constantesAdjust = DataController.getInstance().getConstantesAdjust();
						
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("shop_country", "ES");
						
						
						// Only user_id is guarded. The device values are put even when null, which
						// a HashMap accepts.
						if(NeveraRojaApplication.usuario.getUser_id()!=null) {
							parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
						}
						parameters.put("app_version", constantesAdjust.getApp_version());
						parameters.put("display_size", constantesAdjust.getDisplay_size());
						parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
						parameters.put("device_model", constantesAdjust.getDevice_model());
						parameters.put("device", constantesAdjust.getDevice());
						parameters.put("imei", constantesAdjust.getImei());

						// The string is the event token that the tracking library expects; the
						// parameters are attached to that event.
						Adjust.trackEvent("96h4u6", parameters);
						Log.i("Adjust","Logout");
						Log.i("Adjust", parameters.toString());
						
						// The screen closes only after the event has been sent and logged.
						MiCuentaActivity.this.finish();
					}
				}).create().show();
	}

}
