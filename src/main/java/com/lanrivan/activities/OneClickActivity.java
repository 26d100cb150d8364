/*
 * Shows a repeated order with a ten-second countdown and, unless the user cancels or leaves,
 * submits it in three steps. PosicionadorThread sends the delivery address, ConfirmarTask confirms
 * the order, and VaciarCesta empties the server basket and picks the activity result. The
 * background tasks report to handlerTasks through Message.arg1 codes, and the handler starts the
 * next step or branches on the payment method. Order data, payment URLs and the order id pass
 * through static fields of NeveraRojaApplication. The flags pedidoCancelado, confirmarPedidoKO and
 * paypalOK, set on the main thread, decide what VaciarCesta's onPostExecute reports. Pausing the
 * screen ends it, except while the card-payment screen is open.
 */
package com.lanrivan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.util.Util;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OneClickActivity extends MainActivity{
	
	/**
	 * Codes carried in Message.arg1 to handlerTasks; the handler acts only on the POSICIONAR and
	 * CONFIRMAR pairs, and ConfirmarTask also uses REPETIR_PEDIDO_OK and PROCESAR_PEDIDO_KO as its
	 * own internal return values before mapping them.
	 */
	public interface RESULTS_REQUESTS{
		public int ULTIMO_PEDIDO_OK = 0;
		public int ULTIMO_PEDIDO_KO = 1;
		public int REPETIR_PEDIDO_OK = 2;
		public int REPETIR_PEDIDO_KO = 3;
		public int PROCESAR_PEDIDO_OK = 4;
		public int PROCESAR_PEDIDO_KO = 5;
		public int POSICIONAR_PEDIDO_OK = 6;
		public int POSICIONAR_PEDIDO_KO = 7;
		public int CONFIRMAR_PEDIDO_OK = 8;
		public int CONFIRMAR_PEDIDO_KO = 9;
		public int TODO_OK = 10;
		public int LOGIN_OK = 11;
		public int LOGIN_KO = 12;
	}
	private TextView tvTimer;
	private TextView tvRestaurante;
	private TextView tvPrecioTotal;
	private TextView tvDireccionEntrega;
	private TextView tvFormaPago;
	Context ctx;
	
	/**
	 * Kept in fields so killAllTasks can cancel whichever of them has been started.
	 */
	PosicionadorThread posicionadorTask;
	ConfirmarTask confirmarTask;

	/**
	 * Receives the outcome of each background task on the main thread and starts the next step, so
	 * the tasks never call each other directly.
	 */
	private Handler handlerTasks;
	/**
	 * Written by the background tasks (first reset to the generic error, then replaced with the
	 * server's text) and read later by the handler and VaciarCesta as the failure text.
	 */
	private String message_error;
	private String title_error;
	ProgressDialog pdLoading;
	ProgressDialog pdLoadingCancelar;
	CountDownTimer contadorTiempo;
	
	private WebView wvPasarelaPago;
	/**
	 * Set once the success URL has been handled, so a second callback for the same page does not
	 * finish the activity again.
	 */
	private boolean mostradoOK = false;
	/**
	 * When true, VaciarCesta ends the screen with result 101, provided the basket status is not 2,
	 * 523 or 514.
	 */
	private boolean pedidoCancelado = false;
	/**
	 * Cleared only for PayPal when the confirm reply lacks a true "pagado"; VaciarCesta then
	 * reports result 100 with the PayPal error.
	 */
	private boolean paypalOK = true;
	/**
	 * Set on CONFIRMAR_PEDIDO_KO and cleared again by VaciarCesta once it has shown the error.
	 */
	private boolean confirmarPedidoKO = false;
	/**
	 * Set when the card screen is launched and not cleared in this class, so the onPause and
	 * onResume that follow skip their usual work.
	 */
	private boolean pagandoConTarjeta = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_click);

		ctx = this;
		tvTimer = (TextView)findViewById(R.id.tvTimer);
		tvRestaurante = (TextView)findViewById(R.id.tvRestaurante);
		tvPrecioTotal = (TextView)findViewById(R.id.tvPrecioTotal);
		tvDireccionEntrega = (TextView)findViewById(R.id.tvDireccionEntrega);
		tvFormaPago = (TextView)findViewById(R.id.tvFormaPago);

		wvPasarelaPago  = (WebView)findViewById(R.id.wvPasarelaPago);

		handlerTasks = new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{ 
				// arg1 chooses the step; arg2 is only set by ConfirmarTask, 1 when the server
				// reported the order as paid.
				switch (msg.arg1) {
				case RESULTS_REQUESTS.POSICIONAR_PEDIDO_OK:
					confirmarTask = new ConfirmarTask();
					confirmarTask.execute();
					break;
				case RESULTS_REQUESTS.POSICIONAR_PEDIDO_KO:
					Log.d(this.getClass().toString(), "posicionar pedido KO");
					pdLoading.dismiss();
					// VaciarCesta checks these same statuses before its other flags, so status 2
					// ends in the closed-restaurant notice and 523 or 514 in its own dialog,
					// whatever pedidoCancelado holds.
					if(NeveraRojaApplication.cestadeCompras.getStatus()==2){
						pedidoCancelado = false;
						new VaciarCesta().execute();
					}else if(NeveraRojaApplication.cestadeCompras.getStatus()==523 ||
							NeveraRojaApplication.cestadeCompras.getStatus()==514){
						
						pedidoCancelado = true;
						new VaciarCesta().execute();
					}else{
						// Any other failure, including a basket rejected by Util.isCestaValida or
						// a request that threw, shows message_error and leaves the screen open.
						Util.showDialog(OneClickActivity.this.ctx, getString(R.string.informacion), message_error, true);
					}
					break;
				case RESULTS_REQUESTS.CONFIRMAR_PEDIDO_OK:
					pedidoCancelado = false;
					pdLoading.dismiss();
					// Method 4 empties the basket and lets VaciarCesta choose the result; methods
					// 1 and 2 finish with RESULT_OK at once, without the emptying call.
					int metodo_pago = (NeveraRojaApplication.cestadeCompras.getMetodo_pago());
					int referen = (NeveraRojaApplication.cestadeCompras.getReference_transaction());
					if(metodo_pago ==  Integer.parseInt("4")){
						pedidoCancelado = false;
						new VaciarCesta().execute();
						
					}else if(metodo_pago ==  Integer.parseInt("3")){
						// Both branches open the same card-payment screen; the result comes back
						// through onActivityResult with request code 1010, so the pause and resume
						// it brings neither end this screen nor repeat the order.
						pagandoConTarjeta = true;
						if(referen == 0){
							startActivityForResult(new Intent(OneClickActivity.this, Webview4ConfirmacionActivity.class).putExtra("oneClick", true), 1010);
						}else{
							startActivityForResult(new Intent(OneClickActivity.this, Webview4ConfirmacionActivity.class).putExtra("oneClick", true), 1010);
						}
					}else if(metodo_pago ==  Integer.parseInt("1") || metodo_pago == Integer.parseInt("2")){
						setResult(RESULT_OK);
						finish();
					}else if(metodo_pago ==  Integer.parseInt("5")){
						pdLoading.setMessage("Procediendo a la gestión del pago");
						pdLoading.show();
						if(msg.arg2 == 1){
							pedidoCancelado = false;
							new VaciarCesta().execute();
							paypalOK = true;
						}else{
							pedidoCancelado = false;
							new VaciarCesta().execute();
							paypalOK = false;
						}
					}
					break;
				// Every confirm failure empties the basket; confirmarPedidoKO makes VaciarCesta
				// show message_error with result 100.
				case RESULTS_REQUESTS.CONFIRMAR_PEDIDO_KO:
					pdLoading.dismiss();
					pedidoCancelado = false;
					confirmarPedidoKO = true;
					new VaciarCesta().execute();
					break;

				default:
					break;
				}

			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1010 is the card-payment screen started from the handler. A declined payment ends with a
		// toast and RESULT_CANCELED; a successful one empties the basket, and VaciarCesta, with no
		// flag set, finishes with RESULT_OK unless the basket status is 2, 523 or 514.
		if(requestCode == 1010 ){
			setResult(resultCode);
			if(resultCode != RESULT_OK){
				Toast.makeText(this, getString(R.string.no_pago_online), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}else{
				pedidoCancelado = false;
				new VaciarCesta().execute();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the card screen must not restart the countdown and resubmit the order.
		if(pagandoConTarjeta)
			return;
		// The countdown and the handler reuse this same pdLoading object, so it must exist before
		// repetirPedido runs; repetirPedido dismisses it once the details are filled in.
		pdLoading=ProgressDialog.show(this, "Por favor espera.. ", "Procesando la orden de su último pedido..", true);
		pdLoading.setCancelable(false);
		repetirPedido();
	}

	/**
	 * Loads the payment page in the embedded WebView with the app's session cookies, so the
	 * gateway sees the same session as the API calls. Each cookie is set both for URL_FINAL and
	 * for the gateway's scheme and host from getURL, and HelloWebViewClient detects the outcome by
	 * URL.
	 */
	private void cargamosPasarelaPago(){
		wvPasarelaPago.getSettings().setJavaScriptEnabled(true);
		wvPasarelaPago.getSettings().setLoadWithOverviewMode(true);
		wvPasarelaPago.getSettings().setUseWideViewPort(true);
		wvPasarelaPago.getSettings().setBuiltInZoomControls(true);
		wvPasarelaPago.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);

		wvPasarelaPago.requestFocus(View.FOCUS_DOWN);
		wvPasarelaPago.setWebViewClient(new HelloWebViewClient());

		pdLoading=ProgressDialog.show(this, "Por favor espera.. ", "Procesando pago", true);
		pdLoading.setCancelable(false);

		// createInstance must run before the CookieSyncManager.getInstance calls below and in
		// HelloWebViewClient.
		CookieSyncManager.createInstance(wvPasarelaPago.getContext());   
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if(NeveraRojaApplication.cookies != null){
			for(int i=0;i<NeveraRojaApplication.cookies.size();i++){
				Cookie cookie = NeveraRojaApplication.cookies.get(i);
				String cookieString =  cookie.getName() + "=" + cookie.getValue();			
				cookieManager.setCookie(NeveraRojaApplication.URL_FINAL, cookieString);
				cookieManager.setCookie(getURL(), cookieString);
			}
		}
		
		CookieSyncManager.getInstance().startSync();

		wvPasarelaPago.loadUrl(NeveraRojaApplication.pagoOnline.getUrlPago());
	}

	/**
	 * Keeps the payment URL up to its third slash, which is scheme plus host: in "https:" then
	 * "//" then host then "/path", the slashes found are the two after the colon and then the one
	 * before the path, and substring stops just before it. With fewer than three slashes indexOf
	 * returns -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private String getURL(){
		int nCont = 0;
		int tmpPos = 0;
		int maxContadorURL = 3;
		while(tmpPos != -1 && nCont< maxContadorURL){
			tmpPos = NeveraRojaApplication.pagoOnline.getUrlPago().indexOf("/", tmpPos + 1);
			nCont++;
		}
		return NeveraRojaApplication.pagoOnline.getUrlPago().substring(0, tmpPos);
	}
	/**
	 * Returns true when the URL is one of the two outcome pages, which also tells
	 * shouldOverrideUrlLoading not to load it. On success the text after the first "=" becomes the
	 * order id (a URL ending in "?id=42" gives "42") and the basket is reset.
	 */
	private boolean checkIfShouldFinish(WebView view, String newUrl){
		boolean urlContainsExito = false;
		if(newUrl.contains(NeveraRojaApplication.pagoOnline.getUrlPagoOk())){
			view.stopLoading();
			String pedidoURL = newUrl.substring(newUrl.indexOf("=")+1);
			NeveraRojaApplication.pedido.setId(pedidoURL);
			NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
			if(!mostradoOK){
				pdLoading.dismiss();
				setResult(RESULT_OK);
				finish();
				mostradoOK= true;
			}
			urlContainsExito = true;
		}else if(newUrl.contains("err_pago=1")){
			view.stopLoading();
			setResult(RESULT_CANCELED);
			finish();
			urlContainsExito = true;
		}
		return urlContainsExito;  
	}

	/**
	 * Both the navigation callback and the page-finish callback check the URL, because either may
	 * see the redirect to the outcome page; mostradoOK keeps the success path from finishing
	 * twice.
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			handler.cancel();
		}

		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			// Syncs the cookies the gateway set before the URL check can close the screen.
			CookieSyncManager.getInstance().sync();
			checkIfShouldFinish(view, url);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			return checkIfShouldFinish(view, url);
		}
	}

	private void repetirPedido(){

		// The total is shown with a decimal comma, so 12.5 becomes "12,5€".
		tvPrecioTotal.setText(String.valueOf(NeveraRojaApplication.cestadeCompras.getTotal()).replace(".",",")+"€");
		if(NeveraRojaApplication.cestadeCompras.getRestaurante_nombre()!=null)
			tvRestaurante.setText(""+NeveraRojaApplication.cestadeCompras.getRestaurante_nombre());
		tvDireccionEntrega.setText(""+NeveraRojaApplication.cestadeCompras.getDireccionEntrega());
		// A payment code not listed here leaves tvFormaPago showing whatever text the layout gives
		// it.
		if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("3")){
			tvFormaPago.setText("Tarjeta");
		}else if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("1")){
			tvFormaPago.setText("Efectivo");
		}else if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("5")){
			tvFormaPago.setText("PayPal");
		}else if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("2")){
			tvFormaPago.setText("Ticket Restaurante");
		}else if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("4")){
			tvFormaPago.setText("Nev€uros");
		}
		pdLoading.dismiss();
		// Ten seconds, ticking each second, with the remaining seconds shown by integer division.
		// tmpAddress is assigned after start() but before onFinish can run, since both run on the
		// main thread, so PosicionadorThread always finds it set.
		contadorTiempo = new CountDownTimer(10000, 1000) {

			public void onTick(long millisUntilFinished) {
				tvTimer.setText(""+millisUntilFinished/1000);
			}

			public void onFinish() {
				tvTimer.setText("0");
				Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(
						NeveraRojaApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.analytics_events_login_category_interaccion))
				.setAction(getString(R.string.analytics_events_esperar))
				.setLabel(getString(R.string.analytics_events_ultimo_ok))
				.build());          

				// Card payments (3) and the others get different text on the same dialog, which
				// stays up until a handler step dismisses it.
				if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == 3){
					pdLoading.setMessage("Llevándole a la plataforma de pago");	
				}else{
					pdLoading.setMessage("Procediendo a la gestión del pedido");
				}
				pdLoading.show();
				posicionadorTask = new PosicionadorThread();
				posicionadorTask.execute();
			}
		}.start();

		// Stored in tmpAddress because PosicionadorThread builds its query from it: getLocality (the
		// town) as "poblacion" and getSubAdminArea (the province) as "provincia".
		Address defaultAddress = new Address(new Locale("ES"));
		defaultAddress.setLocality(NeveraRojaApplication.cestadeCompras.getDireccion().getPoblacion());
		defaultAddress.setPostalCode(NeveraRojaApplication.cestadeCompras.getDireccion().getCp());
		defaultAddress.setSubAdminArea(NeveraRojaApplication.cestadeCompras.getDireccion().getProvincia());
		defaultAddress.setAddressLine(0, NeveraRojaApplication.cestadeCompras.getDireccion().getCalle()+", "
				+NeveraRojaApplication.cestadeCompras.getDireccion().getNumero()+", "
				+NeveraRojaApplication.cestadeCompras.getDireccion().getPoblacion()+", "
				+NeveraRojaApplication.cestadeCompras.getDireccion().getProvincia()+",, "
				+NeveraRojaApplication.cestadeCompras.getDireccion().getCp());

		NeveraRojaApplication.tmpAddress = defaultAddress;
	}

	/**
	 * Stopping the timer keeps PosicionadorThread from starting, and pedidoCancelado makes
	 * VaciarCesta finish with result 101. The basket is replaced right after execute and before
	 * onPostExecute runs on the main thread, so VaciarCesta's status check sees the fresh basket
	 * rather than the cancelled order.
	 */
	public void cancelarPedido(View v){
		Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(
				NeveraRojaApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
		.setCategory(getString(R.string.analytics_events_login_category_interaccion))
		.setAction(getString(R.string.analytics_events_cancelar))
		.setLabel(getString(R.string.analytics_events_ultimo_cancelar))
		.build());
		pdLoading.dismiss();
		pdLoadingCancelar = new ProgressDialog(ctx);
		pdLoadingCancelar.setMessage("Cancelando pedido...");
		pdLoadingCancelar.setCancelable(false);
		pdLoadingCancelar.show();
		contadorTiempo.cancel();
		pedidoCancelado = true;


		new VaciarCesta().execute();
		//vaciarmos el pedido repetido de la aplicacion
		NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		killAllTasks();
	}
	/**
	 * cancel(true) also interrupts a running task's background thread; the null checks cover tasks
	 * not yet started. Cancelling the timer keeps onFinish from starting a request after the
	 * screen is gone.
	 */
	private void killAllTasks(){
		if(posicionadorTask != null)
			posicionadorTask.cancel(true);
		if(repetirPedidoTask != null)
			repetirPedidoTask.cancel(true);
		if(confirmarTask != null)
			confirmarTask.cancel(true);
		if(contadorTiempo != null)
			contadorTiempo.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same cancel steps as cancelarPedido; super.onKeyDown still handles
		// the key afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(
					NeveraRojaApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.analytics_events_login_category_interaccion))
			.setAction(getString(R.string.analytics_events_atras))
			.setLabel(getString(R.string.analytics_events_ultimo_atras))
			.build());
			pdLoading.dismiss();
			pdLoadingCancelar = new ProgressDialog(ctx);
			pdLoadingCancelar.setMessage("Cancelando pedido...");
			pdLoadingCancelar.setCancelable(false);
			pdLoadingCancelar.show();
			contadorTiempo.cancel();
			pedidoCancelado = true;


			new VaciarCesta().execute();
			//vaciarmos el pedido repetido de la aplicacion
			NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
		}
		return super.onKeyDown(keyCode, event);
	} 
	@Override
	public void onPause() {
		super.onPause();
		Log.d("onPause", "onPause");
		// While the card screen is open this activity pauses normally; otherwise leaving the
		// screen stops the order flow and ends it with RESULT_FIRST_USER.
		if(pagandoConTarjeta)
			return;
		Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(
				NeveraRojaApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
		.setCategory(getString(R.string.analytics_events_login_category_interaccion))
		.setAction(getString(R.string.analytics_events_salir))
		.setLabel(getString(R.string.analytics_events_ultimo_salir))
		.build());
		killAllTasks();
		setResult(RESULT_FIRST_USER);
		finish();
	}
	/**
	 * Empties the server-side basket, then reports the outcome of the whole flow through
	 * setResult.
	 */
	class VaciarCesta extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			// -2 means no reply, 0 success, and -1 an error status or exception; on a non-zero
			// status message_error takes the server's error_msg.
			int resultCode = -2;
			message_error = getString(R.string.error_generico);
			String url = NeveraRojaApplication.URL_ENV+getString(R.string.url_vaciar_cesta);
			JSONObject jObject;
			try {
				jObject = Util.getJSONObject(url, true, null);
				if(jObject != null){
					int status = jObject.getInt("status");
					if( status== 0){
						resultCode = status;
					}else {
						message_error = jObject.getString("error_msg");
						resultCode = -1;
					}
				}

			} catch (Exception e) {
				resultCode = -1;
			}
			return resultCode;
		}
		/**
		 * Checks run in this order: basket status 2 (result 100 and the closed notice), status 523
		 * or 514 (a dialog, with no result set here), then pedidoCancelado (101),
		 * confirmarPedidoKO (100), a PayPal failure (100), and otherwise RESULT_OK.
		 */
		protected void onPostExecute(Integer result) {
			if(pdLoadingCancelar != null)
				pdLoadingCancelar.dismiss();
			//AVISO DE RESTAURANTE CERRADO:
			if(NeveraRojaApplication.cestadeCompras.getStatus()==2){
				setResult(100);
				Util.showDialog(OneClickActivity.this.ctx, getString(R.string.informacion), getString(R.string.error_restaurante_cerrado), true);
			}else if(NeveraRojaApplication.cestadeCompras.getStatus()==523 ||
					NeveraRojaApplication.cestadeCompras.getStatus()==514){
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
				Util.showDialog(OneClickActivity.this.ctx, getString(R.string.error_insuficientes_neveuros_title), getString(R.string.error_insuficientes_neveuros_message), true);
			}
			else{
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
				if(pedidoCancelado){
					setResult(101);
					finish();
					killAllTasks();
				}else if (confirmarPedidoKO){
					confirmarPedidoKO = false;
					setResult(100);
					Util.showDialog(OneClickActivity.this.ctx, getResources().getString(R.string.informacion), message_error, true);
				}else if(!paypalOK){
					setResult(100);
					Util.showDialog(OneClickActivity.this.ctx, getString(R.string.informacion), "Error en el pago con Paypal", true);
				}else{
					if(pdLoading != null)
						pdLoading.hide();
					setResult(RESULT_OK);
					finish();
				}
			}
		};
	}
	/**
	 * Confirms the order and turns the reply into an internal code, which onPostExecute maps to
	 * CONFIRMAR_PEDIDO_OK or CONFIRMAR_PEDIDO_KO for the handler.
	 */
	class ConfirmarTask extends AsyncTask<Void,Void,Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			// -2 remains when the reply is null, or when status 0 carries none of pedido_id,
			// pagado or url_pago; it falls to the default case and becomes CONFIRMAR_PEDIDO_KO.
			int resultCode = -2;
			message_error = getString(R.string.error_generico);
			String url = NeveraRojaApplication.URL_ENV+getString(R.string.url_confirmar_tramitar_pedido) + "?forma_pago=" +NeveraRojaApplication.cestadeCompras.getMetodo_pago();


			NeveraRojaApplication app = ((NeveraRojaApplication) getApplication());
			Tracker tracker = app.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
			if (tracker != null) {
				tracker.setScreenName(getString(R.string.analytics_pago_tarjeta));
				tracker.send(new HitBuilders.AppViewBuilder().build());
				// Set screen name.
				tracker.setScreenName(getString(R.string.analytics_tramitar_pedido));
				// Send a screen view.
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}

			try {

				// The transaction reference is only added when it equals 1, under a name that
				// depends on the payment method: ref_transaction for PayPal (5), cc_transaction
				// for card (3).
				if(NeveraRojaApplication.cestadeCompras.getReference_transaction() == 1){
					if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("5"))
						url += "&ref_transaction="+NeveraRojaApplication.cestadeCompras.getReference_transaction();
					else if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("3"))
						url += "&cc_transaction="+NeveraRojaApplication.cestadeCompras.getReference_transaction();
				}


				// URLEncoder turns "Cuanto antes" into "Cuanto+antes".
				JSONObject jObject = Util.getJSONObject(url + "&condiciones_generales=1&hora_entrega="+URLEncoder.encode("Cuanto antes", "UTF-8"), true, null);
				if(jObject != null) {
					int status = jObject.getInt("status");
					if( status== 0){
						if (jObject.has("pedido_id")){
							String pedido = jObject.getString("pedido_id");
							if(pedido != null){
								NeveraRojaApplication.pedido.setId(pedido);
							}
							resultCode = RESULTS_REQUESTS.REPETIR_PEDIDO_OK;
						}
						// "pagado" overrides the code set from pedido_id. Without it, a url_pago
						// stores the gateway URLs for the payment step, prefixed with url_pro
						// except for PayPal, whose URL is kept as given.
						if(jObject.has("pagado")){

							// 3: pedido pagado, 4: pago no realizado
							if(jObject.getBoolean("pagado"))
								resultCode = 3;
							else 
								resultCode = 4;
						}else{
							if(!jObject.isNull("url_pago") ){
								NeveraRojaApplication.pagoOnline.setUrlPago(jObject.getString("url_pago"));
								if(NeveraRojaApplication.cestadeCompras.getMetodo_pago() != Integer.parseInt("5")){
									NeveraRojaApplication.pagoOnline.setUrlPago(getString(R.string.url_pro) + NeveraRojaApplication.pagoOnline.getUrlPago());
								}
								NeveraRojaApplication.pagoOnline.setUrlPagoOk(jObject.getString("url_pago_ok"));
								NeveraRojaApplication.pagoOnline.setUrl_pago_nok(jObject.getString("url_pago_ko"));
								resultCode = RESULTS_REQUESTS.REPETIR_PEDIDO_OK;
							}
						}
					}else if(status == 101){
						// se ha superado la sesion
						Util.adjustLogOut();
						// After a session timeout the user is logged in again, but the order is
						// still reported as failed: 5 if the login works, 6 if not, and both map
						// to CONFIRMAR_PEDIDO_KO.
						boolean login = Util.initSesion(OneClickActivity.this);
						if(login){
							resultCode = RESULTS_REQUESTS.PROCESAR_PEDIDO_KO;
						}else{
							resultCode = 6;
						}
					}else {
						message_error = jObject.getString("error_msg");
					}



				}
			} catch (Exception e) {
				boolean login = Util.initSesion(OneClickActivity.this);
				if(login){
					resultCode = RESULTS_REQUESTS.PROCESAR_PEDIDO_KO;
				}else{
					resultCode = 6;
				}
			}
			return resultCode;
		}
		/**
		 * Starts from CONFIRMAR_PEDIDO_KO, so any unlisted code such as -2 is a failure; only 2
		 * and 3 become success, 3 with arg2 1 for a paid PayPal order. The literals 3, 4 and 6 are
		 * this task's own codes, not the interface values that share their numbers.
		 */
		protected void onPostExecute(Integer result) {
			Message message = new Message();
			message.arg1 = RESULTS_REQUESTS.CONFIRMAR_PEDIDO_KO;
			switch (result) {
			case RESULTS_REQUESTS.REPETIR_PEDIDO_OK:
				message.arg1 = RESULTS_REQUESTS.CONFIRMAR_PEDIDO_OK;
				break;
			case 3:
				message.arg1 = RESULTS_REQUESTS.CONFIRMAR_PEDIDO_OK;
				message.arg2 = 1;
				break;
			case 4:
				message.arg1 = RESULTS_REQUESTS.CONFIRMAR_PEDIDO_KO;
				message.arg2 = 2;
				break;
			case RESULTS_REQUESTS.PROCESAR_PEDIDO_KO:
			case 6:
				message.arg1 = RESULTS_REQUESTS.CONFIRMAR_PEDIDO_KO;
				break;
			default:
				break;
			}
			handlerTasks.sendMessage(message);
		}
	}
	/**
	 * Sends the delivery address and user data to the server before confirmation; the flow
	 * continues only if the reply has a "total" and the basket passes Util.isCestaValida.
	 */
	class PosicionadorThread extends AsyncTask<Void,Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			// -1 remains on any exception while the query is built or sent, or on a null reply,
			// and onPostExecute turns it into POSICIONAR_PEDIDO_KO.
			int result = -1;
			message_error = getString(R.string.error_generico);
			String url = NeveraRojaApplication.URL_ENV+getString(R.string.url_posicionar);
			JSONObject jObject;
			try {
				// A null field makes URLEncoder.encode throw, which the outer catch turns into
				// result -1.
				url += "?poblacion="+URLEncoder.encode(NeveraRojaApplication.tmpAddress.getLocality(),"UTF-8");
				url += "&provincia="+URLEncoder.encode(NeveraRojaApplication.tmpAddress.getSubAdminArea(),"UTF-8");
				url += "&cp="+URLEncoder.encode(NeveraRojaApplication.cestadeCompras.getDireccion().getCp(),"UTF-8");
				url += "&calle="+URLEncoder.encode(NeveraRojaApplication.cestadeCompras.getDireccion().getCalle(),"UTF-8");
				url += "&numero="+URLEncoder.encode(NeveraRojaApplication.cestadeCompras.getDireccion().getNumero(),"UTF-8");
				url += "&complemento="+URLEncoder.encode(NeveraRojaApplication.cestadeCompras.getDireccion().getComplemento(),"UTF-8");
				url += "&telefono="+URLEncoder.encode(NeveraRojaApplication.cestadeCompras.getDireccion().getTelefono(),"UTF-8");
				url += "&nombre="+URLEncoder.encode(NeveraRojaApplication.usuario.getNombre(),"UTF-8");
				url += "&apellidos="+URLEncoder.encode(NeveraRojaApplication.usuario.getApellido(),"UTF-8");
				url += "&direccion="+URLEncoder.encode(NeveraRojaApplication.cestadeCompras.getDireccion().getCalle()+","
						+ NeveraRojaApplication.cestadeCompras.getDireccion().getNumero()+","
						+ NeveraRojaApplication.cestadeCompras.getDireccion().getCp()+","
						+ NeveraRojaApplication.cestadeCompras.getDireccion().getPoblacion(),"UTF-8");

				// The coordinates are appended as numbers, without encoding.
				url += "&lat="+NeveraRojaApplication.cestadeCompras.getDireccion().getLat();
				url += "&lng="+NeveraRojaApplication.cestadeCompras.getDireccion().getLng();

				jObject = Util.getJSONObject(url, false, null);
				if(jObject != null){
					try {
						int status = jObject.getInt("status");

						if( status == 0){
							jObject = jObject.getJSONObject("result");
							// A "total" in the nested result marks success; without it the session
							// is renewed and the step still fails with 5 or 6.
							if(jObject.has("total"))
								result = 1;
							else{

								boolean	login = Util.initSesion(OneClickActivity.this);
								if(login){
									result = RESULTS_REQUESTS.PROCESAR_PEDIDO_KO;
								}else{
									result = 6;
								}
							}
						}else if(status ==  101){
							// se ha superado la sesion
							Util.adjustLogOut();
							boolean	login = Util.initSesion(OneClickActivity.this);
							if(login){
								result = RESULTS_REQUESTS.PROCESAR_PEDIDO_KO;
							}else{
								result = 6;
							}
						}else {
							// The error text here is read from "error", not "error_msg" as in the
							// other tasks.
							message_error = jObject.getString("error");
						}
					} catch (Exception e) {
						boolean	login = Util.initSesion(OneClickActivity.this);
						if(login){
							result = RESULTS_REQUESTS.PROCESAR_PEDIDO_KO;
						}else{
							result = 6;
						}
					}
				}
			} catch (Exception e) {
				Log.e("Posicionador Thread", e.toString());
			}
			return result;
		}
		/**
		 * Only code 1 can succeed, and only if Util.isCestaValida accepts the basket; the session
		 * codes 5 and 6 and the failure code -1 all become POSICIONAR_PEDIDO_KO.
		 */
		protected void onPostExecute(Integer result) {
			Message message = new Message();
			message.arg1 = RESULTS_REQUESTS.POSICIONAR_PEDIDO_KO;
			switch (result) {
			case 1:
				if(Util.isCestaValida(NeveraRojaApplication.cestadeCompras, OneClickActivity.this.ctx))  
					message.arg1 = RESULTS_REQUESTS.POSICIONAR_PEDIDO_OK;
				else
					message.arg1 = RESULTS_REQUESTS.POSICIONAR_PEDIDO_KO;
				break;
			default:
				break;
			}
			handlerTasks.sendMessage(message);
		}
	}
}
