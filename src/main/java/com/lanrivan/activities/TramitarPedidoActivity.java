/*
 * Runs checkout for the shared basket. onCreate checks that a basket with products exists,
 * together with a restaurant or a previous order. It limits the payment radios to the allowed ones
 * and pre-fills the name, phone and address fields. The order button starts a chain:
 * tramitarPedido validates the form and runs PosicionadorThread, which sends the address and
 * replaces the basket with the server's copy. If the basket status is valid, ConfirmarTask
 * confirms the order with the chosen payment code and then opens either PedidoConfirmadoActivity
 * or, with request 1010, Webview4ConfirmacionActivity. State is shared through
 * NeveraRojaApplication static fields and through fields such as tipoDePago and error_message,
 * which background tasks write and their onPostExecute reads.
 */
package com.lanrivan.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.basedatos.BaseDatos;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.Localizacion;
import com.lanrivan.util.Util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat" })
public class TramitarPedidoActivity extends MainActivity {

	private RadioButton pagoTarjeta;
	private RadioButton pagoTickets;
	private RadioButton pagoEfectivo;
	private RadioButton pagoPaypal;
	private RadioButton pagoNeveuros;

	private EditText complementoEditText;
	private ImageView ivRealizarPedido;
	private WebView wvPasarelaPago;
	private EditText etNecesitoCambio;
	private EditText etCalle;
	private ProgressDialog pdLoading;
	private CheckBox payPalData;
	private CheckBox tarjetaData;
	// Payment code sent as forma_pago. The analytics switch maps 1 Efectivo, 2 Tickets, 3 Tarjeta,
	// 4 Neveuros and 5 Paypal. It starts at 3 and changes with the radio group or a repeated
	// order.
	private int tipoDePago;
	// True when the launching intent carries the "repeated" extra. The order's payment code and
	// the basket's address then take precedence over the restaurant's settings and the geocoded
	// address.
	private boolean pedidoRepeated;
	// The contact and address fields below are filled from preferences, the geocoder and the
	// basket in obtenerDatosUsuario. tramitarPedido overwrites them from the form before they go
	// into the request URLs.
	private String nombre;
	private String apellidos;
	private String telefono;
	private String calle;
	private String numero;
	private String complemento;
	private String localidad;
	private String provincia;
	private String cp;
	private BaseDatos bd;
	// Set to false by sendTransaction when no coordinates can be read from myAddress. Result 1010
	// then shows an invalid-address toast and resets it to true instead of confirming.
	private boolean LatLng = true;
	// Written by the background tasks before and during the request, and shown as a toast by their
	// onPostExecute on error results.
	private String error_message;
	// Set by ConfirmarTask when the server reports the order already paid; for PayPal this skips
	// the payment web page.
	private boolean pagado;
	// Holds this activity so that the info-dialog listeners can build their AlertDialog from it.
	private TramitarPedidoActivity activity;
	// Guards checkIfShouldFinish, so that seeing the success URL in both shouldOverrideUrlLoading
	// and onPageFinished opens PedidoConfirmadoActivity once.
	private boolean mostradoOK = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tramitar_pedido);

		// Extras are absent when the activity is started without them; pedidoRepeated then stays
		// false.
		if (this.getIntent().getExtras() != null) {
			pedidoRepeated = this.getIntent().getExtras().getBoolean("repeated");
		}

		activity = this;
		complementoEditText = ((EditText) findViewById(R.id.editTextEscaleraPisoPuerta));
		complementoEditText.requestFocus();

		wvPasarelaPago = (WebView) findViewById(R.id.wvPasarelaPago);

		this.pagoTarjeta = (RadioButton) findViewById(R.id.radioTarjeta);
		this.pagoPaypal = (RadioButton) findViewById(R.id.radioPayPal);
		this.pagoEfectivo = (RadioButton) findViewById(R.id.radioEfectivo);
		this.pagoTickets = (RadioButton) findViewById(R.id.radioTicket);
		this.pagoNeveuros = (RadioButton) findViewById(R.id.radioNeveuros);

		// Leaves at once with a generic error when the basket is missing or empty, or when there
		// is neither a previous order nor a restaurant. Everything after this depends on those
		// globals.
		if (NeveraRojaApplication.cestadeCompras == null || NeveraRojaApplication.cestadeCompras.getProductos().size() <= 0 || (NeveraRojaApplication.pedido == null && NeveraRojaApplication.restaurante == null)) {
			Toast.makeText(this, getString(R.string.error_generico), Toast.LENGTH_LONG).show();
			this.finish();
		} else {

			bd = new BaseDatos(this);

			etCalle = (EditText) findViewById(R.id.editTextCalle);
			etNecesitoCambio = (EditText) findViewById(R.id.editTextNecesitoCambio);
			ivRealizarPedido = (ImageView) findViewById(R.id.imageViewRealizarPedido);

			// The default choice is card payment (code 3) with its radio checked; the cash-change
			// field is only enabled for cash.
			tipoDePago = Integer.parseInt("3");
			((RadioButton) findViewById(R.id.radioTarjeta)).setChecked(true);
			etNecesitoCambio.setEnabled(false);

			payPalData = (CheckBox) findViewById(R.id.checkBoxPaypalDatos);

			// Before API 17 the checkbox label needs extra left padding. 35 dp becomes pixels by
			// density with rounding, so at density 1.5 this gives (int)(52.5 + 0.5) = 53 px.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() < 17) {
				// Get the screen's density scale
				final float scale = getResources().getDisplayMetrics().density;

				// Convert the checkbox + padding to px
				int pixels = (int) (35 * scale + 0.5f);

				// Set the checkbox padding
				payPalData.setPadding(payPalData.getPaddingLeft() + pixels, payPalData.getPaddingTop(), payPalData.getPaddingRight(), payPalData.getPaddingBottom());
			}

			tarjetaData = (CheckBox) findViewById(R.id.checkBoxTarjetaDatos);

			if (Integer.valueOf(Build.VERSION.SDK).intValue() < 17) {
				// Get the screen's density scale
				final float scale = getResources().getDisplayMetrics().density;

				// Convert the checkbox + padding to px
				int pixels = (int) (35 * scale + 0.5f);

				// Set the checkbox padding
				tarjetaData.setPadding(tarjetaData.getPaddingLeft() + pixels, tarjetaData.getPaddingTop(), tarjetaData.getPaddingRight(), tarjetaData.getPaddingBottom());
			}

			// a recoger ?
			if (NeveraRojaApplication.cestadeCompras.getTipo_servicio() == CestaDeCompra.SERVICIO_A_RECOGER) {
				// Pickup orders hide the address block and use the phone field editTextPhone.
				// Delivery hides that block and uses editTextTelefono, and tramitarPedido reads
				// whichever one matches the service type.
				findViewById(R.id.linearAddress).setVisibility(View.GONE);
				((EditText) findViewById(R.id.editTextObservaciones)).setHint("");
			} else { // a domicilio ?
				findViewById(R.id.linearPhone).setVisibility(View.GONE);
			}

			// For a new order, each radio is hidden when none of its related flags in the
			// restaurant's payment array is set. Card needs index 2, 6 or 7, cash 1, PayPal 8,
			// tickets 3, 4 or 5, and Neveuros 9.
			if (!pedidoRepeated) {
				if (!NeveraRojaApplication.restaurante.getFormaDePago()[2] && !NeveraRojaApplication.restaurante.getFormaDePago()[6] && !NeveraRojaApplication.restaurante.getFormaDePago()[7]) {
					pagoTarjeta.setVisibility(View.GONE);
					findViewById(R.id.checkBoxTarjeta).setVisibility(View.GONE);
				}
				if (!NeveraRojaApplication.restaurante.getFormaDePago()[1]) {
					pagoEfectivo.setVisibility(View.GONE);
					findViewById(R.id.linearLayout2).setVisibility(View.GONE);
				}
				if (!NeveraRojaApplication.restaurante.getFormaDePago()[8]) {
					pagoPaypal.setVisibility(View.GONE);
					findViewById(R.id.checkBoxPaypal).setVisibility(View.GONE);
				}
				if (!NeveraRojaApplication.restaurante.getFormaDePago()[3] && !NeveraRojaApplication.restaurante.getFormaDePago()[4] && !NeveraRojaApplication.restaurante.getFormaDePago()[5]) {
					pagoTickets.setVisibility(View.GONE);
				}
				if (!NeveraRojaApplication.restaurante.getFormaDePago()[9]) {
					pagoNeveuros.setVisibility(View.GONE);
				}
			}
			else {
				// For a repeated order, only the radio whose code equals the previous order's
				// payment code stays visible and checked, and tipoDePago follows it. If the code
				// matches none of "1" to "5", all radios are hidden and tipoDePago keeps the
				// default 3.
				if (!NeveraRojaApplication.pedido.getFormaPago().equals(String.valueOf("3"))) {
					pagoTarjeta.setVisibility(View.GONE);
					findViewById(R.id.checkBoxTarjeta).setVisibility(View.GONE);
				} else {
					pagoTarjeta.setChecked(true);
					tipoDePago = Integer.parseInt("3");
				}
				if (!NeveraRojaApplication.pedido.getFormaPago().equals(String.valueOf("1"))) {
					pagoEfectivo.setVisibility(View.GONE);
					findViewById(R.id.linearLayout2).setVisibility(View.GONE);
				} else {
					pagoEfectivo.setChecked(true);
					etNecesitoCambio.setEnabled(true);
					tipoDePago = Integer.parseInt("1");
				}
				if (!NeveraRojaApplication.pedido.getFormaPago().equals(String.valueOf("5"))) {
					pagoPaypal.setVisibility(View.GONE);
					findViewById(R.id.checkBoxPaypal).setVisibility(View.GONE);
				} else {
					pagoPaypal.setChecked(true);
					tipoDePago = Integer.parseInt("5");
				}
				if (!NeveraRojaApplication.pedido.getFormaPago().equals(String.valueOf("2"))) {
					pagoTickets.setVisibility(View.GONE);
				} else {
					pagoTickets.setChecked(true);
					tipoDePago = Integer.parseInt("2");
				}
				if (!NeveraRojaApplication.pedido.getFormaPago().equals(String.valueOf("4"))) {
					pagoNeveuros.setVisibility(View.GONE);
				} else {
					pagoNeveuros.setChecked(true);
					tipoDePago = Integer.parseInt("4");
				}
				if (NeveraRojaApplication.restaurante != null && NeveraRojaApplication.restaurante.isRecoger()) {
					Toast.makeText(this, getResources().getString(R.string.take_away_no_disponible), Toast.LENGTH_SHORT).show();
				}
			}

			((RadioGroup) findViewById(R.id.radioGroupPago)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				// Maps the checked radio to its payment code and enables the change field only for
				// cash. It then warns when a basket discount would be lost.
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// Final in effect, so the No button can restore the previous choice.
					int tipoPagoAntiguo = tipoDePago;

					if (checkedId == R.id.radioEfectivo) {
						etNecesitoCambio.setEnabled(true);
						tipoDePago = Integer.parseInt("1");
					} else {
						etNecesitoCambio.setEnabled(false);

						if (checkedId == R.id.radioTicket) {
							tipoDePago = Integer.parseInt("2");
						} else if (checkedId == R.id.radioTarjeta) {
							tipoDePago = Integer.parseInt("3");
						} else if (checkedId == R.id.radioPayPal) {
							tipoDePago = Integer.parseInt("5");
						} else if (checkedId == R.id.radioNeveuros) {
							tipoDePago = Integer.parseInt("4");
						}
					}

					// Only card (3) and PayPal (5) keep the discount. For any other code with a
					// positive discount, the user confirms before the coupon is cleared.
					if (tipoDePago != Integer.parseInt("3") && tipoDePago != Integer.parseInt("5")) {
						if (CestaActivity.obtenerDescuento(NeveraRojaApplication.cestadeCompras) > 0) {

							new AlertDialog.Builder(ctx).setIcon(R.drawable.ic_launcher).setTitle("Información").setMessage("No se aplicará descuento con el tipo de pago seleccionado. ¿Desea continuar?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// Yes clears the coupon on the server through CuponTask. Its
									// result 0 then marks the promotion inactive and the basket
									// coupon-less.
									mostrarDialogoCarga(getString(R.string.actualizar_cesta));
									new CuponTask().execute(NeveraRojaApplication.URL_ENV + getString(R.string.url_limpiar_cupon));
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// No rechecks card or PayPal. That calls this listener again
									// with code 3 or 5, which skips the dialog, so the revert does
									// not loop. A previous non-discount code falls back to card if
									// visible, otherwise PayPal.
									if (tipoPagoAntiguo == Integer.parseInt("3")) {
										pagoTarjeta.setChecked(true);
									}
									else if (tipoPagoAntiguo == Integer.parseInt("5")) {
										pagoPaypal.setChecked(true);
									}
									else {
										if (pagoTarjeta.getVisibility() == View.GONE) {
											pagoPaypal.setChecked(true);
										} else {
											pagoTarjeta.setChecked(true);
										}
									}
								}
							}).create().show();
						}
					}
				}
			});

			// The order button checks the "sesion" preference. Logged-in users get an analytics
			// checkout-option hit and then tramitarPedido; others go to the login screen with
			// request 151.
			ivRealizarPedido.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// analytics
					if (Datos.getPreferencia(TramitarPedidoActivity.this, "sesion").equals("true")) {
						// Copies the chosen payment code to the shared Datos.formaDePago before
						// the order is processed.
						Datos.formaDePago = tipoDePago;
						NeveraRojaApplication application = (NeveraRojaApplication) TramitarPedidoActivity.this.getApplication();
						Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);

						final Product product;

						// A new order describes the product with the restaurant global; a repeated
						// one uses the restaurant id and name stored in the basket, without a
						// category.
						if (!pedidoRepeated) {
							product = new Product().setId(String.valueOf(NeveraRojaApplication.restaurante.getId())).setName(NeveraRojaApplication.restaurante.getNombre()).setQuantity(1).setCategory(NeveraRojaApplication.restaurante.getTipoComidaPrincipal());
						}
						else {
							product = new Product().setId(String.valueOf(NeveraRojaApplication.cestadeCompras.getRestaurante_id())).setName(NeveraRojaApplication.cestadeCompras.getRestaurante_nombre()).setQuantity(1);
						}

						String pago = "";
						// Any code outside 1 to 5 is reported as Tarjeta.
						switch (tipoDePago) {
							case 1:
								pago = "Efectivo";
								break;
							case 2:
								pago = "Tickets";
								break;
							case 3:
								pago = "Tarjeta";
								break;
							case 4:
								pago = "Neveuros";
								break;
							case 5:
								pago = "Paypal";
								break;
							default:
								pago = "Tarjeta";
								break;
						}

						// Reports step 1 of the checkout with the payment name as the option, e.g.
						// code 5 gives "Paypal".
						final ProductAction productAction = new ProductAction("checkout_option").setCheckoutStep(1).setCheckoutOptions(pago);

						HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().addProduct(product) // Adds the single product to every hit built
								// from the builder.
								.setProductAction(productAction) // Adds the ProductAction to every hit built by the builder.
								.setCategory(getString(R.string.analytics_events_login_category_interaccion)).setAction(getString(R.string.check_out_option)).setLabel(getString(R.string.medio_pago));

						t.send(builder.build());

						// Runs only after the hit is sent; the whole order flow starts from here.
						tramitarPedido();
					} else {
						Intent intent = new Intent(TramitarPedidoActivity.this, AccederActivity.class);
						startActivityForResult(intent, 151);
					}
				}
			});

			// Fills the form after the pickup/delivery blocks are hidden, so both phone fields are
			// filled whatever the service type.
			obtenerDatosUsuario();

			// Applies the application's shared typefaces to the labels, fields and radios of the
			// form.
			etCalle.setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.TextView04)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((EditText) findViewById(R.id.editTextNombre)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextApellidos)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.TextViewPhone)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextPhone)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextNumero)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextLocalidad)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextProvincia)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextCP)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextEscaleraPisoPuerta)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextTelefono)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((EditText) findViewById(R.id.editTextObservaciones)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.TextView02)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.TextView03)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((TextView) findViewById(R.id.textView3)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((TextView) findViewById(R.id.textView4)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((EditText) findViewById(R.id.editTextNecesitoCambio)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			((RadioButton) findViewById(R.id.radioTarjeta)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((RadioButton) findViewById(R.id.radioPayPal)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((RadioButton) findViewById(R.id.radioEfectivo)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			((RadioButton) findViewById(R.id.radioTicket)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
			payPalData.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			tarjetaData.setTypeface(NeveraRojaApplication.tfPTSansNarrow);

			((ImageView) findViewById(R.id.paypalInfo)).setOnClickListener(new View.OnClickListener() {
				// Both info icons show a one-button dialog with an explanatory text; the button
				// only closes it.
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.pago_paypal_info);
					builder.setPositiveButton(activity.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});

			((ImageView) findViewById(R.id.tarjetaInfo)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.pago_tarjeta_info);
					builder.setPositiveButton(activity.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		}
		// Runs even when the early check at the top has already called finish.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	// Sends a "checkout" product-action hit and sets the screen name every time the activity
	// resumes, not only on first creation.
	@Override
	protected void onResume() {
		super.onResume();

		NeveraRojaApplication application = (NeveraRojaApplication) this.getApplication();
		Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);

		final Product product;

		// Chooses the product source by the same rule as the order button: the restaurant global
		// for new orders, the basket's restaurant id and name for repeated ones.
		if (!pedidoRepeated) {
			product = new Product().setId(String.valueOf(NeveraRojaApplication.restaurante.getId())).setName(NeveraRojaApplication.restaurante.getNombre()).setQuantity(1).setCategory(NeveraRojaApplication.restaurante.getTipoComidaPrincipal());
		}
		else {
			product = new Product().setId(String.valueOf(NeveraRojaApplication.cestadeCompras.getRestaurante_id())).setName(NeveraRojaApplication.cestadeCompras.getRestaurante_nombre()).setQuantity(1);
		}

		final ProductAction productAction = new ProductAction("checkout");

		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().addProduct(product) // Adds the single product to every hit built
																														// from the builder.
				.setProductAction(productAction) // Adds the ProductAction to every hit built by the builder.
				.setCategory(getString(R.string.analytics_events_login_category_interaccion)).setAction(getString(R.string.check_out)).setLabel(getString(R.string.medio_pago));

		t.setScreenName(getString(R.string.analytics_checkout_tramitar_pedido));
		t.send(builder.build());
	}

	// Sends the current locality and province as extra user info through the eMMa library; a null
	// value is put into the map as is.
	private void trackMisDatosToeMMa(){

		Map<String, String> extras = new HashMap<String, String>();
		extras.put("Localidad", localidad);
		extras.put("Provincia", provincia);
		eMMa.trackExtraUserInfo(this, extras);
	}

	// Chooses values in layers, each later one overriding the earlier ones. First come saved
	// preferences (when "hay_direccion" is "true"), then the geocoded myAddress or, without it,
	// the basket's address. For repeated orders the basket's number, postcode, province and
	// locality win. Last, only non-empty values other than the text "null" are written to the
	// fields.
	private void obtenerDatosUsuario() {

		nombre = NeveraRojaApplication.usuario.getNombre();
		apellidos = NeveraRojaApplication.usuario.getApellido();
		telefono = NeveraRojaApplication.usuario.getTelefono();
		// Assumes the basket holds an address object; complemento comes from it in every case.
		complemento = NeveraRojaApplication.cestadeCompras.getDireccion().getComplemento();
		localidad = "";
		provincia = "";

		if (Datos.getPreferencia(this, "hay_direccion").equals("true")) {
			cp = Datos.getPreferencia(this, "cp");
			localidad = Datos.getPreferencia(this, "localidad");
			provincia = Datos.getPreferencia(this, "provincia");
			numero = Datos.getPreferencia(this, "numero");
			calle  = Datos.getPreferencia(this, "calle");
		}

		// With a geocoded address, postcode, locality and province come from it. Locality and
		// province are HTML-decoded because they pass through Html.fromHtml. The street still
		// comes from the basket.
		if (NeveraRojaApplication.myAddress != null) {

			cp = NeveraRojaApplication.myAddress.getPostalCode();

			if (NeveraRojaApplication.myAddress.getLocality() != null) {
				localidad = Html.fromHtml(NeveraRojaApplication.myAddress.getLocality()).toString();
			}
			if (NeveraRojaApplication.myAddress.getSubAdminArea() != null) {
				provincia = Html.fromHtml(NeveraRojaApplication.myAddress.getSubAdminArea()).toString();
			}

			// Empty when the geocoder gave no sub-admin area; the basket's province is used instead.
			if (provincia.equals("")) {
				provincia = NeveraRojaApplication.cestadeCompras.getDireccion().getProvincia();
			}

			// The geocoder extras may carry a "street_number" value, which replaces the number
			// read from preferences.
			final Bundle b = NeveraRojaApplication.myAddress.getExtras();
			if (b != null) {

				final String n = b.getString("street_number");
				if (n != null && numero != n) {
					numero = n;
				}
			}

			calle = NeveraRojaApplication.cestadeCompras.getDireccion().getCalle();
		}
		else {

			// Without a geocoded address everything comes from the basket. Both locality and
			// province are copied only when the basket's población is not null.
			calle = NeveraRojaApplication.cestadeCompras.getDireccion().getCalle();
			numero = NeveraRojaApplication.cestadeCompras.getDireccion().getNumero();
			cp = NeveraRojaApplication.cestadeCompras.getDireccion().getCp();
			if (NeveraRojaApplication.cestadeCompras.getDireccion().getPoblacion() != null) {
				localidad = NeveraRojaApplication.cestadeCompras.getDireccion().getPoblacion();
			}
			if (NeveraRojaApplication.cestadeCompras.getDireccion().getPoblacion() != null) {
				provincia = NeveraRojaApplication.cestadeCompras.getDireccion().getProvincia();
			}
		}

		// Runs after both branches above, so a repeated order always shows the basket's number,
		// postcode, province and locality, even when they are null. Null values are then skipped
		// by the checks below.
		if (pedidoRepeated) {
			numero = NeveraRojaApplication.cestadeCompras.getDireccion().getNumero();
			cp = NeveraRojaApplication.cestadeCompras.getDireccion().getCp();
			provincia = NeveraRojaApplication.cestadeCompras.getDireccion().getProvincia();
			localidad = NeveraRojaApplication.cestadeCompras.getDireccion().getPoblacion();
		}

		// Each field is filled only when its value is non-null, non-empty and not the literal
		// "null" (any case). The phone and number checks ignore spaces first, so "  " is treated
		// as empty.
		if (nombre != null && !nombre.equalsIgnoreCase("") && !nombre.equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextNombre)).setText(nombre);
		}
		if (apellidos != null && !apellidos.equalsIgnoreCase("") && !apellidos.equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextApellidos)).setText(apellidos);
		}
		if (telefono != null && !telefono.replace(" ", "").equalsIgnoreCase("") && !telefono.replace(" ", "").equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextTelefono)).setText(telefono);
			((EditText) findViewById(R.id.editTextPhone)).setText(telefono);
		}
		// The floor/door check does not exclude an empty string, so it can set an empty text; that
		// is harmless.
		if (complemento != null && !complemento.replace(" ", "").equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextEscaleraPisoPuerta)).setText(complemento);
		}
		if (calle != null && !calle.equalsIgnoreCase("") && !calle.equalsIgnoreCase("null")) {
			// The street has a fallback chain: the chosen value, then Util.calle, then the "calle"
			// preference, then the restaurant's own address.
			etCalle.setText(calle);
		} else if (Util.calle != "") {
			etCalle.setText("" + Util.calle);
		} else if (!Datos.getPreferencia(this, "calle").equals("")) {
			etCalle.setText("" + Datos.getPreferencia(this, "calle"));
		} else {
			etCalle.setText("" + NeveraRojaApplication.restaurante.getDireccion());
		}
		if (cp != null && !cp.equalsIgnoreCase("") && !cp.equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextCP)).setText(cp);
		}
		if (localidad != null && !localidad.equalsIgnoreCase("") && !localidad.equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextLocalidad)).setText(localidad);
		}
		if (provincia != null && !provincia.equalsIgnoreCase("") && !provincia.equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextProvincia)).setText(provincia);
		}
		if (numero != null && !numero.replace(" ", "").equalsIgnoreCase("") && !numero.replace(" ", "").equalsIgnoreCase("null")) {
			((EditText) findViewById(R.id.editTextNumero)).setText(numero);
		}
	}

	// Request 151 is the login screen. Request 1010 is the payment web view, whose RESULT_OK means
	// the online payment succeeded.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 151:
			// A successful login here still sends the user back to the tab screen with a
			// session-expired notice. FLAG_ACTIVITY_CLEAR_TOP drops the screens above it.
			if (resultCode == RESULT_OK) {

				Toast.makeText(this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG).show();

				Intent intent = new Intent(TramitarPedidoActivity.this, NeveraRojaTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case 1010:
			// RESULT_OK is passed on to the caller before the address is saved. sendTransaction
			// then decides through LatLng whether the confirmation screen opens.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				sendTransaction();
				if (LatLng) {
					startActivity(new Intent(TramitarPedidoActivity.this, PedidoConfirmadoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				} else {
					LatLng = true;
					Toast.makeText(this, "No dirección válida", Toast.LENGTH_LONG).show();
				}
			} else {
				// Any other result from the payment screen, including cancel, leaves the user on
				// this form with a no-payment toast.
				Toast.makeText(this, getString(R.string.no_pago_online), Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	// Reads the basket status set by the server. 0 is the only valid status; 1 to 4 each show
	// their own message; any other status returns false with no message.
	private boolean isCestaValida(CestaDeCompra cesta) {
		boolean ok = false;

		if (cesta.getStatus() == 0) {
			ok = true;
		} else if (cesta.getStatus() == 1) {
			Toast.makeText(TramitarPedidoActivity.this, getString(R.string.no_pedido_minimo), Toast.LENGTH_LONG).show();
		} else if (cesta.getStatus() == 2) {
			Toast.makeText(TramitarPedidoActivity.this, getString(R.string.restaurante_cerrado), Toast.LENGTH_LONG).show();
		} else if (cesta.getStatus() == 3) {
			Toast.makeText(TramitarPedidoActivity.this, getString(R.string.direccion_pedido_no_valida), Toast.LENGTH_LONG).show();
		} else if (cesta.getStatus() == 4) {
			Toast.makeText(TramitarPedidoActivity.this, getString(R.string.restaurante_no_sirve), Toast.LENGTH_LONG).show();
		}

		return ok;
	}

	// Reads the form, validates it by service type and, when valid, shows the loading dialog. It
	// stores a Spanish-locale Address in tmpAddress and runs PosicionadorThread. The branches
	// differ only in validation, the cash discount call and the eMMa call.
	private void tramitarPedido() {

		nombre = ((EditText) findViewById(R.id.editTextNombre)).getText().toString();
		apellidos = ((EditText) findViewById(R.id.editTextApellidos)).getText().toString();

		// Delivery needs name, surname, street, postcode and phone to be non-blank after removing
		// spaces. The number, locality and province may be empty.
		if (NeveraRojaApplication.cestadeCompras.getTipo_servicio() == CestaDeCompra.SERVICIO_A_DOMICILIO) {

			calle = etCalle.getText().toString();
			numero = ((EditText) findViewById(R.id.editTextNumero)).getText().toString();
			localidad = ((EditText) findViewById(R.id.editTextLocalidad)).getText().toString();
			provincia = ((EditText) findViewById(R.id.editTextProvincia)).getText().toString();
			cp = ((EditText) findViewById(R.id.editTextCP)).getText().toString();
			telefono = ((EditText) findViewById(R.id.editTextTelefono)).getText().toString();
			complemento = ((EditText) findViewById(R.id.editTextEscaleraPisoPuerta)).getText().toString();

			if (nombre.replace(" ", "").equalsIgnoreCase("") || apellidos.replace(" ", "").equalsIgnoreCase("") || calle.replace(" ", "").equalsIgnoreCase("") || cp.replace(" ", "").equalsIgnoreCase("") || telefono.replace(" ", "").equalsIgnoreCase("")) {

				Toast.makeText(TramitarPedidoActivity.this, getString(R.string.datos_no_correctos), Toast.LENGTH_LONG).show();

			} else if (complemento.replace(" ", "").equalsIgnoreCase("")) {

				// A missing floor/door scrolls the form to that field and focuses it before the
				// toast. getTop is relative to its parent, so the scroll target is right if the
				// field sits directly in the scroll content.
				ScrollView scrollView1 = (ScrollView) findViewById(R.id.ScrollView1);
				final int nY_Pos = complementoEditText.getTop();
				complementoEditText.requestFocus();
				scrollView1.smoothScrollTo(0, nY_Pos);

				Toast.makeText(TramitarPedidoActivity.this, getString(R.string.complemento_obligatorio), Toast.LENGTH_LONG).show();
			} else {

				// pago en efectivo ?
				if (tipoDePago == Integer.parseInt("1") || tipoDePago == Integer.parseInt("1")) {
					// For cash, the discount is recomputed before positioning; its return value is
					// not used here.
					CestaActivity.obtenerDescuento(NeveraRojaApplication.cestadeCompras);

					mostrarDialogoCarga(getString(R.string.tramitando_pedido));

					Address direccion = new Address(new Locale("ES"));
					direccion.setLocality(localidad);
					direccion.setPostalCode(cp);
					direccion.setSubAdminArea(provincia);
					// The address line joins the parts with ", " and has an empty slot before the
					// postcode, e.g. street "A", number "3", locality "L", province "P", postcode
					// "28001" gives "A, 3, L, P,, 28001".
					direccion.setAddressLine(0, calle + ", " + numero + ", " + localidad + ", " + provincia + ",, " + cp);

					NeveraRojaApplication.tmpAddress = direccion;

					// The loading dialog shown above is dismissed in
					// PosicionadorThread.onPostExecute.
					new PosicionadorThread().execute();

				} else {
					mostrarDialogoCarga(getString(R.string.tramitando_pedido));

					Address direccion = new Address(new Locale("ES"));
					direccion.setLocality(localidad);
					direccion.setPostalCode(cp);
					direccion.setSubAdminArea(provincia);
					direccion.setAddressLine(0, calle + ", " + numero + ", " + localidad + ", " + provincia + ",, " + cp);

					NeveraRojaApplication.tmpAddress = direccion;
					new PosicionadorThread().execute();
				}
			}
		} else {
			// Pickup needs only the phone from editTextPhone. The street, number and postcode used
			// below are whatever obtenerDatosUsuario set.
			telefono = ((EditText) findViewById(R.id.editTextPhone)).getText().toString();
			if (telefono == null || telefono.trim().length() <= 0) {
				Toast.makeText(TramitarPedidoActivity.this, getString(R.string.telefono_obligatorio), Toast.LENGTH_LONG).show();
			} else {
				// pago en efectivo ?
				if (tipoDePago == Integer.parseInt("1") || tipoDePago == Integer.parseInt("1")) {
					CestaActivity.obtenerDescuento(NeveraRojaApplication.cestadeCompras);

					mostrarDialogoCarga(getString(R.string.tramitando_pedido));

					Address direccion = new Address(new Locale("ES"));
					direccion.setLocality(localidad);
					direccion.setPostalCode(cp);
					direccion.setSubAdminArea(provincia);
					direccion.setAddressLine(0, calle + ", " + numero + ", " + localidad + ", " + provincia + ",, " + cp);

					NeveraRojaApplication.tmpAddress = direccion;
					new PosicionadorThread().execute();

				} else {
					// send the user's locality and province to eMMa
					trackMisDatosToeMMa();

					// This pickup branch for non-cash payment is the only one that also reports
					// locality and province to eMMa.
					mostrarDialogoCarga(getString(R.string.tramitando_pedido));

					Address direccion = new Address(new Locale("ES"));
					direccion.setLocality(localidad);
					direccion.setPostalCode(cp);
					direccion.setSubAdminArea(provincia);
					direccion.setAddressLine(0, calle + ", " + numero + ", " + localidad + ", " + provincia + ",, " + cp);

					NeveraRojaApplication.tmpAddress = direccion;
					new PosicionadorThread().execute();
				}
			}
		}
	}

	// Saves the delivery location after a confirmed order. It builds a Localizacion from myAddress
	// and the form values and stores it in the database if new. It also rewrites myAddress's
	// address lines, points tmpAddress at it and saves every part as preferences, which
	// obtenerDatosUsuario reads on the next visit.
	private void sendTransaction() {

		Localizacion localizacion = new Localizacion();

		// Address.getLatitude throws IllegalStateException when no latitude was set, and a null
		// myAddress throws too. Either way LatLng becomes false and nothing else is saved.
		try {
			localizacion.setLatitud(NeveraRojaApplication.myAddress.getLatitude());
			localizacion.setLongitud(NeveraRojaApplication.myAddress.getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
			LatLng = false;
		}

		if (LatLng) {

			localizacion.setCp(cp);
			// Single quotes are removed from the street and from the full address string before
			// they are stored.
			localizacion.setCalle(calle.replace("'", ""));

			// The stored address joins street, number, postcode and geocoded locality with plain
			// commas, e.g. "A,3,28001,L".
			localizacion.setDireccion((calle + "," + numero + "," + cp + "," + NeveraRojaApplication.myAddress.getLocality()).replace("'", ""));

			// The población and provincia setters take the sub-admin area and the locality,
			// respectively, as written; the preferences below store them under those keys.
			localizacion.setPoblacion(NeveraRojaApplication.myAddress.getSubAdminArea());
			localizacion.setProvincia(NeveraRojaApplication.myAddress.getLocality());
			localizacion.setNumero(numero);

			final String[] lines = localizacion.getDireccion().split(",");
			if (lines != null) {
				for (int i = 0; i < lines.length; i++) {
					NeveraRojaApplication.myAddress.setAddressLine(i, lines[i].trim());
				}
			}

			// Avoids a duplicate row when the same location was saved by an earlier order.
			if (!bd.exiteLocalizacion(localizacion)) {
				bd.insertarLocalizacion(localizacion);
			}

			NeveraRojaApplication.tmpAddress = NeveraRojaApplication.myAddress;

			// Setting "hay_direccion" to "true" makes obtenerDatosUsuario read these preferences
			// first next time.
			Datos.setPreferencia(this, "cp", localizacion.getCp());
			Datos.setPreferencia(this, "direccion", localizacion.getDireccion());
			Datos.setPreferencia(this, "latitud", "" + localizacion.getLatitud());
			Datos.setPreferencia(this, "longitud", "" + localizacion.getLongitud());
			Datos.setPreferencia(this, "localidad", localizacion.getPoblacion());
			Datos.setPreferencia(this, "provincia", localizacion.getProvincia());
			Datos.setPreferencia(this, "numero", localizacion.getNumero());
			Datos.setPreferencia(this, "calle", localizacion.getCalle());
			Datos.setPreferencia(this, "hay_direccion", "true");
		}
	}

	// Confirms the order on the server with the payment code and options and maps the outcome to a
	// code for onPostExecute. 2 is success, -2 an error with error_message, 5 a session
	// re-established, and 6 a session that could not be re-established.
	private class ConfirmarTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			int result = -2;
			error_message = getString(R.string.error_generico);

			// The URL grows as a query string. For cash with change "20" and no notes it ends
			// "?forma_pago=1&cambio=20&observaciones=&condiciones_generales=1&hora_entrega=Cuanto+antes+mejor",
			// since URLEncoder turns spaces into "+".
			String url = NeveraRojaApplication.URL_ENV + getString(R.string.url_confirmar_tramitar_pedido) + "?forma_pago=" + String.valueOf(tipoDePago);

			NeveraRojaApplication application = (NeveraRojaApplication) TramitarPedidoActivity.this.getApplication();
			Tracker t = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);

			// Card and PayPal first record the card-payment screen view. Every payment type then
			// records the order screen view, and each is skipped when no tracker is returned.
			if ((tipoDePago == Integer.parseInt("3") || tipoDePago == Integer.parseInt("5")) && t != null) {
				t.setScreenName(getString(R.string.analytics_pago_tarjeta));
				t.send(new HitBuilders.AppViewBuilder().build());
			}
			if (t != null) {
				t.setScreenName(getString(R.string.analytics_tramitar_pedido));
				t.send(new HitBuilders.AppViewBuilder().build());
			}

			try {

				// PayPal sends ref_transaction and card sends cc_transaction from its own "save
				// data" checkbox. Both store the choice in Util.ref_transaction.
				if (tipoDePago == Integer.parseInt("5")) {
					if (payPalData.isChecked()) {
						url += "&ref_transaction=1";
						Util.ref_transaction = true;
					} else {
						url += "&ref_transaction=0";
						Util.ref_transaction = false;
					}
				}

				if (tipoDePago == Integer.parseInt("3")) {
					if (tarjetaData.isChecked()) {
						url += "&cc_transaction=1";
						Util.ref_transaction = true;
					} else {
						url += "&cc_transaction=0";
						Util.ref_transaction = false;
					}
				}

				if (tipoDePago == Integer.parseInt("1")) {

					String cambio = etNecesitoCambio.getText().toString();
					url += "&cambio=" + URLEncoder.encode(cambio, "UTF-8");
				}

				String observaciones = ((EditText) findViewById(R.id.editTextObservaciones)).getText().toString();
				url += "&observaciones=" + URLEncoder.encode(observaciones, "UTF-8");
				// General conditions are sent as accepted, and the delivery time is the fixed text
				// "Cuanto antes mejor".
				url += "&condiciones_generales=1";

				// delivery time
				String fechaPrueba = "Cuanto antes mejor";
				url += "&hora_entrega=" + URLEncoder.encode(fechaPrueba, "UTF-8");
				
				// A null response leaves result at -2 with the generic message set at the start.
				JSONObject jObject = Util.getJSONObject(url, true, null);

				if (jObject != null) {
					int status = jObject.getInt("status");

					// On success the server's order id replaces the one on the shared order
					// object.
					if (status == 0) {

						if (jObject.has("pedido_id")) {
							String pedido = jObject.getString("pedido_id");
							if (pedido != null) {
								NeveraRojaApplication.pedido.setId(pedido);
							}
						}

						// An already-paid order needs no payment page. Otherwise a non-null
						// url_pago stores the payment, success and failure URLs.
						if (jObject.has("pagado") && jObject.getBoolean("pagado")) {
							pagado = true;
						} else if (!jObject.isNull("url_pago")) {
							NeveraRojaApplication.pagoOnline.setUrlPago(jObject.getString("url_pago"));

							// Only non-PayPal payment URLs are relative and get the url_pro
							// prefix; the PayPal URL is used as returned.
							if (tipoDePago != Integer.parseInt("5")) {
								NeveraRojaApplication.pagoOnline.setUrlPago(getString(R.string.url_pro) + NeveraRojaApplication.pagoOnline.getUrlPago());
							}

							NeveraRojaApplication.pagoOnline.setUrlPagoOk(jObject.getString("url_pago_ok"));
							NeveraRojaApplication.pagoOnline.setUrl_pago_nok(jObject.getString("url_pago_ko"));
						}

						result = 2;

					} else if (status == 101) {

						// Status 101 marks an expired session. The local logout runs before a new
						// login is tried, and the login result picks 5 or 6.
						Util.adjustLogOut();

						boolean ok = Util.initSesion(TramitarPedidoActivity.this);
						if (ok) {
							result = 5;
						} else {
							result = 6;
						}

					} else {
						// Any other status shows the server's error_msg text.
						error_message = jObject.getString("error_msg");
					}
				}
			} catch (Exception e) {
				// Any exception, including a JSON key missing from the reply, is treated like an
				// expired session and a new login is tried.
				boolean ok = Util.initSesion(TramitarPedidoActivity.this);
				if (ok) {
					result = 5;
				} else {
					result = 6;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Dismisses the dialog shown before the task started, whatever the result.
			quitarDialogoCarga();

			switch (result) {
			case 2:

				// Neveuros, cash, tickets and an already-paid PayPal order are complete at this
				// point. Their location is saved and the confirmation screen opens without a
				// LatLng check.
				if (tipoDePago == Integer.parseInt("4")) {
					sendTransaction();
					Intent intent = new Intent(TramitarPedidoActivity.this, PedidoConfirmadoActivity.class);
					startActivity(intent);
					finish();
				} else if (tipoDePago == Integer.parseInt("1") || tipoDePago == Integer.parseInt("2")
						|| (tipoDePago == Integer.parseInt("5") && pagado)) {

					sendTransaction();
					Intent intent = new Intent(TramitarPedidoActivity.this, PedidoConfirmadoActivity.class);
					startActivity(intent);
					finish();

				} else {
					// Card and unpaid PayPal orders go to the payment web view; onActivityResult
					// handles its result under 1010.
					startActivityForResult(new Intent(TramitarPedidoActivity.this, Webview4ConfirmacionActivity.class), 1010);
				}
				break;

			case -2:
				Toast.makeText(TramitarPedidoActivity.this, error_message, Toast.LENGTH_LONG).show();
				break;

			case 5:
				quitarDialogoCarga();
				// On an expired session the basket is emptied before leaving, so no stale basket
				// survives the new session.
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

				Toast.makeText(TramitarPedidoActivity.this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG).show();

				Intent intent = new Intent(TramitarPedidoActivity.this, NeveraRojaTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 6:
				quitarDialogoCarga();
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

				// intent is declared in case 5 and its scope covers the whole switch, so case 6
				// only assigns it.
				intent = new Intent(TramitarPedidoActivity.this, AccederActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 151);
				break;

			}

		}
	}

	// Sends the delivery address and contact data to the positioning service and, on success,
	// replaces the shared basket with the server's recalculated one. Result 1 is success, -1 an
	// error with error_message, and 5 or 6 the session outcomes as in ConfirmarTask.
	private class PosicionadorThread extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			int result = -1;
			error_message = getString(R.string.error_generico);

			String url = NeveraRojaApplication.URL_ENV + getString(R.string.url_posicionar);

			try {
				// A new order takes locality, province and coordinates from the geocoded
				// myAddress. A repeated order uses the form's locality and province and the basket
				// address's coordinates.
				if (!pedidoRepeated) {
					url += "?poblacion=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getLocality(), "UTF-8");
					url += "&provincia=" + URLEncoder.encode(NeveraRojaApplication.myAddress.getSubAdminArea(), "UTF-8");
					url += "&cp=" + URLEncoder.encode(cp, "UTF-8");
					url += "&calle=" + URLEncoder.encode(calle, "UTF-8");
					url += "&numero=" + URLEncoder.encode(numero, "UTF-8");
					url += "&complemento=" + URLEncoder.encode(complemento, "UTF-8");
					url += "&telefono=" + URLEncoder.encode(telefono, "UTF-8");
					url += "&nombre=" + URLEncoder.encode(nombre, "UTF-8");
					url += "&apellidos=" + URLEncoder.encode(apellidos, "UTF-8");
					// The direccion parameter uses the same "street,number,postcode,locality" form
					// that sendTransaction stores later.
					url += "&direccion=" + URLEncoder.encode(calle + "," + numero + "," + cp + "," + NeveraRojaApplication.myAddress.getLocality(), "UTF-8");
					url += "&lat=" + NeveraRojaApplication.myAddress.getLatitude();
					url += "&lng=" + NeveraRojaApplication.myAddress.getLongitude();
				}
				else {
					url += "?poblacion=" + URLEncoder.encode(localidad, "UTF-8");
					url += "&provincia=" + URLEncoder.encode(provincia, "UTF-8");
					url += "&cp=" + URLEncoder.encode(cp, "UTF-8");
					url += "&calle=" + URLEncoder.encode(calle, "UTF-8");
					url += "&numero=" + URLEncoder.encode(numero, "UTF-8");
					url += "&complemento=" + URLEncoder.encode(complemento, "UTF-8");
					url += "&telefono=" + URLEncoder.encode(telefono, "UTF-8");
					url += "&nombre=" + URLEncoder.encode(nombre, "UTF-8");
					url += "&apellidos=" + URLEncoder.encode(apellidos, "UTF-8");
					url += "&direccion=" + URLEncoder.encode(calle + "," + numero + "," + cp + "," + localidad, "UTF-8");
					url += "&lat=" + NeveraRojaApplication.cestadeCompras.getDireccion().getLat();
					url += "&lng=" + NeveraRojaApplication.cestadeCompras.getDireccion().getLng();
				}

				// This request passes false to Util.getJSONObject, whereas ConfirmarTask passes
				// true.
				JSONObject jObject = Util.getJSONObject(url, false, null);

				if (jObject != null) {
					try {
						int status = jObject.getInt("status");

						if (status == 0) {
							JSONObject jResult = jObject.getJSONObject("result");

							// A success reply without a "total" field in its result is treated as
							// a session problem, and a new login is tried.
							if (jResult.has("total")) {
								NeveraRojaApplication.cestadeCompras = Util.obtenerCestaCompras(jResult);
								result = 1;
							} else {
								// Util.initSesion decides between 5 (session restored) and 6
								// (login needed).
								boolean ok = Util.initSesion(TramitarPedidoActivity.this);
								if (ok) {
									result = 5;
								} else {
									result = 6;
								}
							}

						} else if (status == 101) {

							Util.adjustLogOut();

							boolean ok = Util.initSesion(TramitarPedidoActivity.this);
							if (ok) {
								result = 5;
							} else {
								result = 6;
							}

						} else {
							// Any other status reads the message from the "error" field;
							// ConfirmarTask reads error_msg instead.
							error_message = jObject.getString("error");
						}
					} catch (Exception e) {
						boolean ok = Util.initSesion(TramitarPedidoActivity.this);
						if (ok) {
							result = 5;
						} else {
							result = 6;
						}
					}
				}
			} catch (Exception e) {
			}

			// Any exception while building the URL, such as a null value passed to
			// URLEncoder.encode, is caught outside and leaves result at -1, so the generic message
			// is shown.
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			quitarDialogoCarga();

			switch (result) {

			case -1:
				Toast.makeText(TramitarPedidoActivity.this, error_message, Toast.LENGTH_LONG).show();
				break;

			case 1:
				// The new basket must have status 0 before confirming; otherwise isCestaValida has
				// already shown the reason and the flow stops here.
				if (isCestaValida(NeveraRojaApplication.cestadeCompras)) {
					// Both branches show the loading dialog and run ConfirmarTask; cash first
					// recomputes the discount on the new basket.
					if (tipoDePago == Integer.parseInt("1") || tipoDePago == Integer.parseInt("1")) {
						CestaActivity.obtenerDescuento(NeveraRojaApplication.cestadeCompras);

						mostrarDialogoCarga(getString(R.string.tramitando_pedido));
						new ConfirmarTask().execute();

					} else {
						mostrarDialogoCarga(getString(R.string.tramitando_pedido));
						new ConfirmarTask().execute();
					}
				}
				break;

			case 5:

				// On an expired session the basket is replaced by an empty one, as in the other
				// tasks.
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

				Toast.makeText(TramitarPedidoActivity.this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG).show();

				Intent intent = new Intent(TramitarPedidoActivity.this, NeveraRojaTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			case 6:

				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

				// Reuses the intent variable declared in case 5, whose scope spans the switch.
				intent = new Intent(TramitarPedidoActivity.this, AccederActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 151);
				break;
			}
		}
	}

	// Loads the online payment page inside this activity's WebView. It copies the app's HTTP
	// cookies into the WebView cookie store for the app URL and for the payment host, so the page
	// shares the app's session. HelloWebViewClient watches each URL for success or failure.
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("unused")
	private void cargamosPasarelaPago() {

		wvPasarelaPago.getSettings().setJavaScriptEnabled(true);
		wvPasarelaPago.getSettings().setLoadWithOverviewMode(true);
		wvPasarelaPago.getSettings().setUseWideViewPort(true);
		wvPasarelaPago.getSettings().setBuiltInZoomControls(true);
		wvPasarelaPago.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
		wvPasarelaPago.requestFocus(View.FOCUS_DOWN);
		wvPasarelaPago.setWebViewClient(new HelloWebViewClient());

		// The progress dialog cannot be cancelled; checkIfShouldFinish dismisses it when a success
		// or failure URL is seen.
		pdLoading = ProgressDialog.show(this, "Por favor espera.. ", "Estamos procediendo al pago ya que nos permitiste guardar tus datos..", true);
		pdLoading.setCancelable(false);

		// CookieSyncManager must be created before use on older platforms; startSync and the sync
		// in onPageFinished push the cookies to storage.
		CookieSyncManager.createInstance(wvPasarelaPago.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (NeveraRojaApplication.cookies != null) {
			for (int i = 0; i < NeveraRojaApplication.cookies.size(); i++) {
				Cookie cookie = NeveraRojaApplication.cookies.get(i);
				String cookieString = cookie.getName() + "=" + cookie.getValue();

				// Each cookie is set as "name=value" for both URL_FINAL and the payment host from
				// getURL.
				cookieManager.setCookie(NeveraRojaApplication.URL_FINAL, cookieString);
				cookieManager.setCookie(getURL(), cookieString);
			}
		}
		CookieSyncManager.getInstance().startSync();

		wvPasarelaPago.loadUrl(NeveraRojaApplication.pagoOnline.getUrlPago());
	}

	private String getURL() {
		int max = 3;
		int j = 0;
		int pos = 0;

		// Each pass finds the next slash after the previous one; pos counts how many were found,
		// stopping at max or when none is left.
		while (j != -1 && pos < max) {
			j = NeveraRojaApplication.pagoOnline.getUrlPago().indexOf("/", j + 1);
			pos++;
		}

		return NeveraRojaApplication.pagoOnline.getUrlPago().substring(0, j);
	}

	// Returns true when the URL is a final payment URL, which also tells the WebView not to load
	// it further. A URL containing the success URL stores the order id and empties the basket. A
	// URL containing "err_pago=1" shows the no-payment toast and closes this activity.
	private boolean checkIfShouldFinish(WebView view, String url) {

		boolean isFin = false;

		if (url.contains(NeveraRojaApplication.pagoOnline.getUrlPagoOk())) {
			view.stopLoading();

			// The order id is everything after the first "=" in the URL, so "...ok?id=42" gives
			// "42". A URL with no "=" gives the whole URL, because indexOf returns -1.
			String pedido = url.substring(url.indexOf("=") + 1);
			NeveraRojaApplication.pedido.setId(pedido);

			// The paid basket is replaced by an empty one before the confirmation screen opens.
			NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

			isFin = true;
			if (!mostradoOK) {
				pdLoading.dismiss();
				startActivity(new Intent(TramitarPedidoActivity.this, PedidoConfirmadoActivity.class));
				finish();
				mostradoOK = true;
			}

		} else if (url.contains("err_pago=1")) {
			// A failure URL dismisses the progress dialog and finishes this activity with a
			// no-payment toast.
			view.stopLoading();
			pdLoading.dismiss();
			Toast.makeText(TramitarPedidoActivity.this, getString(R.string.no_pago_online), Toast.LENGTH_LONG).show();
			TramitarPedidoActivity.this.finish();
			isFin = true;
		}
		return isFin;
	}

	// Connects the payment WebView to checkIfShouldFinish on each navigation and each finished
	// page.
	private class HelloWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Any certificate error cancels the load; the page is not shown.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Persists the cookies the payment page set before the URL is checked.
			CookieSyncManager.getInstance().sync();

			checkIfShouldFinish(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			super.shouldOverrideUrlLoading(view, url);
			// The return value tells the WebView whether this activity handled the URL itself;
			// ordinary pages return false and load normally.
			return checkIfShouldFinish(view, url);
		}
	}

	// Sends a basket request to the given URL and installs the returned basket. The URL decides
	// the code: promotion 2, coupon 1, anything else 0. Failure gives -1, and 5 or 6 the session
	// outcomes. In this activity it is only started with the clear-coupon URL.
	class CuponTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(final String... url) {

			int result = -1;
			error_message = getString(R.string.error_generico);

			// Any URL other than the clear-coupon one first clears the coupon with a separate
			// request, so a new coupon or promotion is not stacked on an old one.
			if (!url[0].equals(NeveraRojaApplication.URL_ENV + getString(R.string.url_limpiar_cupon))) {
				Util.getJSONObject(NeveraRojaApplication.URL_ENV + getString(R.string.url_limpiar_cupon), false, null);
			}

			final JSONObject jObject = Util.getJSONObject(url[0], false, null);

			if (jObject != null) {
				try {
					final int status = jObject.getInt("status");
					if (status == 0) {

						try {
							final JSONObject jObjCesta = jObject.getJSONObject("result");
							final CestaDeCompra cesta = Util.obtenerCestaCompras(jObjCesta);
							if (cesta != null) {
								NeveraRojaApplication.cestadeCompras = cesta;

								// The result code comes from comparing the requested URL with the
								// known endpoints; the clear-coupon call used here ends in 0.
								if (url[0].equals(NeveraRojaApplication.URL_ENV + getString(R.string.url_aplicar_promo))) {
									result = 2;
								} else if (url[0].equals(NeveraRojaApplication.URL_ENV + getString(R.string.url_aplicar_cupon))) {
									result = 1;
								} else {
									result = 0;
								}

							} else {
								// A basket that cannot be built from the reply counts as a failure
								// and only closes the dialog.
								result = -1;
							}
						} catch (final JSONException e) {
							// A reply with status 0 but no valid "result" object is treated as an
							// expired session.
							final boolean ok = Util.initSesion(TramitarPedidoActivity.this);
							if (ok) {
								result = 5;
							} else {
								result = 6;
							}
						}

					} else if (status == 101) {
						// Status 101 logs out locally and tries a new login, giving 5 or 6.
						Util.adjustLogOut();
						final boolean ok = Util.initSesion(TramitarPedidoActivity.this);
						if (ok) {
							result = 5;
						} else {
							result = 6;
						}
					} else {
						// Any other status keeps the server's error text in error_message; it is
						// not shown, since result -1 only closes the dialog.
						final String error = jObject.getString("error");
						error_message = error;
					}
				} catch (final JSONException e) {
				}
			}
			// A JSONException while reading status or the error text is caught above and leaves
			// result at -1.
			return result;
		}

		/**
		 * Each branch closes the loading dialog; the others also update the shared basket,
		 * promotion or navigation.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -1) {
				TramitarPedidoActivity.this.quitarDialogoCarga();

			} else if (result == 1) {
				TramitarPedidoActivity.this.quitarDialogoCarga();
				// A coupon result marks the new basket as having a coupon.
				NeveraRojaApplication.cestadeCompras.setHasCupon(true);

			} else if (result == 2) {
				TramitarPedidoActivity.this.quitarDialogoCarga();
				NeveraRojaApplication.promoAplicada.setActiva(true);
			} else if (result == 0) {

				TramitarPedidoActivity.this.quitarDialogoCarga();

				// Clearing the coupon deactivates any applied promotion (when one exists) and
				// marks the basket coupon-less, so the lost discount matches the chosen payment
				// type.
				if (NeveraRojaApplication.promoAplicada != null) {
					NeveraRojaApplication.promoAplicada.setActiva(false);
				}
				NeveraRojaApplication.cestadeCompras.setHasCupon(false);

			} else if (result == 5) {
				// Session restored: the basket is emptied and the user goes back to the tab
				// screen.
				TramitarPedidoActivity.this.quitarDialogoCarga();

				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

				Toast.makeText(TramitarPedidoActivity.this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG).show();

				Intent intent = new Intent(TramitarPedidoActivity.this, NeveraRojaTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				TramitarPedidoActivity.this.finish();

			} else if (result == 6) {
				// A new login is needed: the basket is emptied and the login screen opens with
				// request 151, which onActivityResult handles.
				TramitarPedidoActivity.this.quitarDialogoCarga();

				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

				Toast.makeText(TramitarPedidoActivity.this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG).show();

				Intent intent = new Intent(TramitarPedidoActivity.this, AccederActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 151);
			}
		}
	}
}
