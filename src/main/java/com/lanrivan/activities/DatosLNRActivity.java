/*
 * Builds an information screen with three tappable rows: contact opens a dialog with a button that
 * starts an email, FAQ opens FAQActivity, and the app-rating row shows a progress dialog and runs
 * ObtenerURLTask. That task asks the server for a value, stores it in resultado, and on success
 * passes it to WebEncuestaActivity as the extra "resultado". The screen closes itself once the
 * task finishes, whatever the result. Analytics screen views and events are recorded on resume, on
 * contact and when the web screen opens.
 */
package com.lanrivan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.util.Util;

import org.json.JSONObject;

public class DatosLNRActivity extends MainActivity {

	/**
	 * Shown by the app-rating row and hidden in ObtenerURLTask.onPostExecute.
	 */
	private ProgressDialog pdLoadingWeb;
	/**
	 * Written on the task's background thread and read in onPostExecute, where it becomes the
	 * intent extra.
	 */
	private String resultado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cuenta_lnr);

		pdLoadingWeb = new ProgressDialog(this);
		pdLoadingWeb.setTitle(getString(R.string.cargando_title));
		pdLoadingWeb.setMessage(getString(R.string.cargando_web));

		findViewById(R.id.LinearLayoutContacto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contacto();
			}
		});

		findViewById(R.id.LinearLayoutPreguntasFrecuentes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intento = new Intent(DatosLNRActivity.this, FAQActivity.class);
				startActivity(intento);
			}
		});

		findViewById(R.id.LinearLayoutTeGustaNuestraApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is recorded before the dialog is shown and the request starts, so it
				// counts taps, not successful loads.
				eMMa.trackEvent(DatosLNRActivity.this, "1d11a9d75a6e8ca5c10906b94ef71aaa");
				pdLoadingWeb.show();
				new ObtenerURLTask().execute();
			}
		});
		
		((TextView) findViewById(R.id.TextView03)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView1)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView2)).setTypeface(com.lanrivan.NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.textView3)).setTypeface(com.lanrivan.NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.TextView01)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextView02)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.textView4)).setTypeface(com.lanrivan.NeveraRojaApplication.tfAdelleBasic);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Obtain the shared Tracker instance.
		NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
		Tracker mTracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName(getString(R.string.analytics_sobre_lnr));
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Records a contact screen view and event, then shows a dialog inflated from
	 * dialog_contacto_lnr whose button starts an email.
	 */
	private void contacto() {
		// Obtain the shared Tracker instance.
		NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
		Tracker mTracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName(getString(R.string.analytics_contacto));
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		eMMa.trackEvent(DatosLNRActivity.this, "3c0c4c510c3e2b6fb2d4e00e963acd04");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(DatosLNRActivity.this);
		View view = View.inflate(DatosLNRActivity.this, R.layout.dialog_contacto_lnr, null);

		view.findViewById(R.id.buttonEnviarEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				try {
					// The message/rfc822 type offers email apps in the chooser; the same address
					// resource fills both recipient and subject.
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.correo_lnr) });
					i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.correo_lnr));
					startActivity(Intent.createChooser(i, getString(R.string.enviar_correo)));
				}
				catch (ActivityNotFoundException ex) {
					Toast.makeText(DatosLNRActivity.this, getString(R.string.error_correo),Toast.LENGTH_SHORT).show();
				}

			}
		});
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns 0 only when the response has status 0 and a "result" string; a null response or any
	 * exception, including a missing key thrown by getString, gives -1.
	 */
	class ObtenerURLTask extends AsyncTask<Void, String, Integer> {
		@Override
		protected Integer doInBackground(Void... nada) {
			int result = -1;
			try {
				JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV	+ getString(R.string.url_encuesta), false, null);
				if (jObject != null) {
					int status = jObject.getInt("status");
					if (status == 0) {
						resultado = jObject.getString("result");
						if (resultado != null) {
							result = 0;
						}
					}
				}
			}
			catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (pdLoadingWeb != null)
				pdLoadingWeb.hide();

			// Both branches call finish, so after the task this screen closes either with an error
			// toast or after launching WebEncuestaActivity.
			if (result == -1) {
				Toast.makeText(DatosLNRActivity.this, getString(R.string.error_generico), Toast.LENGTH_LONG).show();
				finish();
			}
			else {
				// Obtain the shared Tracker instance.
				NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
				Tracker mTracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
				mTracker.setScreenName(getString(R.string.analytics_encuesta_paso));
				mTracker.send(new HitBuilders.AppViewBuilder().build());
				
				Intent intent = new Intent(getApplicationContext(), WebEncuestaActivity.class);
				intent.putExtra("resultado", resultado);
				startActivity(intent);
				finish();
			}
		}
	}
}
