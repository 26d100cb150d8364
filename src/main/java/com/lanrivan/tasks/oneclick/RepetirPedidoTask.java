/*
 * Fetches the last order from the server on a background thread, rebuilds the shopping basket and
 * any promotion from the JSON reply into application-wide state, and reports the outcome to the
 * caller's Handler. doInBackground maps the reply's status to a result code: 14 for success, or
 * -14, -16, -17 or -18 for failure. onPostExecute then runs on the UI thread. It checks the
 * basket's payment method against its transaction reference before turning the code into a
 * Message.
 */
package com.lanrivan.tasks.oneclick;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Promocion;
import com.lanrivan.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RepetirPedidoTask extends AsyncTask<Void, String, Integer> {
	String message_error;
	Handler handler;
	Context context;
	
	public RepetirPedidoTask(Handler hdl, Context ctx) {
		this.handler = hdl;
		this.context = ctx;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Starts as the generic failure code, and stays -14 when the reply is null or unparsable,
		// when its status is not one of the listed values, or when status 0 yields no basket.
		int result = -14;
		JSONObject jObjCesta, jObject = null;
		CestaDeCompra cesta = null;
		Promocion promocion = null;

		message_error = context.getResources().getString(R.string.error_generico);

		jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV + context.getResources().getString(R.string.url_repetir_ultimo_pedido), false, null);
				
		if(jObject != null) {		
			try {
				int status = jObject.getInt("status");
				if(status == 0) {
					jObjCesta = jObject.getJSONObject("result");
					cesta = Util.obtenerCestaCompras(jObjCesta);
					if(cesta != null) {
						
						try {
							// A missing or malformed promo block, or a missing info or nom key,
							// lands in the catch below. That clears any earlier promotion but does
							// not fail the repeat.
							JSONObject promo = jObjCesta.getJSONObject("promo");
							
							promocion = new Promocion();
							promocion.setInfo(promo.getString("info"));
							promocion.setNombre(promo.getString("nom"));
							
							// The promotion counts as active only when apl is present and is not
							// the string "0"; otherwise setActiva is never called.
							if((promo.has("apl")) && (!promo.getString("apl").equals("0")))
								promocion.setActiva(true);
							
							if(promo.has("url_logo"))
								promocion.setImagePromo(promo.getString("url_logo"));
	
							NeveraRojaApplication.promoAplicada = promocion;
							
						} catch(Exception e) {
							NeveraRojaApplication.promoAplicada = null;
						}
						
						// The basket is published only for status 0 with a parsed basket. The
						// service type comes from the current order: "1" means pickup, and any
						// other value means delivery.
						NeveraRojaApplication.cestadeCompras = cesta;

						if(NeveraRojaApplication.pedido.getTipoServicio().equals("1")) {
							NeveraRojaApplication.cestadeCompras.setTipo_servicio(CestaDeCompra.SERVICIO_A_RECOGER);
						} else {
							NeveraRojaApplication.cestadeCompras.setTipo_servicio(CestaDeCompra.SERVICIO_A_DOMICILIO);
						}
											
						result = 14;
					}
					
				} else if(status == 113) {
					// Status 113 maps to -16 and status 2020 maps to -18.
					result = -16;
				} else if(status == 514) {
					result = -17;
					// result is set before this read, so if error_msg is missing, the caught
					// JSONException still leaves -17.
					Util.mensaje_error = jObject.getString("error_msg");
				} else if(status == 2020) {
					result = -18;
				}	
				
			} catch(JSONException e) {
							
			}
		} else
			result = -14;
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);

		// arg1 is 3 for failure and 2 for success; arg2 carries the failure code.
		Message msg = new Message();
		msg.arg1 = 3;
		
		// sin referencia de transacción no se aceptan los métodos 3 y 5; con referencia solo los métodos 1 a 5
		if(NeveraRojaApplication.cestadeCompras.getReference_transaction() == 0) {
			// This check reads the basket in application state and can turn a successful 14 into
			// -14. For example, reference 0 with method 5 fails, and a nonzero reference with
			// method 6 also fails.
			if((NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("3")) || (NeveraRojaApplication.cestadeCompras.getMetodo_pago() == Integer.parseInt("5")))
				result = -14;
		} else {
			if((NeveraRojaApplication.cestadeCompras.getMetodo_pago() != Integer.parseInt("3")) && 
					(NeveraRojaApplication.cestadeCompras.getMetodo_pago() != Integer.parseInt("5")) && 
					(NeveraRojaApplication.cestadeCompras.getMetodo_pago() != Integer.parseInt("1")) &&
					(NeveraRojaApplication.cestadeCompras.getMetodo_pago() != Integer.parseInt("2")) &&
					(NeveraRojaApplication.cestadeCompras.getMetodo_pago() != Integer.parseInt("4")))
				result = -14;
		}	
		
		switch(result) {
		// Leaves the Message at its defaults, arg1 3 and arg2 0, so the receiver sees a failure
		// without a code.
		case -18:
			
			break;
		case -17:
			msg.arg1 = 3;
			msg.arg2 = result;
			break;
		case -16:
			msg.arg1 = 3;
			msg.arg2 = result;
			break;
		case -14:
			msg.arg1 = 3;
			msg.arg2 = result;
			break;
		// The only success path.
		case 14:
			msg.arg1 = 2; 
			break;
		}
		
		this.handler.sendMessage(msg);			
	}
}
