/*
 * Login screen: it validates the typed user and password, posts them to the login endpoint in a
 * background task, and on success records the session in preferences, reports a login event to
 * eMMa, Google Analytics and Adjust, then loads the user's profile into the shared
 * NeveraRojaApplication.usuario. The profile load ends with RESULT_OK and finish, returning
 * control to the caller. A register button opens RegistrarseActivity, and an OK result from it
 * also triggers the profile load. A separate task asks the server to reset the password for the
 * typed email. The tasks read the fields the click handlers set and write error_msg for their
 * onPostExecute to show.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Datos;
import com.lanrivan.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AccederActivity extends MainActivity{
	
	/**
	 * Set only by the forgot-password click; user and password are set by the continue click.
	 */
	private String email;
	private String password;
	private String user;
	private String error_msg;
	private TextView olvidar_pass;
	private JSONObject jObjectAcceder;
	private ConstantesAdjust constantesAdjust;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.acceder);
      
        
        olvidar_pass = (TextView) findViewById(R.id.textViewOlvidoPassword);
        
        olvidar_pass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				email = ((EditText) findViewById(R.id.editTextUsuario)).getText().toString().trim();
				//Comprobacion simple de Email válido
				if (!email.contains("@") || email.equalsIgnoreCase("") || email.contains(" "))
					Toast.makeText(AccederActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
				else{
					// Each task's onPostExecute calls quitarDialogoCarga, which closes this
					// loading dialog.
					mostrarDialogoCarga(getString(R.string.comprobar_datos));
					new OlvidoPasswordTask().execute();
				}
				
			}
		});
        
        findViewById(R.id.imageViewContinuar).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// replace removes every space, not just those at the ends, so " a b " is sent as
				// "ab".
				user = ((EditText) findViewById(R.id.editTextUsuario)).getText().toString().replace(" ", "");
				password = ((EditText) findViewById(R.id.editTextPassword)).getText().toString().replace(" ", "");
				
				// The user is checked before the password, so only one toast is shown per click.
				if(user.equalsIgnoreCase(""))
					Toast.makeText(AccederActivity.this, getString(R.string.no_user), Toast.LENGTH_LONG).show();
				else{
					if(password.equalsIgnoreCase(""))
						Toast.makeText(AccederActivity.this, getString(R.string.no_pass), Toast.LENGTH_LONG).show();
					else{
						mostrarDialogoCarga(getString(R.string.comprobar_datos));
						new AccederDatosTask().execute();
						// The keyboard is hidden after the task starts so it does not cover the
						// loading dialog or the result toast.
						InputMethodManager imm = (InputMethodManager) getSystemService
								(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(findViewById(R.id.editTextUsuario).getWindowToken(), 0);
					}	
				}
			}
		});
        
        findViewById(R.id.buttonRegistrarse).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0 is the one onActivityResult matches to load the new user's
				// profile.
				startActivityForResult(new Intent(AccederActivity.this,RegistrarseActivity.class), 0);				
			}
		});
        
        // Recupera y muestra el usuario y la password guardados
        ((EditText) findViewById(R.id.editTextUsuario)).setText(Datos.getPreferencia(this,"user"));
        ((EditText) findViewById(R.id.editTextPassword)).setText(Datos.getPreferencia(this,"password"));
        
        ((TextView) findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((TextView) findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((TextView) findViewById(R.id.textView3)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((EditText) findViewById(R.id.editTextUsuario)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((EditText) findViewById(R.id.editTextPassword)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((TextView) findViewById(R.id.textViewOlvidoPassword)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((Button) findViewById(R.id.buttonRegistrarse)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
      }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Enviar ScreenView Hit a GA
		NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
		// The cached app tracker from the Application records this screen view each time the
		// screen returns to the foreground.
		Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.analytics_login_registro));
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// The prompt appears when preferences show a saved session ("sesion" is "true") but
		// "logueado" is not "true". Choosing no closes the screen, and choosing yes ends the
		// session and clears both fields.
		if(!Datos.getPreferencia(this, "logueado").equals("true") && Datos.getPreferencia(AccederActivity.this, "sesion").equals("true")){
			AlertDialog alertDialog = new AlertDialog.Builder(AccederActivity.this)
			 .setIcon(R.drawable.ic_launcher)
			 .setTitle(getString(R.string.confirmacion))
			 .setMessage(getString(R.string.user_login))
			 .setNegativeButton(getString(R.string.negativo), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface arg0, int arg1) {
					 AccederActivity.this.finish();
				 }
			 })
			 .setPositiveButton(getString(R.string.afirmativo), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface arg0, int arg1) {
					 Util.cerrarSesion(AccederActivity.this);
					 ((EditText) findViewById(R.id.editTextUsuario)).setText("");
					 ((EditText) findViewById(R.id.editTextPassword)).setText("");
					 arg0.dismiss();
				 }
			 })
			 .create();
			alertDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only an OK result from the registration screen (request 0) loads the profile; cancel or
		// other codes leave the form as it is.
		if(arg0 == 0 && arg1 == RESULT_OK){
			new ObtenerDatosTask().execute();
			SystemClock.sleep(1000);
		}
	}
	
	/**
	 * Returns 0 on success; -1 means error_msg holds the text to show.
	 */
	class AccederDatosTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... arg0) {
			int result = 0;
				ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
				
				nv.add(new BasicNameValuePair("user", user)); 
				nv.add(new BasicNameValuePair("password", password));
				UrlEncodedFormEntity entity;
				try {
					// Sends user and password as a UTF-8 form body to the login endpoint.
					entity = new UrlEncodedFormEntity(nv, HTTP.UTF_8);
					jObjectAcceder = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_login),true, entity);
							
					if(jObjectAcceder!=null){
						
						// With status 0, result stays 0 even when loginCookies is null; in that
						// case the user is simply not marked as logged in before the success path
						// runs.
						int status = jObjectAcceder.getInt("status");
						if(status == 0){
							//Comprobar si se ha guardado la sesion
							if(NeveraRojaApplication.loginCookies!=null){
								NeveraRojaApplication.usuario.setLogged(true); //logueado con email
								NeveraRojaApplication.usuario.setUser_id(jObjectAcceder.getString("id"));
							}
						}
						else{
							result = -1;
							error_msg = getString(R.string.no_datos);
							if(jObjectAcceder!=null)
								error_msg = jObjectAcceder.getString("error");
						}
					}
					else{
						error_msg = getString(R.string.error_generico);
						result = -1;
					}
				} catch (Exception e) {
					error_msg = getString(R.string.error_generico);
					result = -1;
				}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			quitarDialogoCarga();
			if(result==-1)
				Toast.makeText(AccederActivity.this, error_msg, Toast.LENGTH_LONG).show();
			else{		
				// Success path: the loading dialog is already closed, then preferences are set,
				// login events are sent, and the profile load starts.
				Datos.setPreferencia(AccederActivity.this, "logueado", "true");
				trackLogineMMa(AccederActivity.this,user,NeveraRojaApplication.usuario.getUser_id());
				
				// Enviar evento de LOGIN  a Google Analytics
				Tracker t = GoogleAnalytics.getInstance(ctx).newTracker(getString(R.string.ga_trackingId));
				t.set("&uid", NeveraRojaApplication.usuario.getUser_id());
				t.send(new HitBuilders.EventBuilder()
					    .setCustomDimension(2, NeveraRojaApplication.usuario.getUser_id())
					    .setCategory("Conversión")
					    .setAction("Compra")
					    .build());
					
				//Enviar evento de LOGIN  a Adjust
				constantesAdjust = new ConstantesAdjust();
				// The device and app constants come from the DataController singleton.
				constantesAdjust = DataController.getInstance().getConstantesAdjust();
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("shop_country", "ES");
				// user_id is added only when known; the other values are put as the singleton
				// returns them.
				if(NeveraRojaApplication.usuario.getUser_id() != null)
					parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
				parameters.put("app_version", constantesAdjust.getApp_version());
				parameters.put("display_size", constantesAdjust.getDisplay_size());
				parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
				parameters.put("device_model", constantesAdjust.getDevice_model());
				parameters.put("device", constantesAdjust.getDevice());
				parameters.put("imei", constantesAdjust.getImei());
				Adjust.trackEvent("YOUR_ADJUST_EVENT_TOKEN", parameters);
				Log.i("Adjust", "Login");
				Log.i("Adjust", parameters.toString());
				
				// These keys are read back by onResume and onCreate: "user" and "password" prefill
				// the form on later visits.
				Datos.setPreferencia(AccederActivity.this, "sesion", "true");
				Datos.setPreferencia(AccederActivity.this, "logueado_una_vez", "true");
				Datos.setPreferencia(AccederActivity.this, "user", user);
				Datos.setPreferencia(AccederActivity.this, "password", password);
				//Si se ha podido acceder se obtienen los datos del usuario que se acaba de loguear.
				new ObtenerDatosTask().execute();
				SystemClock.sleep(1000);
			}
		}
	}	
	
	
	class ObtenerDatosTask extends AsyncTask<Void, String, Integer>{
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Starts at -1, so a null response, a non-zero status or a JSON error all count as
			// failure.
			int result = -1;
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_obtener_datos_usuario),false, null);
			if(jObject!=null)
				try {
					if(jObject.getInt("status") == 0){
						JSONObject jResult = jObject.getJSONObject("result");
					
						// Fields are copied one by one, so if a later key is missing the earlier
						// ones stay updated while result remains -1.
						NeveraRojaApplication.usuario.setAlias(jResult.getString("user"));
						NeveraRojaApplication.usuario.setNombre(jResult.getString("nombre"));
						NeveraRojaApplication.usuario.setApellido(jResult.getString("apellido"));
						NeveraRojaApplication.usuario.setTelefono(jResult.getString("telefono"));
						NeveraRojaApplication.usuario.setOtroTelefono(jResult.getString("otro_telefono"));
						
						NeveraRojaApplication.usuario.setLogged(true);
						
						result = 0;
					}
				} catch (JSONException e) {
				}
				
			return result;
		}
		
		@Override
		  protected void onPostExecute(Integer result) {
		   super.onPostExecute(result);
		   quitarDialogoCarga();

		   // On failure the activity stays open; on success RESULT_OK lets the caller know the
		   // profile is loaded.
		   if(result==-1)
				publishProgress(getString(R.string.error_generico));
		   else{
				setResult(RESULT_OK);
				finish();
		   }
		}
	}	
	
	public static void trackLogineMMa(Activity act,String usuario, String user_id){
		Log.d("emma","track de login " + usuario);
		eMMa.loginUserID(act, usuario, usuario);		
		Map<String,String> extras = new HashMap<String, String>();
		if(usuario.indexOf("@") != -1)
			extras.put("LNR_email",usuario);
		else
			extras.put("LNR_alias",usuario);
		extras.put("LNR_ID",user_id);
		eMMa.trackExtraUserInfo(act, extras);
		
	}	
	
	class OlvidoPasswordTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... arg0) {
			int result = -1;
			String correo = "?email=";
			try {
				correo += URLEncoder.encode(email,"UTF-8");
				JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_olvido_pass) + correo, false, null);
				if(jObject!=null){
					int status = jObject.getInt("status");
					if(status == 0){						
						result = 0;
					}
					else {
						// The message is taken from "error_msg", falling back to "error". If
						// neither key exists, the JSONException from the second lookup is caught
						// below and the generic message is used.
						error_msg = getString(R.string.invalid_email);								
						try {		
							error_msg = jObject.getString("error_msg");
						} catch(JSONException no_error_msg ){
							error_msg = jObject.getString("error");
						}
					}
				}
				else
					error_msg = getString(R.string.error_generico);
			} catch (Exception e) {
				error_msg = getString(R.string.error_generico);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			quitarDialogoCarga();
			// Success only confirms that the server accepted the request; the form fields are left
			// unchanged.
			if(result==-1)
				Toast.makeText(AccederActivity.this, error_msg, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(AccederActivity.this, getString(R.string.reset_login), Toast.LENGTH_LONG).show();
		}
	}
}
