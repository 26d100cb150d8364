/*
 * Change-password screen: it requires all three fields to be filled and the new password to match
 * its confirmation, then posts the old and new passwords to the change endpoint in a background
 * task. On success it stores the new password under the "password" preference, which the login
 * screen uses to prefill its form, shows a confirmation and closes. On failure it stays open and
 * shows mensaje, a generic error unless the server gave a more specific reason.
 */
package com.lanrivan.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.Datos;
import com.lanrivan.util.Util;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CambiarContrasenaActivity extends MainActivity{
	
	private String old_password="";
	private String new_password="";
	private String confirm_pass="";
	/**
	 * Initialized to the generic error in onCreate; the task replaces it only when the server
	 * returns a non-zero status.
	 */
	private String mensaje;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mensaje = getString(R.string.error_generico);
        setContentView(R.layout.cambiar_contrasena);
        
        findViewById(R.id.buttonGuardarContrasena).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Values are read exactly as typed, without removing spaces.
				old_password = ((EditText) findViewById(R.id.editTextOldPassword)).getText().toString();
				new_password = ((EditText) findViewById(R.id.editTextNewPassword)).getText().toString();
				confirm_pass = ((EditText) findViewById(R.id.editTextNewPassword2)).getText().toString();
				// The emptiness check runs first, so an empty confirmation shows campos_vacios
				// rather than pass_distintas.
				if(old_password.equalsIgnoreCase("") || new_password.equalsIgnoreCase("") || confirm_pass.equalsIgnoreCase(""))
					Toast.makeText(CambiarContrasenaActivity.this,getString(R.string.campos_vacios),Toast.LENGTH_SHORT).show();
				else
					if(new_password.equals(confirm_pass)){
						mostrarDialogoCarga(getString(R.string.comprobar_datos));
						new CambiarPasswordTask().execute();
					}
					else
						Toast.makeText(CambiarContrasenaActivity.this,getString(R.string.pass_distintas),Toast.LENGTH_SHORT).show();
			}
		});
        
        ((TextView) findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((TextView) findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((EditText) findViewById(R.id.editTextOldPassword)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((EditText) findViewById(R.id.editTextNewPassword)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((EditText) findViewById(R.id.editTextNewPassword2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	}
    
	@Override
	public void onResume() {
	 super.onResume();
	// Enviar Screen view Hit
	NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
	// The cached app tracker from the Application records a screen view each time the screen
	// resumes.
	Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
	t.setScreenName(getString(R.string.analytics_resetear_contraseña));
	t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	private class CambiarPasswordTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... arg0) {
			// Returns 0 on success and -1 on any failure; onPostExecute chooses which toast to
			// show from this value.
			int result = 0;
			
			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("old_password", old_password));
			nv.add(new BasicNameValuePair("new_password", new_password));
			
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(nv, HTTP.UTF_8);
				JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_cambio_pass),true, entity);
				if(jObject!=null){
					int status = jObject.getInt("status");
					if(status==0){
							// Keeping the saved login password in step with the server lets the
							// next login prefill the new value.
							Datos.setPreferencia(CambiarContrasenaActivity.this, "password", new_password);
					}
					else{
						result = -1;
						// Status 102 is shown with the local pass_nok text; any other non-zero
						// status uses the server's "error" string.
						if(status==102)
							mensaje = getString(R.string.pass_nok);
						else
							mensaje = jObject.getString("error");
						}
					}
				else
					result = -1;
			} catch (Exception e) {
			result = -1;
			}
			return result;
		}
			
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			quitarDialogoCarga();
			// The screen closes only on success, so after a failure the user can edit the fields
			// and try again.
			if(result==0){
				Toast.makeText(CambiarContrasenaActivity.this , getString(R.string.pass_ok), Toast.LENGTH_LONG).show();
				finish();
			}
			else
				Toast.makeText(CambiarContrasenaActivity.this, mensaje , Toast.LENGTH_LONG).show();
		}
					
	}
	
    
}
