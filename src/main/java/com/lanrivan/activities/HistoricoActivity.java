/*
 * Shows the order history of the logged-in user. Each onResume checks the "logueado" preference:
 * when it is not logged in, it shows the empty message and a dialog that either opens
 * AccederActivity with request code 151 or switches the parent tab to "Localizador". Otherwise it
 * shows a loading dialog and runs ObtenerPedidosTask, which fetches the orders as JSON, parses
 * each one with parseObjectForPedido and replaces the pedidos field. onPostExecute turns the
 * task's result code into a list refresh, an error toast or a login screen. Tapping an order
 * passes it to DetallesPedidoActivity through the static NeveraRojaApplication.pedido.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.adapter.PedidosListAdapter;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.Pedido;
import com.lanrivan.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricoActivity extends MainActivity{
	private ArrayList<Pedido> pedidos;
	private TextView noHayPedidos;
	private ListView lista_pedidos;
	private PedidosListAdapter adapter;
	private String error_message;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historico);
		
		pedidos = new ArrayList<Pedido>();
		noHayPedidos = (TextView) findViewById(R.id.textViewHistNoHayElementos);
		lista_pedidos = (ListView) findViewById(R.id.listViewPedidos);
		((TextView) findViewById(R.id.textViewHistNoHayElementos)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		
		// Registro del evento en eMMa
		 eMMa.trackEvent(this, "079b8bd2494730d1a30f840eb9882832");
	}

	
	@Override
	public void onResume(){
		super.onResume();
		// The preference is compared with the literal string "true". Because this runs on every
		// resume, returning from the login screen reloads the list.
		if (!Datos.getPreferencia(this, "logueado").equals("true")){
			findViewById(R.id.textViewHistNoHayElementos).setVisibility(View.VISIBLE);
			lista_pedidos.setVisibility(View.GONE);
			dialogUserIsNotLogged();
		}else{
			mostrarDialogoCarga(getString(R.string.actualizando_pedidos));
			NeveraRojaApplication application = (NeveraRojaApplication) getApplication(); 
			Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER); 
			t.setScreenName(getString(R.string.analytics_historico));
			t.send(new HitBuilders.AppViewBuilder().build());
			new ObtenerPedidosTask().execute();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back always finishes this screen and reports the key as handled; any other key returns
      // false after the superclass has seen it.
      super.onKeyDown(keyCode, event);
      boolean ret = false;
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  finish();
		  ret = true;
		  }
	  return ret;
	}

	/**
	 * Both branches dismiss the loading dialog. A new adapter is built from the current pedidos
	 * list on each call, so list positions match the indexes used in the click handler.
	 */
	protected void actualizarPedidos(){
		// Si la lista de pedidos esta vacia o es nula quiere deicr que no hay pedidos
    	if ( pedidos == null || pedidos.size()<= 0 ){
    		noHayPedidos.setVisibility(View.VISIBLE);
    		lista_pedidos.setVisibility(View.GONE);
    		quitarDialogoCarga();
    	}else{ // Si hay pedidos
    		noHayPedidos.setVisibility(View.GONE);
    		lista_pedidos.setVisibility(View.VISIBLE);
    		adapter = new PedidosListAdapter(this, pedidos);
    		lista_pedidos.setAdapter(adapter);
    		adapter.notifyDataSetChanged();
    		quitarDialogoCarga();
    		lista_pedidos.setOnItemClickListener(
    			new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    					try {
    						// The order is read from pedidos when the row is clicked, and the
    						// detail screen gets it through this static field instead of the
    						// Intent.
    						NeveraRojaApplication.pedido = pedidos.get(position);
    						
    						Intent intent = new Intent(HistoricoActivity.this,
    														DetallesPedidoActivity.class);
    						startActivity(intent);
    					} catch (Exception e) {
    						Toast.makeText(HistoricoActivity.this,
    								getString(R.string.error_generico), Toast.LENGTH_LONG)
    								.show();
    					}
    				}
    			});
    		}
    }
	
	// Aviso de que hay que iniciar sesion para ver los pedidos
	private void dialogUserIsNotLogged(){
				DialogInterface.OnClickListener listenerNegativo = 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The dialog only changes tabs when this activity is
										// hosted in a TabActivity that has a TabHost; otherwise
										// dismissing it does nothing more.
										TabActivity tActivity = (TabActivity) getParent();
										if (tActivity != null) {
											TabHost tabhost = tActivity.getTabHost();
											if (tabhost != null) {
												tabhost.setCurrentTabByTag("Localizador");
											}												
										}
									}
				};
				DialogInterface.OnClickListener listenerPositivo = 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(HistoricoActivity.this, 
																	AccederActivity.class);  
								startActivityForResult(intent, 151); 
							}
		};
		new AlertDialog.Builder(this)
											.setIcon(R.drawable.ic_launcher)
											.setTitle(getString(R.string.informacion))
											.setMessage(getString(R.string.mensaje_login_pedidos))
											.setNegativeButton(getString(R.string.negativo), listenerNegativo)
											.setPositiveButton(getString(R.string.afirmativo),listenerPositivo)
											.create().show();
	}
	// Asincrona para obtener los pedidos
	class ObtenerPedidosTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Variables
			int result = -1; // Valor por defecto del resultado al error
			// The generic message is replaced with error_pedidos only when the server answers with
			// a status other than 0 or 101.
			error_message = getString(R.string.error_generico);
			// Consultar el resultado
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_obtener_pedidos), false,null);

			// If no JSON comes back, result stays -1 and onPostExecute shows the generic error.
			if (jObject != null) {
				try {
					int status = jObject.getInt("status");
					if (status == 0){
						result = 0; // No ha habido errores
						pedidos = new ArrayList<Pedido>();
						JSONArray jResult = jObject.getJSONArray("result");
						// poblar la lista de pedidos
						for (int i = jResult.length() - 1; i >= 0; --i) {
							JSONObject jTmp = jResult.getJSONObject(i);
							Pedido p = parseObjectForPedido(jTmp);    
							if (p != null) pedidos.add(p);  
						}
					}else if (status == 101){ // Si el usuario no es valido se cierra la sesion y se establece
											  // una adjustlogout y se vuelve a loggear se vuelve a llamar a la asincrona de obtenerPedidos
						Util.adjustLogOut();
						// On status 101 the session is reset and opened again. If that works, the
						// whole fetch runs again on this same thread and its result code is used,
						// and the basket is cleared. If it fails, result 6 sends the user to the
						// login screen.
						boolean ok = Util.initSesion(HistoricoActivity.this);
						if (ok) {
							result = doInBackground();
							NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
						} else result = 6;
					}else error_message =  getString(R.string.error_pedidos);
				} catch (JSONException e) {
					// result keeps the value it had: -1 if parsing failed before status 0 was
					// seen, or 0 if it failed while reading the array, in which case the orders
					// parsed so far are still shown.
					quitarDialogoCarga();
				}
			}
			return result;
		}

		public void onPostExecute(Integer result){
			quitarDialogoCarga();
			// There is no default branch, so a code other than 6, -1 or 0 only dismisses the
			// loading dialog.
			switch(result){
				case 6: // Case del caso de que el usuario no esta logueado
						// Se limpia los productos de la cesta y se lanza la pantalla de accederActivity
						NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
						Intent intent = new Intent(HistoricoActivity.this, AccederActivity.class); 
						// CLEAR_TOP removes any activities above an existing AccederActivity in
						// the task before the login screen is shown.
						intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 151); 
						break;
				case -1: // En caso de error
						 Toast.makeText(HistoricoActivity.this, error_message, Toast.LENGTH_SHORT).show();
						 break;
				case 0:  // Actualizar la lista de pedidos
						// The loading dialog is shown again only while the activity is still
						// alive, and actualizarPedidos dismisses it once the list is built.
						if (!((Activity)ctx).isFinishing())
							mostrarDialogoCarga(getString(R.string.actualizando_pedidos));
						actualizarPedidos();
						break;
			}
		}
	}
	// Pasar los datos de un JSONObject a un objeto Pedido
	private Pedido parseObjectForPedido(JSONObject jObj){
		// A missing key or a value of the wrong type throws, so null is returned and the caller
		// drops that entry. "s" must be an int and "n" a double; the other fields are read as
		// strings.
		Pedido pedido;
		try{
			pedido = new Pedido();
			pedido.setId(jObj.getString("id"));
			pedido.setFecha(jObj.getString("f"));
			pedido.setRestaruante(jObj.getString("r"));
			pedido.setIdRestauruante(jObj.getString("r_id"));
			pedido.setDireccionRestaurante(jObj.getString("r_dir"));
			pedido.setLocalizacionRestaurante(jObj.getString("r_loc"));
			pedido.setImagenRestaurante(jObj.getString("r_img"));
			pedido.setStatus(jObj.getInt("s"));
			pedido.setImporte(jObj.getString("p"));
			pedido.setNeveuros(jObj.getDouble("n"));
			pedido.setDireccionEnvio(jObj.getString("d"));
			pedido.setFormaPago(jObj.getString("pg"));
			pedido.setTipoServicio(jObj.getString("t"));
		}catch(Exception e){
			pedido = null;
		}
		return pedido;
	}
}
