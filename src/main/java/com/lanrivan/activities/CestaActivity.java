/*
 * Shows the shopping basket held in NeveraRojaApplication.cestadeCompras and changes it through
 * server calls. actualizarCesta shows a loading dialog and runs a CestaTask on a path. The task's
 * background step replaces the shared basket with the one in the reply, and its post step redraws
 * the screen through mostrarCesta. On success, the coupon and promotion buttons also record which
 * of the two is applied, in Util.hasCupon and NeveraRojaApplication.promoAplicada. Tramitar opens
 * TramitarPedidoActivity, and a RESULT_OK from it closes this screen with RESULT_OK as well.
 */
package com.lanrivan.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Opcion;
import com.lanrivan.datos.Producto;
import com.lanrivan.datos.Promocion;
import com.lanrivan.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The basket: its lines and quantities, delivery or pick-up, a coupon or the restaurant's
 * promotion, and the step on to TramitarPedidoActivity. The basket lives on the server; every
 * change comes back as the whole basket.
 */
public class CestaActivity extends MainActivity {
	/**
	 * Request code for TramitarPedidoActivity, matched in onActivityResult so that a completed
	 * order closes this screen in turn.
	 */
	private static final int REQUEST_CODE_TRAMITAR = 1651;

	/**
	 * Taken from the starting intent and passed on unchanged to TramitarPedidoActivity.
	 */
	private boolean repeated;
	/**
	 * Written on the background thread and shown in onPostExecute; each request resets it to the
	 * generic text, and a non-zero status replaces it with the server's "error" field when
	 * present.
	 */
	private String error_message;
	/**
	 * Non-null only when an active promotion was found, and that decides whether the promotion
	 * button is shown at all.
	 */
	private Promocion promo;

	/**
	 * The discount the server applied to a basket: its lines and delivery cost less its total.
	 */
	public static double obtenerDescuento(CestaDeCompra cesta) {
		if (cesta == null) {
			return 0;
		}
		// Starts from the delivery cost and adds each product's price plus its options' prices,
		// the same per-line sums mostrarCesta shows.
		double subtotal = cesta.getGastos_envio();
		for (Producto p : cesta.getProductos()) {
			subtotal += p.getPrice();
			for (Opcion o : p.getOpciones()) {
				subtotal += o.getPrecio();
			}
		}
		// Rounded to cents: price 8.00 with a 0.50 option plus 1.50 delivery gives 10.00, so a
		// total of 8.75 yields 1.25; a total above that sum gives a negative value, returned as 0.
		double descuento = Math.round((subtotal - cesta.getTotal()) * 100) / 100.0;
		return descuento > 0 ? descuento : 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cesta);

		repeated = getIntent().getBooleanExtra("repeated", false);

		// The restaurant's applicable promotion, when the basket belongs to the open restaurant.
		if (NeveraRojaApplication.restaurante != null && NeveraRojaApplication.cestadeCompras != null
				&& NeveraRojaApplication.restaurante.getId() == NeveraRojaApplication.cestadeCompras.getRestaurante_id()) {
			for (Promocion p : NeveraRojaApplication.restaurante.getPromociones()) {
				// The promo == null check keeps the first active promotion in list order, so later
				// active ones are passed over.
				if (p.isActiva() && promo == null) {
					promo = p;
				}
			}
		}
		findViewById(R.id.buttonAplicarPromo).setVisibility(promo != null ? View.VISIBLE : View.GONE);

