/*
 * Shows the account tab: two rows open DatosLNRActivity and MiCuentaActivity, and when the user is
 * logged in it fetches and shows the user's neveuros balance and exchange rate. onResume starts
 * GetNeveurosTask behind a loading dialog. The task makes the request off the main thread, and its
 * onPostExecute hides the dialog and fills or hides the text views according to a result code.
 * Login goes through AccederActivity with request code 151. The no_sesion flag is set before each
 * login launch, and onActivityResult uses it to choose between opening the account screen and
 * refreshing this one.
 */
package com.lanrivan.activities;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MisDatosActivity extends MainActivity {

	/**
	 * True when login was started from the not-logged-in dialog, so a successful login continues
	 * to MiCuentaActivity. The task sets it false when it forces a login after a failed session
	 * renewal, so that return only refreshes this screen.
	 */
	private boolean no_sesion;
	private LinearLayout llLNR;
	private LinearLayout llMisDatos;
	private LinearLayout neveuros;
	private TextView nevEuros;
	private TextView usuario;
	private TextView cambio_neveuros;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mi_cuenta);

		llLNR=(LinearLayout) findViewById(R.id.linearLayoutLNR);
		llMisDatos=(LinearLayout) findViewById(R.id.linearLayoutMisDatos);
		neveuros=(LinearLayout) findViewById(R.id.linearLayoutDatosUsuarioMiCuenta);
		nevEuros=(TextView) findViewById(R.id.textViewNeveuros);
		usuario =(TextView) findViewById(R.id.textViewUsuario);
		cambio_neveuros=(TextView) findViewById(R.id.textView2);

		llLNR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= new Intent(MisDatosActivity.this, DatosLNRActivity.class);
				startActivity(i);
			}
		});

		llMisDatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account screen opens only if the user object reports logged in and at least
				// one cookie is held; otherwise the user is asked to log in.
				if(NeveraRojaApplication.usuario.isLogged() && NeveraRojaApplication.cookies.size()>=1){
					Intent i= new Intent(MisDatosActivity.this, MiCuentaActivity.class);
					startActivity(i);
				}else{
					dialogUserIsNotLogged();
				}
			}
		});

		((TextView)findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView)findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		usuario.setTypeface(NeveraRojaApplication.tfAdelleBasic);
		nevEuros.setTypeface(NeveraRojaApplication.tfAdelleBasic);
		cambio_neveuros.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView)findViewById(R.id.textView3)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NeveraRojaApplication application = (NeveraRojaApplication)getApplication();
		Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.analytics_mi_cuenta));
		t.send(new HitBuilders.AppViewBuilder().build());

		// Runs on every resume, including the direct call after a login returns, so the balance is
		// fetched again each time the tab is shown; logged-out users get the balance block hidden
		// and no request is made.
		if(NeveraRojaApplication.usuario.isLogged()){
			usuario.setText(NeveraRojaApplication.usuario.getAlias());
			neveuros.setVisibility(View.VISIBLE);
			mostrarDialogoCarga(getString(R.string.actualizando));
			new GetNeveurosTask().execute();
		}else
			neveuros.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity and consumes the key; every other key returns false whatever
		// the superclass returned.
		super.onKeyDown(keyCode, event);
		boolean acabar=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			acabar=true;
		}
		return acabar;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 151 is the request code used by both login launches in this class; a login that does not
		// return RESULT_OK leaves the screen as it is.
		if(requestCode==151 && resultCode==RESULT_OK){
			if(no_sesion ){
				Intent i= new Intent(MisDatosActivity.this, MiCuentaActivity.class);
				startActivity(i);
			}else
				onResume();
		}
	}

	private void dialogUserIsNotLogged() {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(getString(R.string.confirmacion))
		.setMessage(getString(R.string.mensaje_login_pedidos))
		.setNegativeButton(getString(R.string.negativo), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The negative button switches the parent tab host to the tab tagged
				// "Localizador", which must match the tag given in NeveraRojaTabActivity; with no
				// parent nothing happens.
				TabActivity tActivity = (TabActivity)getParent();
				if (tActivity != null) {
					TabHost tabhost = tActivity.getTabHost();
					if(tabhost!=null)
						tabhost.setCurrentTabByTag("Localizador");
				}
			}
		})
		.setPositiveButton(getString(R.string.afirmativo), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//Si el usuario está logado, la sesión ha caducado
				no_sesion=true;
				//Iniciar sesion, en onActivityResult se abre la activity correspondiente
				Intent intent = new Intent(MisDatosActivity.this, AccederActivity.class);
				startActivityForResult(intent, 151);
			}
		})
		.create()
		.show();
	}


	/**
	 * Result codes: 0 means success with neveuros and cambio filled; 6 means the session could not
	 * be renewed; -1 covers no response, a JSON error or any other status.
	 */
	class GetNeveurosTask extends AsyncTask<Void, Void, Integer> {
		private String neveuros;
		private String cambio;
		private boolean reintentado;

		@Override
		protected Integer doInBackground(Void... params) {
			int resultado=-1;

			JSONObject jObject=Util.getJSONObject(NeveraRojaApplication.URL_ENV+getString(R.string.url_obtener_neveuros),false,null);
			if(jObject!=null){
				try {
					int status=jObject.getInt("status");
					if(status==0){
						JSONObject jObjectResult=jObject.getJSONObject("result");
						neveuros=jObjectResult.getString("neveuros");
						cambio=jObjectResult.getString("cambio");
						resultado=0;
					}else if(status==101 && !reintentado)
					{
						// Status 101 is treated as an expired session: local login state is reset
						// and Util.initSesion opens a new one. If that succeeds, the request is
						// repeated by a direct call. If the retry also gets 101, reintentado makes
						// it fall through and return -1.
						Util.adjustLogOut();
						boolean initSesion=Util.initSesion(MisDatosActivity.this);

						if(initSesion){
							// The retry sets the fields directly and its own result is reported;
							// it is attempted only once.
							reintentado=true;
							resultado=doInBackground();
							// After a renewed session the basket is replaced with an empty one,
							// whatever the retry returned.
							NeveraRojaApplication.cestadeCompras=new CestaDeCompra();
						}else{
							resultado=6;
						}
					}
				} catch (JSONException e) {}
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(Integer result) {
			quitarDialogoCarga();
			// Runs on the main thread, which is why views are touched here and not in
			// doInBackground.
			switch (result) {
			// On -1 both texts are hidden rather than left showing older values.
			case -1: nevEuros.setVisibility(View.INVISIBLE);
			cambio_neveuros.setVisibility(View.INVISIBLE);
			break;
			case 0:
				nevEuros.setVisibility(View.VISIBLE);
				cambio_neveuros.setVisibility(View.VISIBLE);
				nevEuros.setText(neveuros);
				// With cambio "100" the line reads the cambio_neveuros string, a space, 100, a
				// space and the divisa string.
				cambio_neveuros.setText(getString(R.string.cambio_neveuros)+" "+cambio+" "+getString(R.string.divisa));
				break;
			// On 6 no_sesion is cleared so a later successful login only refreshes this screen,
			// the basket is emptied, and the login screen opens with CLEAR_TOP.
			case 6: no_sesion=false;
			NeveraRojaApplication.cestadeCompras=new CestaDeCompra();
			//Si el usuario está logado, la sesión ha caducado
			//Iniciar sesion, en onActivityResult se abre la activity correspondiente
			Intent intent = new Intent(MisDatosActivity.this, AccederActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 151);
			break;
			default:
				break;
			}
		}
	}


}
