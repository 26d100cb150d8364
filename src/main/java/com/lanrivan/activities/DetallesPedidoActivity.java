/*
 * Shows the order held in the shared NeveraRojaApplication.pedido and lets the user cancel it or
 * repeat it into the shopping basket. onCreate fills every view from that shared order, or
 * finishes at once if there is none. The cancel button and the cancel menu item both start
 * CancelarPedidoTask, and the view-order button starts RepetirPedidoTask. Each task first shows a
 * loading dialog, does its request on a background thread and writes message_error, which
 * onPostExecute reads on the UI thread. A successful repeat replaces the shared cestadeCompras and
 * promoAplicada, then opens CestaActivity.
 */
package com.lanrivan.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Promocion;
import com.lanrivan.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DetallesPedidoActivity extends MainActivity {

	/**
	 * Visible only while the order status is 2, and hidden again by CancelarPedidoTask after a
	 * successful cancel.
	 */
	private Button btn_cancelarPedido;
	/**
	 * Written by both tasks in doInBackground and read in onPostExecute. For cancelling, its text
	 * also carries the outcome, because success is found by comparing it with the cancelled-order
	 * string.
	 */
	private String message_error;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		super.onMenuOpened(featureId, menu);
		return false;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		super.onMenuItemSelected(featureId, item);
			 
		 // Only the cancel item is handled here. Other items reach the superclass, which has
		 // already been called above.
		 switch (item.getItemId())
		 {
		 case R.id.itemCancelPedido:
			// The same two calls as the cancel button, so both entry points share one dialog and
			// one task.
			mostrarDialogoCarga(getString(R.string.cancelando_pedido));
			new CancelarPedidoTask().execute();
			break;
		 default:
			break;
		 }
		 
		 return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Called before any setContentView, so it takes effect before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With no order there is nothing to show. finish() ends the activity after the toast, and
		// the else branch keeps the views from being read.
		if(NeveraRojaApplication.pedido==null)
		{
			Toast.makeText(this, getString(R.string.no_pedido), Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			setContentView(R.layout.detalles_pedido);
			
			btn_cancelarPedido = (Button)findViewById(R.id.buttonCancelarPedido);
			btn_cancelarPedido.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mostrarDialogoCarga(getString(R.string.cancelando_pedido));
					new CancelarPedidoTask().execute();
				}
			});
			
			// Cancelling is offered only for status 2. For example, status 3 sets the button to
			// GONE, which also frees its space in the layout.
			if(NeveraRojaApplication.pedido.getStatus()!=2)
			{
				btn_cancelarPedido.setVisibility(View.GONE);
			}
			
			((TextView)findViewById(R.id.textViewTituloVentana)).setText(getString(R.string.pedido)+" "+NeveraRojaApplication.pedido.getId());
		
			// Status 3 shows the check icon. Every other status, including unknown ones, shows the
			// info icon.
			if(NeveraRojaApplication.pedido.getStatus()==3)
			{
				((ImageView)findViewById(R.id.imageViewEstado)).setImageResource(R.drawable.ico_check);
			}
			else
			{
				((ImageView)findViewById(R.id.imageViewEstado)).setImageResource(R.drawable.ico_i);
			}
		
			((TextView)findViewById(R.id.textViewNombre)).setText(NeveraRojaApplication.pedido.getRestaruante());
			((TextView)findViewById(R.id.textViewDireccion)).setText(NeveraRojaApplication.pedido.getDireccionRestaurante());
			
			// Status text: 3 is confirmed, 2 and 4 are both pending confirmation, 5 is cancelled,
			// and any other value is unknown.
			if(NeveraRojaApplication.pedido.getStatus()==3)
			{
				((TextView)findViewById(R.id.textViewEstadoPedido)).setText(getString(R.string.confirmado));
			}
			else if(NeveraRojaApplication.pedido.getStatus()==2)
			{
				((TextView)findViewById(R.id.textViewEstadoPedido)).setText(getString(R.string.pendiente_confirmacion));
			}
			else if(NeveraRojaApplication.pedido.getStatus()==4)
			{
				((TextView)findViewById(R.id.textViewEstadoPedido)).setText(getString(R.string.pendiente_confirmacion));
			}
			else if(NeveraRojaApplication.pedido.getStatus()==5)
			{
				((TextView)findViewById(R.id.textViewEstadoPedido)).setText(getString(R.string.cancelado));
			}
			else
			{
				((TextView)findViewById(R.id.textViewEstadoPedido)).setText(getString(R.string.desconocido));
			}
			
			((TextView)findViewById(R.id.textViewPedidoID)).setText(NeveraRojaApplication.pedido.getId());
			((TextView)findViewById(R.id.TextViewPedidoFecha)).setText(NeveraRojaApplication.pedido.getFecha());
			((TextView)findViewById(R.id.TextViewPedidoImporte)).setText(NeveraRojaApplication.pedido.getImporte());
			((TextView)findViewById(R.id.TextViewPedidoNeveuros)).setText(String.valueOf(NeveraRojaApplication.pedido.getNeveuros()));
			
			// The service type is compared as the string "1" for pick-up at the restaurant. Any
			// other string shows home delivery.
			if(NeveraRojaApplication.pedido.getTipoServicio().equals("1"))
			{
				((TextView)findViewById(R.id.TextViewPedidoTipoServicio)).setText(getString(R.string.recoger_restaurante));//SERVICIO_A_RECOGER
			}
			else
			{
				((TextView)findViewById(R.id.TextViewPedidoTipoServicio)).setText(R.string.enviar_domicilio);//SERVICIO_A_DOMICILIO
			}
			
			// Payment codes "1" to "4" map to cash, tickets, online and neveuros. Any other value,
			// including an empty string, falls to the paypal text.
			if(NeveraRojaApplication.pedido.getFormaPago().equals("1"))
			{
				((TextView)findViewById(R.id.TextViewPedidoFormaDePago)).setText(getString(R.string.efectivo));
			}
			else if(NeveraRojaApplication.pedido.getFormaPago().equals("2"))
			{
				((TextView)findViewById(R.id.TextViewPedidoFormaDePago)).setText(getString(R.string.tickets));
			}
			else if(NeveraRojaApplication.pedido.getFormaPago().equals("3"))
			{
				((TextView)findViewById(R.id.TextViewPedidoFormaDePago)).setText(getString(R.string.online));
			}
			else if(NeveraRojaApplication.pedido.getFormaPago().equals("4"))
			{
				((TextView)findViewById(R.id.TextViewPedidoFormaDePago)).setText(getString(R.string.neveruos));
			}
			else
			{
				((TextView)findViewById(R.id.TextViewPedidoFormaDePago)).setText(getString(R.string.paypal));
			}
	
			((TextView)findViewById(R.id.TextViewPedidoEntregaEn)).setText(NeveraRojaApplication.pedido.getDireccionEnvio());
			
			// The image URL is the base URL resource followed by the restaurant image name taken
			// from the order.
			ImageView ivImagen= ((ImageView)findViewById(R.id.imageViewImagen));
		
			// Any failure, whether a bad URL or an I/O error, leaves the image view unset.
			Util.cargarImagen(ivImagen, getString(R.string.url_imagenes)+NeveraRojaApplication.pedido.getImagenRestaurante());
			
			// This button does not open a detail view. It starts RepetirPedidoTask, which rebuilds
			// the basket from this order.
			findViewById(R.id.buttonVerPedido).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mostrarDialogoCarga(getString(R.string.actualizar_cesta));
					new RepetirPedidoTask().execute();
				}
			});
			
			((TextView)findViewById(R.id.textViewTituloVentana)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textViewNombre)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textViewDireccion)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textViewEstadoPedido)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textViewPedidoID)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextViewPedidoFecha)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextViewPedidoImporte)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textView3)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextViewPedidoNeveuros)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextViewPedidoTipoServicio)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextViewPedidoFormaDePago)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.TextViewPedidoEntregaEn)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView)findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((TextView)findViewById(R.id.TextView04)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((TextView)findViewById(R.id.TextView06)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((TextView)findViewById(R.id.TextView10)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((TextView)findViewById(R.id.TextView12)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((TextView)findViewById(R.id.TextView14)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((TextView)findViewById(R.id.TextView08)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);

		}
	}

	private class RepetirPedidoTask extends AsyncTask<Void, String, Integer>
	{
		@Override
		protected Integer doInBackground(Void... params) {
			
			// -14 marks failure and 14 marks success, the only two values onPostExecute handles.
			// Every path that does not reach the end keeps -14.
			int result = -14;
			
			// Reset on each run so a message left by an earlier cancel is not shown for this
			// request.
			message_error = getString(R.string.error_generico);
			
			// The order id is sent as the pedido_id query parameter. A null reply leaves the
			// result at failure.
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV+getString(R.string.url_repetir_pedido)+"?pedido_id="+NeveraRojaApplication.pedido.getId(), false, null);
			
			if(jObject!=null)
			{
				try {
					int status = jObject.getInt("status");
					// Only status 0 goes on to parse the basket. Any other status ends in the
					// generic error toast.
					if(status==0)
					{
						JSONObject result_json = jObject.getJSONObject("result");
						
						// A null basket keeps the result at -14 and leaves the shared basket and
						// promotion untouched.
						CestaDeCompra cesta = Util.obtenerCestaCompras(result_json);				
						
						if(cesta!=null)
						{
							//comprobar promo aplicada
							try
							{
								// This try is nested so that a missing or malformed promo only
								// clears promoAplicada. The repeat still succeeds with the basket.
								JSONObject promo = result_json.getJSONObject("promo");
															
								Promocion promocion = new Promocion();
								promocion.setInfo(promo.getString("info"));
								promocion.setNombre(promo.getString("nom"));
								
								// The promotion is marked active only when "apl" is present and is
								// not the string "0". If "apl" is missing, setActiva is not
								// called.
								if(promo.has("apl")&&!promo.getString("apl").equals("0"))
								{
									promocion.setActiva(true);
								}
								if(promo.has("url_logo"))
								{
									promocion.setImagePromo(promo.getString("url_logo"));
								}
								NeveraRojaApplication.promoAplicada = promocion;
							}
							catch (Exception e) {
								NeveraRojaApplication.promoAplicada = null;
							}
								
							// The shared basket is replaced only after the promotion step. Its
							// service type is then copied from the order, so "1" maps to
							// SERVICIO_A_RECOGER and anything else to SERVICIO_A_DOMICILIO.
							NeveraRojaApplication.cestadeCompras = cesta;
							
							if(NeveraRojaApplication.pedido.getTipoServicio().equals("1"))
							{
								NeveraRojaApplication.cestadeCompras.setTipo_servicio(CestaDeCompra.SERVICIO_A_RECOGER);
							}
							else 
							{
								NeveraRojaApplication.cestadeCompras.setTipo_servicio(CestaDeCompra.SERVICIO_A_DOMICILIO);
							}
										
							result = 14;
						}
					}					
				} catch (JSONException e) {
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The loading dialog is removed before the result is examined, so it is closed on both
			// failure and success.
			super.onPostExecute(result);
			quitarDialogoCarga();
			switch (result) {
			case -14:
				Toast.makeText(DetallesPedidoActivity.this, message_error, Toast.LENGTH_SHORT).show();
				break;

			case 14:
				Intent intent = new Intent(DetallesPedidoActivity.this,CestaActivity.class);
				// The intent carries the extra "repeated" = true alongside the shared basket just
				// set.
				intent.putExtra("repeated", true);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * Returns nothing. Its whole outcome travels in message_error, which onPostExecute reads.
	 */
	class CancelarPedidoTask extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			message_error = getString(R.string.error_generico);
			
			
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV+getString(R.string.url_cancelar_pedido)+"?pedido_id="+NeveraRojaApplication.pedido.getId(), false, null);  
			
			try
			{
				// A null reply, or a reply without an integer "status", leaves message_error at
				// the generic error set above.
				if(jObject!=null)
				{
					int status = jObject.getInt("status");
					// Status 0 means cancelled, 517 means expired, and any other status gives the
					// cancel-error message.
					if(status==0)
					{
						message_error = getString(R.string.texto_pedido_cancelado);
					}
					else if(status==517)
					{
						message_error = getString(R.string.pedido_expirado);
					}
					else
					{
						message_error = getString(R.string.error_cancelar_pedido);
					}
				}
			}
			catch(JSONException e)
			{
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void params) {
			quitarDialogoCarga();
			Toast.makeText(DetallesPedidoActivity.this, message_error, Toast.LENGTH_LONG).show();
			
			// Success is recognised by string equality. If another message resource held the same
			// text as texto_pedido_cancelado, this branch would also run for that message.
			if(message_error.equals(getString(R.string.texto_pedido_cancelado)))
			{
				// INVISIBLE keeps the button's layout space, unlike the GONE used in onCreate. The
				// status text shows pending cancellation, and the shared order's own status is not
				// changed here.
				btn_cancelarPedido.setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.textViewEstadoPedido)).setText(getString(R.string.pendiente_cancelacion));
			}
		}
	}
	
}