		((RadioGroup) findViewById(R.id.radioGroupServicio)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the local basket changes here, and no request is sent; the initial check
				// made in mostrarCesta also fires this listener and writes the same value back.
				NeveraRojaApplication.cestadeCompras.setTipo_servicio(checkedId == R.id.radioRecoger
						? CestaDeCompra.SERVICIO_A_RECOGER : CestaDeCompra.SERVICIO_A_DOMICILIO);
			}
		});

		findViewById(R.id.buttonAplicarCupon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cupon = ((EditText) findViewById(R.id.editTextCupon)).getText().toString().trim();
				// An empty or blank coupon is refused before any dialog or task starts.
				if (cupon.equals("")) {
					Toast.makeText(CestaActivity.this, getString(R.string.campos_vacios), Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// The coupon is percent-encoded for the query string; if encoding throws, no
					// request is made and nothing is shown.
					actualizarCesta(getString(R.string.url_aplicar_cupon) + "?cupon=" + URLEncoder.encode(cupon, "UTF-8"));
				} catch (Exception e) {
				}
			}
		});

		findViewById(R.id.buttonAplicarPromo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// promo cannot be null here, because the button stays hidden when no active
				// promotion was found.
				actualizarCesta(getString(R.string.url_aplicar_promo) + "?valor=" + promo.getValor());
			}
		});

		findViewById(R.id.buttonTramitar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isCestaValida(NeveraRojaApplication.cestadeCompras, CestaActivity.this)) {
					Intent intent = new Intent(CestaActivity.this, TramitarPedidoActivity.class);
					intent.putExtra("repeated", repeated);
					startActivityForResult(intent, REQUEST_CODE_TRAMITAR);
				}
			}
		});

		// The stored basket is drawn at once and then reloaded from the server; mostrarCesta needs
		// cestadeCompras to be non-null.
		mostrarCesta();
		actualizarCesta(getString(R.string.url_obtener_cesta));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TRAMITAR && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == 151 && resultCode == RESULT_OK) {
			// Logged in again after the session expired: the basket is loaded anew.
			actualizarCesta(getString(R.string.url_obtener_cesta));
		}
	}

	private void actualizarCesta(String path) {
		mostrarDialogoCarga(getString(R.string.actualizar_cesta));
		// URL_ENV is prefixed to every path, so callers pass only the path and its query.
		new CestaTask().execute(NeveraRojaApplication.URL_ENV + path);
	}

	private void mostrarCesta() {
		CestaDeCompra cesta = NeveraRojaApplication.cestadeCompras;
		String euro = " " + getString(R.string.simbolo_euro);

		((TextView) findViewById(R.id.textViewCestaRestaurante)).setText(cesta.getRestaurante_nombre());

		ArrayList<String> lineas = new ArrayList<String>();
		for (Producto p : cesta.getProductos()) {
			double precio = p.getPrice();
			for (Opcion o : p.getOpciones()) {
				precio += o.getPrecio();
			}
			// Each line reads like "2 x Pizza   9.50 €": the quantity is shown as a prefix but not
			// multiplied into the price.
			lineas.add(p.getCantidad() + " x " + p.getNombre() + "   " + String.format("%.2f", precio) + euro);
		}
		((ListView) findViewById(R.id.listViewCesta)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lineas));

		((TextView) findViewById(R.id.textViewCestaEnvio)).setText(getString(R.string.envio) + " " + String.format("%.2f", cesta.getGastos_envio()) + euro);
		double descuento = obtenerDescuento(cesta);
		TextView tvDescuento = (TextView) findViewById(R.id.textViewCestaDescuento);
		tvDescuento.setText("-" + String.format("%.2f", descuento) + euro);
		// Hidden when the derived discount is 0, for example when no coupon or promotion lowered
		// the total.
		tvDescuento.setVisibility(descuento > 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.textViewCestaTotal)).setText(String.format("%.2f", cesta.getTotal()) + euro);

		// Delivery or pick-up, as far as the restaurant offers them; a repeated order keeps its own.
		RadioButton domicilio = (RadioButton) findViewById(R.id.radioDomicilio);
		RadioButton recoger = (RadioButton) findViewById(R.id.radioRecoger);
		// When the open restaurant is not the basket's, both service options stay disabled,
		// because its delivery and pick-up flags don't apply.
		boolean mismoRestaurante = NeveraRojaApplication.restaurante != null && NeveraRojaApplication.restaurante.getId() == cesta.getRestaurante_id();
		domicilio.setEnabled(mismoRestaurante && NeveraRojaApplication.restaurante.isDomicilio());
		recoger.setEnabled(mismoRestaurante && NeveraRojaApplication.restaurante.isRecoger());
		// A restaurant without delivery forces pick-up before a radio is checked, so the basket
		// and the checked radio agree.
		if (mismoRestaurante && !NeveraRojaApplication.restaurante.isDomicilio()) {
			cesta.setTipo_servicio(CestaDeCompra.SERVICIO_A_RECOGER);
		}
		(cesta.getTipo_servicio() == CestaDeCompra.SERVICIO_A_RECOGER ? recoger : domicilio).setChecked(true);
	}

	class CestaTask extends AsyncTask<String, String, Integer> {
		/**
		 * Kept so that onPostExecute can tell a coupon call from a promotion call and repeat the
		 * same URL after a renewed session.
		 */
		private String url;

		@Override
		protected Integer doInBackground(String... urls) {
			url = urls[0];
			error_message = getString(R.string.error_generico_cesta);
			// A null reply or a missing key throws inside the try and ends as -1.
			JSONObject jObject = Util.getJSONObject(url, false, null);
			try {
				int status = jObject.getInt("status");
				// Status 101 logs out and tries Util.initSesion on this background thread,
				// returning 5 when it succeeds and 6 when it fails.
				if (status == 101) {
					Util.adjustLogOut();
					return Util.initSesion(CestaActivity.this) ? 5 : 6;
				}
				if (status != 0) {
					error_message = jObject.optString("error", error_message);
					return -1;
				}
				CestaDeCompra cesta = Util.obtenerCestaCompras(jObject.getJSONObject("result"));
				if (cesta == null) {
					return -1;
				}
				// The shared basket is replaced only after a complete parse, so a failed reply
				// leaves the previous one in place.
				NeveraRojaApplication.cestadeCompras = cesta;
				return 0;
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed on every outcome, including 5, where the repeated task then runs without a
			// dialog.
			quitarDialogoCarga();
			switch (result) {
			case 0:
				// The URL path tells which call succeeded: a coupon sets both coupon flags and
				// clears the applied promotion, and a promotion clears the coupon flag and records
				// promo; a plain reload changes neither.
				if (url.contains(getString(R.string.url_aplicar_cupon))) {
					Util.hasCupon = true;
					NeveraRojaApplication.cestadeCompras.setHasCupon(true);
					NeveraRojaApplication.promoAplicada = null;
				} else if (url.contains(getString(R.string.url_aplicar_promo))) {
					Util.hasCupon = false;
					NeveraRojaApplication.promoAplicada = promo;
				}
				mostrarCesta();
				break;
			case 5:
				// The session was renewed; the request is made again.
				new CestaTask().execute(url);
				break;
			case 6:
				Toast.makeText(CestaActivity.this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG).show();
				// Request code 151 is handled in onActivityResult.
				startActivityForResult(new Intent(CestaActivity.this, AccederActivity.class), 151);
				break;
			default:
				Toast.makeText(CestaActivity.this, error_message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
