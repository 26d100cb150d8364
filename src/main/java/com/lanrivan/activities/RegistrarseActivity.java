/*
 * Registration screen: it checks the alias, email, password pair, postal code and terms checkbox
 * on the device, then posts them to the registration endpoint in a background task. On success it
 * stores session flags and the credentials in preferences. ObtenerDatosTask then logs in again
 * with those stored credentials, fills the shared NeveraRojaApplication.usuario profile and
 * finishes the activity with RESULT_OK. The two tasks must run in that order, because the second
 * reads the credentials the first saves. The fields that comprobarCamposRegistro fills are shared
 * with both tasks and with the analytics calls.
 */
package com.lanrivan.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Datos;
import com.lanrivan.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarseActivity extends MainActivity {
	
	/**
	 * Snapshot of the form taken by comprobarCamposRegistro on each Continue tap; RegistroTask,
	 * the analytics calls and trackeMMaRegistro read these values rather than the views.
	 */
	private String user, email, pass, passRepeat, codigo;
	/**
	 * Written on the background thread by RegistroTask and shown by its onPostExecute when the
	 * result is -1.
	 */
	private String error_message;
	private ConstantesAdjust constantesAdjust;
	
	/**
	 * Postal code field, kept because validation reads it after onCreate has looked it up.
	 */
	private EditText cp;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.registro);
	    
        TextView tvCondiciones = (TextView)findViewById(R.id.textViewCondicionesDeUso);
        tvCondiciones.setText(Html.fromHtml(this.getString(R.string.condiciones_uso)));
        
        tvCondiciones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the legal notice in whatever app handles ACTION_VIEW for this link.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tienda.example/aviso-legal.html"));
				startActivity(browserIntent);
			}
		});
        
        findViewById(R.id.imageViewContinuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog and the task start only when every local check passes;
				// otherwise the check has already shown a toast for the first field that failed.
				if(comprobarCamposRegistro()){
					mostrarDialogoCarga(getString(R.string.comprobar_datos));
					new RegistroTask().execute();	
				}
			}
		});
        
        ((TextView)findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	    ((TextView)findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	    ((EditText)findViewById(R.id.editTextUsuario)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	    ((EditText)findViewById(R.id.editTextEmail)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	    ((EditText)findViewById(R.id.editTextPassword)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	    ((EditText)findViewById(R.id.editTextPasswordRepeat)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	    ((TextView)findViewById(R.id.textViewCondicionesDeUso)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
        
	    cp = ((EditText)findViewById(R.id.editTextCodigoPostal));
	    cp.setTypeface(NeveraRojaApplication.tfAdelleBasic);
    }
    
    /**
     * Checks fields in a fixed order and stops at the first failure with a toast: alias, email,
     * password, matching repeat, postal code, then the terms checkbox. Returns true only when all
     * of them pass, and each call refreshes the user, email, pass, passRepeat and codigo fields.
     */
    private boolean comprobarCamposRegistro(){
    	boolean ok = false;
    	
    	user = ((EditText)findViewById(R.id.editTextUsuario)).getText().toString();
    	email = ((EditText)findViewById(R.id.editTextEmail)).getText().toString();
    	pass = ((EditText)findViewById(R.id.editTextPassword)).getText().toString();
    	passRepeat = ((EditText)findViewById(R.id.editTextPasswordRepeat)).getText().toString();
    	codigo = cp.getText().toString();
    	
    	user.split(Pattern.quote("\n"));
    	// Keeps only the text before the first asterisk, so "ana*x" becomes "ana", while "*ana"
    	// becomes an empty alias that the next check rejects.
    	user  = user.split(Pattern.quote("*"))[0].toString();
    	
    	// An alias is rejected if it contains any space or is empty.
    	if(user.contains(" ") || user.replace(" ", "").equalsIgnoreCase("")){
    		Toast.makeText(this, getString(R.string.no_alias), Toast.LENGTH_LONG).show();
    	}
    	else if(email.contains(" ") || email.replace(" ", "").equalsIgnoreCase("") || !email.contains("@")){
    		Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
    	}
    	else if(pass.replace(" ", "").equalsIgnoreCase("")){
    		Toast.makeText(this, getString(R.string.no_pass), Toast.LENGTH_LONG).show();
    	}
    	else if(!pass.equals(passRepeat)){
    		Toast.makeText(this, getString(R.string.pass_distintas), Toast.LENGTH_LONG).show();
    	}
    	else if(codigo.contains(" ") || codigo.replace(" ", "").equalsIgnoreCase("") || codigo.length() < 5){
    		Toast.makeText(this, this.getString(R.string.cp_incorrecto), Toast.LENGTH_SHORT).show();
    	}
    	else {
    		if (!((CheckBox)findViewById(R.id.checkBoxAcepto)).isChecked()) {
    			Toast.makeText(this, this.getString(R.string.aceptar_condiciones), Toast.LENGTH_SHORT).show();
    		}
    		else {
    			ok = true;
    		}
    	}
    	
    	return ok;
    }
    
    /**
     * Sends the registration form and maps the reply to 0 for success or -1 for any failure, with
     * error_message holding the text to show.
     */
    class RegistroTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
        	Integer result = -1;
        	// Preset so that a missing reply or an exception still leaves a message for the -1
        	// toast.
        	error_message = getString(R.string.error_generico);
        	
    		ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
    		nv.add(new BasicNameValuePair("user", user));
    		nv.add(new BasicNameValuePair("password", pass));
    		nv.add(new BasicNameValuePair("email", email));
    		nv.add(new BasicNameValuePair("cp", codigo));
    		UrlEncodedFormEntity formEntity;
    		
    		try {
    			// Form values are URL-encoded as UTF-8, so non-ASCII aliases and emails are sent
    			// intact.
    			formEntity = new UrlEncodedFormEntity(nv, "UTF-8");
    			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_registro), true, formEntity);
    			
    			if (jObject != null) {
    				// A status of 0 means the account was created; any other status takes its
    				// message from the reply's error field.
    				int status = jObject.getInt("status");
    				if (status == 0) {
    					Datos.setPreferencia(RegistrarseActivity.this, "sesion", "true");
    					Datos.setPreferencia(RegistrarseActivity.this, "logueado_una_vez", "true");
    					
    					// Credentials are saved here because ObtenerDatosTask reads them back from
    					// preferences, not from these fields.
    					Datos.setPreferencia(RegistrarseActivity.this, "user", user);
    					Datos.setPreferencia(RegistrarseActivity.this, "password", pass);
    					
    					result = 0;
    				}
    				else {
    					error_message = jObject.getString("error");
    				}
    			}
    		}
    		catch (Exception e) {
    		}
    		
            // An exception, including a reply that lacks status, leaves -1; if reading the error
            // field throws, the generic message set above is kept.
            return result;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
        	// Dismisses the "checking data" dialog before either branch runs.
        	quitarDialogoCarga();
        	
        	switch (result) {
        	case -1:
        		Toast.makeText(RegistrarseActivity.this, error_message, Toast.LENGTH_LONG).show();
        		break;
        	case 0:
        		// Logs in with the credentials just saved and loads the profile in a second
        		// background task.
        		new ObtenerDatosTask().execute();

        		// Passes the alias and whatever user id the shared usuario holds at this moment.
        		AccederActivity.trackLogineMMa(RegistrarseActivity.this, user, NeveraRojaApplication.usuario.getUser_id());

        		// Map with event parameters
        		constantesAdjust = new ConstantesAdjust();
        		constantesAdjust = DataController.getInstance().getConstantesAdjust();
        		Map<String, String> parameters = new HashMap<String, String>();
        		parameters.put("shop_country", "ES");
        		// user_id is sent only when it is set; the device fields come from the shared
        		// ConstantesAdjust that DataController holds.
        		if(NeveraRojaApplication.usuario.getUser_id() != null) parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
        		parameters.put("app_version", constantesAdjust.getApp_version());
        		parameters.put("display_size", constantesAdjust.getDisplay_size());
        		parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
        		parameters.put("device_model", constantesAdjust.getDevice_model());
        		parameters.put("device", constantesAdjust.getDevice());
        		parameters.put("imei", constantesAdjust.getImei());

        		// Reports the sign-up event with these parameters; the login event in
        		// ObtenerDatosTask sends the same parameter set under a different event token.
        		Adjust.trackEvent("oo5gbp", parameters);
        		Log.i("Adjust", "Sign up");
        		Log.i("Adjust", parameters.toString());
        		
        		// track registro eMMa
        		trackeMMaRegistro();
        		break;
        	}
        }
    }
    
    @Override
    protected void onResume() {
    	// Sends a screen-view hit under the registration screen name each time the activity comes
    	// to the foreground.
    	super.onResume();
    	NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
    	Tracker mTracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
    	mTracker.setScreenName(getString(R.string.analytics_registro));
    	mTracker.send(new HitBuilders.AppViewBuilder().build());
    }
    
    /**
     * Identifies the new user to the eMMa SDK by alias and email, then attaches the postal code as
     * extra user info.
     */
    private void trackeMMaRegistro() {
    	//Identificamos al usuario para eMMa
    	eMMa.registerUserID(this, user,email);
    	
    	//tracking para eMMa
    	Map<String, String> extras = new HashMap<String,String>();
    	extras.put("CP", codigo);
    	
    	eMMa.trackExtraUserInfo(this,extras);
    }
    
    /**
     * Logs in with the credentials stored by RegistroTask, then fetches the profile. It returns
     * true only when both requests report status 0 and the profile has been copied into
     * NeveraRojaApplication.usuario.
     */
    class ObtenerDatosTask extends AsyncTask<Void, String, Boolean> {
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean ok = false;
			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			UrlEncodedFormEntity formEntity;
			
			nv.add(new BasicNameValuePair("user", Datos.getPreferencia(RegistrarseActivity.this, "user")));
			nv.add(new BasicNameValuePair("password", Datos.getPreferencia(RegistrarseActivity.this, "password")));
			
			try {
				formEntity = new UrlEncodedFormEntity(nv, "UTF-8");
				JSONObject acceder = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_login), true, formEntity);
				
				if (acceder != null) {
					int status = acceder.getInt("status");
					
					if (status == 0) {
						// Copies the current cookies into loginCookies once the login reply
						// reports success.
						NeveraRojaApplication.loginCookies = NeveraRojaApplication.cookies;
						NeveraRojaApplication.usuario.setUser_id(acceder.getString("id"));
						
						// Requested only after a successful login, and sent with no form body.
						JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_obtener_datos_usuario), false, null);
						
						// If this request fails, the user id has already been set but ok stays
						// false.
						if (jObject != null && jObject.getInt("status") == 0) {
							JSONObject jResult = jObject.getJSONObject("result");
							NeveraRojaApplication.usuario.setAlias(jResult.getString("user"));
							NeveraRojaApplication.usuario.setNombre(jResult.getString("nombre"));
							NeveraRojaApplication.usuario.setApellido(jResult.getString("apellido"));
							NeveraRojaApplication.usuario.setTelefono(jResult.getString("telefono"));
							NeveraRojaApplication.usuario.setOtroTelefono(jResult.getString("otro_telefono"));
							NeveraRojaApplication.usuario.setLogged(true);
							
							ok = true;
						}
					}
				}
			} 
			catch (UnsupportedEncodingException e) { }
			catch (JSONException e) { }
			
			// Encoding or JSON errors, such as a missing field, leave ok false.
			return ok;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			quitarDialogoCarga();
			
			// On failure the session flags are reset to false, which overrides the sesion flag
			// that RegistroTask set to true.
			if (!result) {
				Toast.makeText(RegistrarseActivity.this, getString(R.string.error_sesion), Toast.LENGTH_LONG).show();
				Datos.setPreferencia(RegistrarseActivity.this, "logueado", "false");
				Datos.setPreferencia(RegistrarseActivity.this, "sesion", "false");
			}
			else {
				Datos.setPreferencia(RegistrarseActivity.this, "sesion", "true");
				Datos.setPreferencia(RegistrarseActivity.this, "logueado_una_vez", "true");
				Datos.setPreferencia(RegistrarseActivity.this, "logueado", "true");

				// Map with event parameters
				constantesAdjust = new ConstantesAdjust();
				constantesAdjust = DataController.getInstance().getConstantesAdjust();
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("shop_country", "ES");
				if(NeveraRojaApplication.usuario.getUser_id() != null) parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
				parameters.put("app_version", constantesAdjust.getApp_version());
				parameters.put("display_size", constantesAdjust.getDisplay_size());
				parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
				parameters.put("device_model", constantesAdjust.getDevice_model());
				parameters.put("device", constantesAdjust.getDevice());
				parameters.put("imei", constantesAdjust.getImei());

				Adjust.trackEvent("dgitu0", parameters);
				Log.i("Adjust", "Login");
				Log.i("Adjust", parameters.toString());

				// Tells the calling activity that the user is now registered and logged in.
				setResult(RESULT_OK);
				finish();
			}
		}
		
    }
}
