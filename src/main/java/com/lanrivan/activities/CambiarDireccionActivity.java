/*
 * Lets the user load, edit, geocode and save a delivery address. onCreate shows a loading dialog
 * and starts ObtenerDireccionTask, which fetches the stored address and fills the form. The save
 * button checks the form and joins the fields into one line for ValidarGMapsTask. That task
 * geocodes the line and offers the candidates in a dialog; dismissing it without cancelling starts
 * ActualizarDireccionTask, which posts NeveraRojaApplication.myAddress to the server. When a
 * re-login fails, either server task opens AccederActivity with request code 151, and
 * onActivityResult uses isEnvio to pick which task to rerun.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.util.Util;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CambiarDireccionActivity extends MainActivity {
	/**
	 * The address fields are written by ObtenerDireccionTask on its background thread and read
	 * back on the UI thread in its onPostExecute.
	 */
	private String calle;
	private String numero;
	/**
	 * Static so that the static ActualizarDireccionTask can send it; the save button and
	 * ObtenerDireccionTask both overwrite it.
	 */
	private static String complemento;
	private String cp;
	private String poblacion;
	private String provincia;
	/**
	 * Read by the candidate dialog's dismiss listener: false lets a dismissal start the update,
	 * true makes it do nothing. The ValidarGMapsTask constructor resets it to false.
	 */
	private static boolean cancelar;
	
	/**
	 * Static so that ActualizarDireccionTask, a static nested class, can dismiss the candidate
	 * dialog after a successful save.
	 */
	private static AlertDialog dialog;
	/**
	 * Records which task asked for the login screen: true reruns the update, false reloads the
	 * stored address.
	 */
	private static boolean isEnvio;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cambiar_direccion);
		
		// The loading dialog stays up until ObtenerDireccionTask.onPostExecute removes it.
		mostrarDialogoCarga(getString(R.string.comprobar_datos));
		new ObtenerDireccionTask().execute();
		
		findViewById(R.id.buttonGuardarDireccion).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String calle = ((EditText)findViewById(R.id.editTextCalle)).getText().toString();
				String numero = ((EditText)findViewById(R.id.editTextNumero)).getText().toString();
				String cp = ((EditText)findViewById(R.id.editTextCodigoPostal)).getText().toString();
				String localidad = ((EditText)findViewById(R.id.editTextPoblacion)).getText().toString();
				String provincia = ((EditText)findViewById(R.id.editTextProvincia)).getText().toString();
				complemento = ((EditText)findViewById(R.id.editTextComplemento)).getText().toString();
				
				// Removing spaces makes a field of only spaces count as empty, so "   " fails the
				// check. Postal code, town and province are not checked.
				if (calle.replace(" ", "").equalsIgnoreCase("") 
						|| numero.replace(" ", "").equalsIgnoreCase("")
						|| complemento.replace(" ", "").equalsIgnoreCase("")) {
					Toast.makeText(CambiarDireccionActivity.this, getString(R.string.no_campos), Toast.LENGTH_SHORT).show();
				} else {
					mostrarDialogoCarga(getString(R.string.comprobar_direccion));
					// For example, "Mayor", "5", "28001", "Madrid" and "Madrid" give "Mayor 5,
					// 28001, Madrid, Madrid". The complement is not part of the line to geocode.
					String direccion = calle + " " + numero + ", " + cp + ", "+ localidad + ", " + provincia;
					new ValidarGMapsTask(direccion).execute();		
				}
				
			}
		});
		
		((TextView)findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		
		((EditText)findViewById(R.id.editTextCalle)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((EditText)findViewById(R.id.editTextNumero)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		
		((EditText)findViewById(R.id.editTextPoblacion)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((EditText)findViewById(R.id.editTextProvincia)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((EditText)findViewById(R.id.editTextComplemento)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((EditText)findViewById(R.id.editTextCodigoPostal)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((EditText)findViewById(R.id.editTextTelefono)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((EditText)findViewById(R.id.editTextObservaciones)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Get tracker.
        Tracker t = ((NeveraRojaApplication) this.getApplication()).getTracker(
            NeveraRojaApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(this.getString(R.string.analytics_cambiar_direccion));

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 151 is the request code both tasks use when they open AccederActivity. Any non-OK result
		// from the login screen closes this screen.
		if (requestCode == 151) {
			if (resultCode == Activity.RESULT_OK) {
				if (isEnvio) {
					new ActualizarDireccionTask(this).execute();
				} else {
					new ObtenerDireccionTask().execute();
				}
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Static, so it reaches the activity only through the passed Context, which must be an
	 * Activity because onPostExecute casts it to finish it or start the login screen.
	 */
	public static class ActualizarDireccionTask extends AsyncTask<Void, String, Integer> {
		private Context context;
		
		public ActualizarDireccionTask(Context pContext) {
			context = pContext;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 for a null response, any exception, or a status other than 0 and 101.
			// Status 6 means the re-login failed.
			int result = -1;
			
			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("lat", NeveraRojaApplication.myAddress.getLatitude() + ""));
			nv.add(new BasicNameValuePair("lng", NeveraRojaApplication.myAddress.getLongitude() + ""));
			nv.add(new BasicNameValuePair("calle", NeveraRojaApplication.myAddress.getAddressLine(0)));
			nv.add(new BasicNameValuePair("cp", NeveraRojaApplication.myAddress.getPostalCode()));
			nv.add(new BasicNameValuePair("direccion", Util.getAddressAsString(NeveraRojaApplication.myAddress)));
			nv.add(new BasicNameValuePair("poblacion", NeveraRojaApplication.myAddress.getLocality()));
			nv.add(new BasicNameValuePair("provincia", NeveraRojaApplication.myAddress.getSubAdminArea()));
			nv.add(new BasicNameValuePair("complemento", complemento));
			
			// "numero" is sent as the geocoder's street_number extra, or as "" when that key is
			// absent. When the Address has no extras bundle at all, the parameter is left out.
			Bundle extras = NeveraRojaApplication.myAddress.getExtras();
			if (extras != null) {
				String streetNumber = extras.getString("street_number");
				if (streetNumber != null) {
					nv.add(new BasicNameValuePair("numero", streetNumber));
				} else {
					nv.add(new BasicNameValuePair("numero", ""));
				}
			}
			
			try {
				UrlEncodedFormEntity postData = new UrlEncodedFormEntity(nv, "UTF-8");
				
				// Posts the URL-encoded form to the base URL plus the update path and expects a
				// JSON body with a numeric "status".
				JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + context.getString(R.string.url_actualizar_direccion), true, postData);
				
				if (jObject != null) {
					int status = jObject.getInt("status");
					if (status == 0) {
						result = 0;
					} else if (status == 101) {
						// Session expired: log in again and retry
						boolean ok = Util.initSesion(context);
						if (ok) {
							// After a successful re-login the whole request is rebuilt and sent
							// again, and the retry's result replaces this one.
							result = doInBackground();
						} else {
							result = 6;
						}
					} else {
						// For other non-zero statuses, the server's error_msg is handed to
						// onProgressUpdate and the result stays -1.
						publishProgress(jObject.getString("error_msg"));
					}	
				}
			} catch (Exception ex) {}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if (result == 0) {
				Toast.makeText(context, context.getString(R.string.direccion_actualizada), Toast.LENGTH_SHORT).show();
				
				if (dialog != null) {
					dialog.dismiss();
					// Setting cancelar here means the candidate dialog's dismiss listener finds it
					// true and does not start a second update.
					cancelar = true;
				}

				((Activity)context).finish();
			} else if (result == -1) {
				Toast.makeText(context, context.getString(R.string.error_direccion), Toast.LENGTH_SHORT).show();
			} else if (result == 6) {
				// isEnvio = true makes onActivityResult rerun this update once the login screen
				// returns RESULT_OK.
				isEnvio = true;
				Intent i = new Intent(context, AccederActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity)context).startActivityForResult(i, 151);
			}
		}
	}
	
	private class ObtenerDireccionTask extends AsyncTask<String, String, Integer> {
		/**
		 * Limits the session-expired path to one nested retry per task instance, so a second 101
		 * status falls through with result -1.
		 */
		private boolean reintentado;

		@Override
		protected Integer doInBackground(String... params) {
			int result = -1;
			
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_cambio_direccion), false, null);

			if (jObject != null) {
				try {
					int status = jObject.getInt("status");
					if(status == 0) {
						// JSONObject.getString turns a JSON null into the text "null", so these
						// fields can hold that text rather than a Java null.
						JSONObject jResult = jObject.getJSONObject("result");
						calle = jResult.getString("calle");
						numero= jResult.getString("numero");
						cp = jResult.getString("cp");
						complemento = jResult.getString("complemento");
						poblacion = jResult.getString("poblacion");
						provincia = jResult.getString("provincia");
						
						result = 0;
					} else if (status == 101 && !reintentado) {
						// Session expired: log in again and retry
						boolean ok = Util.initSesion(CambiarDireccionActivity.this);
						if (ok) {
							// The nested call fills the fields directly and its own result is
							// reported; it is attempted only once.
							reintentado = true;
							// The nested call fills the same activity fields. After it returns,
							// the shopping basket is replaced with an empty CestaDeCompra.
							result = this.doInBackground();
							NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
						} else {
							result = 6;
						}
					}
				} catch (JSONException ex) {
					
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// The loading dialog is removed before any branch runs, so it also closes on error and
			// on the login redirect.
			quitarDialogoCarga();	
			
			if (result == -1) {
				Toast.makeText(CambiarDireccionActivity.this.getApplicationContext(), getString(R.string.error_direccion), Toast.LENGTH_LONG).show();
			} else if (result == 0) {
				((EditText)findViewById(R.id.editTextCalle)).setText(calle);
				// The number is written to the form only when it is real text; null, "null" and ""
				// leave whatever the field already holds.
				if (numero != null && !numero.equalsIgnoreCase("null") && !numero.equalsIgnoreCase("")) {
					((EditText)findViewById(R.id.editTextNumero)).setText(numero);
				}
				((EditText)findViewById(R.id.editTextComplemento)).setText(complemento);
				((EditText)findViewById(R.id.editTextCodigoPostal)).setText(cp);
				((EditText)findViewById(R.id.editTextPoblacion)).setText(poblacion);
				((EditText)findViewById(R.id.editTextProvincia)).setText(provincia);
			} else if (result == 6) {
				// With isEnvio false, a successful login reruns ObtenerDireccionTask instead of
				// the update. The basket is emptied before the login screen opens.
				isEnvio = false;
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
				Intent i = new Intent(CambiarDireccionActivity.this, AccederActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CambiarDireccionActivity.this.startActivityForResult(i, 151);
			}
		}
	}
	
	private class ValidarGMapsTask extends AsyncTask<Void, String, String> {
		private ArrayList<String> direcciones;
		/**
		 * Has one more slot than there are geocoder results; the last slot is never filled.
		 */
		private String[] ubicaciones;
		
		private String direccion;
		
		private Address tmpAddress;
		
		public ValidarGMapsTask(String pDireccion){
			direccion = pDireccion;
			cancelar = false;
		}

		@Override
		protected String doInBackground(Void... params) {
			tmpAddress = null;
			
			// A null return means the geocoding call succeeded and NeveraRojaApplication.addresses
			// holds its results; any other value is a message for the user.
			String mensaje = Util.getAddressFromWebservice(CambiarDireccionActivity.this, direccion, false);
			if (mensaje == null) {
				String line = "";
				StringBuilder calle = new StringBuilder();
				// Uses the first geocoder result, or falls back to myAddress when the list is null
				// or empty.
				if(NeveraRojaApplication.addresses != null){
					if (NeveraRojaApplication.addresses.size() > 0) {
						tmpAddress = NeveraRojaApplication.addresses.get(0);
					} else {
						tmpAddress = NeveraRojaApplication.myAddress;
					}
				} else {
					tmpAddress = NeveraRojaApplication.myAddress;
				}
				
				for(int cnt = 0;cnt <= tmpAddress.getMaxAddressLineIndex();cnt++){
					line = tmpAddress.getAddressLine(cnt);
					if(cnt > 0)
						calle.append(", ");
					calle.append(line);
				}
				
				direcciones = new ArrayList<String>();
				int size = NeveraRojaApplication.addresses != null ? NeveraRojaApplication.addresses.size() : 0;
				// With 3 results the array has length 4, and the loop runs i = 1..3, filling slots
				// 0..2. Results whose text is "" are skipped, so direcciones may be shorter than
				// the result list.
				ubicaciones = new String[size + 1];
				if(NeveraRojaApplication.addresses != null){
					for(int i = 1;i<ubicaciones.length; i++){
						ubicaciones[i - 1] = new String(Util.getAddressAsString(NeveraRojaApplication.addresses.get(i - 1)));
						if(!ubicaciones[i - 1].equals("")){
							direcciones.add(ubicaciones[i - 1]);
						}
					}
				}
			} 
			
			return mensaje;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			quitarDialogoCarga();
			
			// The candidate dialog opens only on success with at least one non-empty candidate.
			// Otherwise result is shown as the message of an information dialog.
			if (result == null && direcciones.size() >= 1) {
				dialog = Util.createAlert(CambiarDireccionActivity.this, direcciones, true);
				
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling marks the dismissal that follows, so the dismiss listener
						// skips the update.
						cancelar = true;
					}
				});
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!cancelar) {
							// A plain dismissal, with cancelar still false, saves through
							// ActualizarDireccionTask, which sends whatever myAddress holds at
							// that moment.
							new ActualizarDireccionTask(CambiarDireccionActivity.this).execute();
						} else {
							try {
								dialog.dismiss();
							} catch (Exception ex) {}
						}
					}
				});
				try {
				// Exceptions from showing the dialog are swallowed, so a failed show simply leaves
				// no dialog on screen.
				dialog.show();
				} catch (Exception ex) {}
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(CambiarDireccionActivity.this)
						.setTitle(getString(R.string.informacion))
						.setMessage(result)
						.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
				alertDialog.show();
			}
		}
	}
}
