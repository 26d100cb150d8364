/*
 * Lets the user view and edit their profile: name, surname, phone, second phone and alias. On
 * creation it shows a loading dialog and runs ObtenerDatosTask, which loads the profile from the
 * server into the shared NeveraRojaApplication.usuario object; on success actualizarDatos copies
 * the usable values into the edit texts. The save button copies the five fields into instance
 * fields, checks them with comprobarDatos, and if they pass sends them through EnviarDatosTask,
 * which closes the screen on success or shows an error. The mensaje field is shared by the check
 * and both tasks, and holds the text the next toast shows.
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
import com.lanrivan.util.Util;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DatosDeUsuarioActivity extends MainActivity {

	/**
	 * Snapshot of the form text taken on each save click; EnviarDatosTask reads these fields on
	 * its background thread rather than reading the views.
	 */
	private String nombre;
	private String apellido;
	private String telefono;
	private String otro_telefono;
	private String alias;
	/**
	 * User-facing text set by comprobarDatos or by the tasks; each task first sets it to the
	 * generic error, and only success or a server error text replaces it.
	 */
	private String mensaje;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.datos_usuario);

		findViewById(R.id.buttonDatosUsuarioGuardar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The fields are copied into members before validation, because
						// comprobarDatos and EnviarDatosTask work on the members, not on the
						// views.
						nombre = ((EditText) findViewById(R.id.editTextNombre)).getText().toString();
						apellido = ((EditText) findViewById(R.id.editTextApellidos)).getText().toString();
						telefono = ((EditText) findViewById(R.id.editTextTelefono)).getText().toString();
						otro_telefono = ((EditText) findViewById(R.id.editTextOtroTelefono)).getText().toString();
						alias = ((EditText) findViewById(R.id.editTextAlias)).getText().toString();

						if (comprobarDatos()){
							// This loading dialog stays up until EnviarDatosTask.onPostExecute
							// calls quitarDialogoCarga.
							mostrarDialogoCarga(getString(R.string.actualizando_datos_usuario));
							new EnviarDatosTask().execute();
						}
						else{
							Toast.makeText(DatosDeUsuarioActivity.this, mensaje, Toast.LENGTH_SHORT).show();
						}

					}
				});
		((TextView) findViewById(R.id.TextView01)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((EditText) findViewById(R.id.editTextAlias)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((EditText) findViewById(R.id.editTextNombre)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((EditText) findViewById(R.id.editTextApellidos)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((EditText) findViewById(R.id.editTextTelefono)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((EditText) findViewById(R.id.editTextOtroTelefono)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);

		// Started after the views are set up, because a successful load ends in actualizarDatos
		// writing into these edit texts; its onPostExecute removes the dialog.
		mostrarDialogoCarga(getString(R.string.comprobar_datos));
		new ObtenerDatosTask().execute();
	}
	
	
	/**
	 * Checks name, surname and phone in that order and returns true only if each has a character
	 * other than a space; for the first failing one it sets mensaje, e.g. name "  " and empty
	 * phone gives texto_nombre_vacio. Second phone and alias may be empty.
	 */
	private boolean comprobarDatos() {
		boolean ok = false;
		if (nombre.replace(" ", "").equalsIgnoreCase("")){
			mensaje = getString(R.string.texto_nombre_vacio);
		}
		else if (apellido.replace(" ", "").equalsIgnoreCase("")){
			mensaje = getString(R.string.texto_apellido_vacio);
		}
		else if (telefono.replace(" ", "").equalsIgnoreCase("")){
			mensaje = getString(R.string.texto_telefono_vacio);
		}
		else{
			ok = true;
		}
		return ok;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Obtain the shared Tracker instance.
		NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
		// A screen view hit is sent on every resume, not only on first creation.
		Tracker mTracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName(getString(R.string.analytics_datos_usuario));
		mTracker.send(new HitBuilders.AppViewBuilder().build());

	}

	
	/**
	 * Copies each profile value from the shared usuario into its edit text, skipping null, empty
	 * or the literal word "null" in any case; a skipped field keeps whatever text it already had.
	 * Does nothing when usuario is null.
	 */
	private void actualizarDatos() {
		if (NeveraRojaApplication.usuario!=null){
			
			if (NeveraRojaApplication.usuario.getAlias()!=null &&  
					!NeveraRojaApplication.usuario.getAlias().equalsIgnoreCase("") &&
					!NeveraRojaApplication.usuario.getAlias().equalsIgnoreCase("null")){
				((EditText) findViewById(R.id.editTextAlias)).setText(NeveraRojaApplication.usuario.getAlias());
			}
			
			if (NeveraRojaApplication.usuario.getNombre()!=null &&  
					!NeveraRojaApplication.usuario.getNombre().equalsIgnoreCase("") &&
					!NeveraRojaApplication.usuario.getNombre().equalsIgnoreCase("null")){
				((EditText) findViewById(R.id.editTextNombre)).setText(NeveraRojaApplication.usuario.getNombre());
			}
			
			if (NeveraRojaApplication.usuario.getApellido()!=null &&  
					!NeveraRojaApplication.usuario.getApellido().equalsIgnoreCase("") &&
					!NeveraRojaApplication.usuario.getApellido().equalsIgnoreCase("null")){
				((EditText) findViewById(R.id.editTextApellidos)).setText(NeveraRojaApplication.usuario.getApellido());
			}
			if (NeveraRojaApplication.usuario.getTelefono()!=null &&  
					!NeveraRojaApplication.usuario.getTelefono().equalsIgnoreCase("") &&
					!NeveraRojaApplication.usuario.getTelefono().equalsIgnoreCase("null")){
				((EditText) findViewById(R.id.editTextTelefono)).setText(NeveraRojaApplication.usuario.getTelefono());
			}
			if (NeveraRojaApplication.usuario.getOtroTelefono()!=null &&  
					!NeveraRojaApplication.usuario.getOtroTelefono().equalsIgnoreCase("") &&
					!NeveraRojaApplication.usuario.getOtroTelefono().equalsIgnoreCase("null")){
				((EditText) findViewById(R.id.editTextOtroTelefono)).setText(NeveraRojaApplication.usuario.getOtroTelefono());
			}
		}
	}
	
	
	
	
	/**
	 * Posts the form to the server and returns 0 only when a response came back with status 0;
	 * every other outcome returns -1.
	 */
	class EnviarDatosTask extends AsyncTask<Void, String, Integer> {
		@Override
		protected Integer doInBackground(Void... nada) {
			int result = -1;

			// Preset so that a null response or any exception still leaves a message to show.
			mensaje = getString(R.string.error_generico);
			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("user", alias));
			nv.add(new BasicNameValuePair("nombre", nombre));
			nv.add(new BasicNameValuePair("apellido", apellido));
			nv.add(new BasicNameValuePair("telefono", telefono));
			// The second phone is sent only when it has a non-space character, while alias is
			// always sent, under the key "user", even when empty.
			if (!otro_telefono.replace(" ", "").equalsIgnoreCase("")){
				nv.add(new BasicNameValuePair("otro_telefono", otro_telefono));
			}

			try {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nv, "UTF-8");
				// The form goes out URL-encoded as UTF-8, to the base URL joined with the endpoint
				// from resources.
				JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_enviar_datos_usuario), true, formEntity);
				if (jObject != null) {
					int status = jObject.getInt("status");
					if (status == 0) {
						mensaje = getString(R.string.actualizado_datos_ok);
						result = 0;
					}
					else {
						// A nonzero status shows the server's own error text; if "error" is
						// missing, getString throws before this assignment and mensaje stays
						// generic.
						mensaje = jObject.getString("error");
					}
				}
			}
			catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			quitarDialogoCarga();
			
			publishProgress(mensaje);
			// Success closes the screen; any failure keeps it open with the form as typed and
			// shows mensaje.
			if (result == 0){
				finish();
			}
			else{
				Toast.makeText(DatosDeUsuarioActivity.this, mensaje, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Loads the profile from the server and, on status 0, writes the five values of "result" into
	 * the shared usuario; returns 0 only then.
	 */
	class ObtenerDatosTask extends AsyncTask<Void, String, Integer> {
		@Override
		protected Integer doInBackground(Void... nada) {
			int result = -1;
			
			mensaje = getString(R.string.error_generico);
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_obtener_datos_usuario), false, null);
			if (jObject != null) {
				try {
					int status = jObject.getInt("status");
					if (status == 0) {
						// A missing key throws JSONException and leaves result at -1, but the
						// setters that ran before it keep their new values.
						JSONObject jResult = jObject.getJSONObject("result");
						NeveraRojaApplication.usuario.setAlias(jResult.getString("user"));
						NeveraRojaApplication.usuario.setNombre(jResult.getString("nombre"));
						NeveraRojaApplication.usuario.setApellido(jResult.getString("apellido"));
						NeveraRojaApplication.usuario.setTelefono(jResult.getString("telefono"));
						NeveraRojaApplication.usuario.setOtroTelefono(jResult.getString("otro_telefono"));
						result = 0;
					}
				}
				catch (JSONException e) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			quitarDialogoCarga();
			
			// Only a successful load fills the form, so on failure the fields keep their current
			// text.
			if (result == 0){
				actualizarDatos();
			}
			else{
				publishProgress(mensaje);
			}
		}
	}
	
}
