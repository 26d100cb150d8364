/*
 * Shows one restaurant's details and lets the user put its dishes into the basket kept in
 * NeveraRojaApplication.cestadeCompras. onCreate fills the header from the static
 * NeveraRojaApplication.restaurante and starts CartaRestaurantGetter, whose parse fills carta and
 * then the category list. Tapping a category opens VerCategoriaDialog, which stores its index in
 * categoria_posicion so that onAgregarClicked can find the tapped item. From the item's type and
 * sections, agregaProducto or agregaMenu either posts it at once or opens DialogoSeccionSimple,
 * DialogoSeccionMultiple or DialogoComplejo to collect options first. Adds end in a CestaGetter
 * POST whose reply replaces the basket, refreshes the counter badge and closes the option dialogs,
 * or sends the user to the tab screen or to login when the session has expired. Both async tasks
 * report failures through the shared handler_error text, and a loading dialog is shown before each
 * request and removed in onPostExecute.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.NeveraRojaApplication.TrackerName;
import com.lanrivan.R;
import com.lanrivan.adapter.PromocionesListAdapter;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.CartaRestaurante;
import com.lanrivan.datos.Categoria;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Producto;
import com.lanrivan.datos.Restaurante;
import com.lanrivan.datos.Seccion;
import com.lanrivan.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mostrarDialogoCarga and quitarDialogoCarga are inherited from MainActivity; the option dialogs
 * reach them by casting their context back to MainActivity.
 */
public class RestauranteFichaActivity extends MainActivity {

	/**
	 * FROM and TO pair the single "name" key of each row map with textViewCarta, so
	 * actualizarAdaptador's rows show only the category name.
	 */
	private static final String[] FROM = { "name" };
	private static final int[] TO = { R.id.textViewCarta };
	/**
	 * Request code for CestaActivity; when it returns RESULT_OK, onActivityResult passes RESULT_OK
	 * on and closes this screen as well.
	 */
	private static final int REQUEST_CODE_CESTA_ACTIVITY = 1650;

	/**
	 * CestaGetter returns MSG_CESTA_OK or MSG_CESTA_ERROR and the bare values 5 and 6.
	 * CartaRestaurantGetter returns the bare values 1 and 2, which equal ERROR_CARTA and
	 * ACTUALIZAR_CARTA, so changing these numbers would not change its switch.
	 */
	private final int ERROR_OBTENIENDO_CARTA = 0, ERROR_CARTA = 1, ACTUALIZAR_CARTA = 2, MSG_CESTA_OK = 3,
			MSG_CESTA_ERROR = 4;

	private TextView tvNombre, tvTipoComida, tvRangoPrecios;
	private ListView listViewCarta;
	/**
	 * Target of actualizarCantidadDeProductos. It starts as a view with no parent, and each
	 * VerCategoriaDialog replaces it with the badge in its own header, so the count written after
	 * a later add lands in the dialog that is open.
	 */
	private TextView cantidad;

	private SimpleAdapter adapter;
	/**
	 * Rows of listViewCarta and the position passed to VerCategoriaDialog both index
	 * carta.getCategorias(), so the two stay in step only while the list is rebuilt from this
	 * object after every parse.
	 */
	private CartaRestaurante carta = new CartaRestaurante();
	/**
	 * Written when a VerCategoriaDialog is created and read by onAgregarClicked; it therefore
	 * always refers to the category dialog opened last.
	 */
	private int categoria_posicion = 0;
	/**
	 * Each holds one tenth of the screen size in pixels, and the dialogs scale layout sizes from
	 * these values; on a 1080x1920 screen width is 108 and height is 192.
	 */
	int width, height;
	/**
	 * The latest dialog of each kind is kept so that CestaGetter can dismiss it after a successful
	 * add; opening a new one replaces the reference without closing the old one.
	 */
	private DialogoComplejo dialogComplejo;
	private DialogoSeccionMultiple dialogSeccionMultiple;
	private DialogoSeccionSimple dialogSeccionSimple;
	/**
	 * Written by either async task on its background thread and shown as a toast in its
	 * onPostExecute, so each error path must set it before returning an error code.
	 */
	private String handler_error = "";
	private TextView texto_carta;

	private ListView listaPromociones;
	private PromocionesListAdapter promo_adapter;
	private TextView texto_promociones;

	// ADJUST
	private ConstantesAdjust constantesAdjust;
	private AlertDialog dialogAgregar = null;

	/**
	 * Stays true until the user presses OK on the takeaway-only warning, so that warning appears
	 * at most once per instance of this activity.
	 */
	boolean rememberTK = true;
	/**
	 * Cleared by DialogoComplejo when a section has no components, which skips that one request;
	 * the same click sets it back to true so the next attempt is not blocked.
	 */
	private boolean hayProductosSeccion = true;

	/**
	 * Sets up the whole screen from NeveraRojaApplication.restaurante, starts the menu download
	 * and wires the info panel, category list and basket button. Every step reads the static
	 * restaurant, so none of it runs when no restaurant is selected.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no selected restaurant the screen shows a toast and finishes at once, without
		// inflating the layout.
		if (NeveraRojaApplication.restaurante != null) {

			// Traza eMMa
			eMMa.trackEvent(this, "ea474f8f34cfb726be0e719e29d5bfc8");

			setContentView(R.layout.restaurant_ficha);
			// saberTamaño
			DisplayMetrics metrics = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// The tenth is cast to int, so fractions are dropped: a 1080-pixel width gives 108, a
			// 1366-pixel height gives 136.
			width = (int) (metrics.widthPixels * 0.1);
			height = (int) (metrics.heightPixels * 0.1);

			// The loading dialog opens before the task starts and is removed in
			// CartaRestaurantGetter.onPostExecute on both its success and error branches.
			mostrarDialogoCarga(getString(R.string.actualizando));
			new CartaRestaurantGetter().execute();

			TextView abiertoCerrado = (TextView) findViewById(R.id.textViewTituloVentana);
			abiertoCerrado.setText(NeveraRojaApplication.restaurante.isAbierto() ? getString(R.string.abierto)
					: getString(R.string.cerrado));

			this.texto_carta = (TextView) findViewById(R.id.texto_carta);
			texto_carta.setTypeface(NeveraRojaApplication.tfAdelleBasic);

			listaPromociones = (ListView) findViewById(R.id.listaPromos);

			// Obtener el Tracker.
			NeveraRojaApplication app = (NeveraRojaApplication) getApplication();

			String abiertoCerrados = NeveraRojaApplication.restaurante.isAbierto() ? "abierto" : "cerrado";

			// The product-action list text is the open or closed word followed by the locality of
			// the saved address, for example "abierto" plus a space and the town name.
			String valoList2 = abiertoCerrados + " " + NeveraRojaApplication.myAddress.getLocality();

			Product product = new Product().setId(String.valueOf(NeveraRojaApplication.restaurante.getId()))
					.setName(NeveraRojaApplication.restaurante.getNombre())
					.setCategory(NeveraRojaApplication.restaurante.getTipoComidaPrincipal());

			ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);

			productAction.setProductActionList(valoList2);

			HitBuilders.ScreenViewBuilder dateBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product)
					.setProductAction(productAction);

			Tracker t = app.getTracker(TrackerName.APP_TRACKER);
			t.send(dateBuilder.build());

			// The promotions title and list are only made visible when the restaurant has at least
			// one promotion; otherwise they keep the visibility set in the layout.
			if (NeveraRojaApplication.restaurante.getPromociones().size() > 0) {
				texto_promociones = (TextView) findViewById(R.id.texto_promociones);
				texto_promociones.setTypeface(NeveraRojaApplication.tfAdelleBasic);

				texto_promociones.setVisibility(View.VISIBLE);
				promo_adapter = new PromocionesListAdapter(this, NeveraRojaApplication.restaurante.getPromociones());
				listaPromociones.setAdapter(promo_adapter);
				Util.setFullHeightListView(listaPromociones);
				listaPromociones.setVisibility(View.VISIBLE);
			}

			// CLEAR_TOP reuses an InformacionActivity already on the back stack and closes what
			// sits above it instead of stacking a second copy.
			findViewById(R.id.linearLayoutInfo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(RestauranteFichaActivity.this, InformacionActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});

			listViewCarta = (ListView) findViewById(R.id.listViewCarta);

			// The tapped row's position is used as a category index, which holds because
			// actualizarAdaptador adds one row per category in carta order.
			listViewCarta.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					new VerCategoriaDialog(RestauranteFichaActivity.this, position).show();
				}
			});

			tvNombre = (TextView) findViewById(R.id.textViewFichaNombre);
			tvTipoComida = (TextView) findViewById(R.id.textViewFichaTipoComida);
			tvRangoPrecios = (TextView) findViewById(R.id.TextViewFichaPrecioPorPersona);

			tvNombre.setText(NeveraRojaApplication.restaurante.getNombre());
			tvTipoComida.setText(Html.fromHtml(NeveraRojaApplication.restaurante.getTipoComidaPrincipal()));

			// Both price bounds are cast to int, which drops decimals: 8.9 and 15.5 are shown as
			// "8-15" followed by the euro symbol string.
			tvRangoPrecios.setText(getString(R.string.precio_persona) + " "
					+ ((int) NeveraRojaApplication.restaurante.getRangoMinimo()) + "-"
					+ ((int) NeveraRojaApplication.restaurante.getRangoMaximo()) + getString(R.string.simbolo_euro));

			TextView tvPedidoMin = (TextView) findViewById(R.id.TextViewFichaPedidoMinimo);
			TextView tvTiempoEntrega = (TextView) findViewById(R.id.TextViewFichaTiempoEntrega);
			TextView tvGastoEnvio = (TextView) findViewById(R.id.TextViewFichaGastoEnvio);
			TextView tvDireccion = (TextView) findViewById(R.id.textViewFichaDireccion);

			tvPedidoMin.setText(NeveraRojaApplication.restaurante.getMinEuros());
			tvTiempoEntrega.setText(NeveraRojaApplication.restaurante.getTiempo());
			tvGastoEnvio.setText(NeveraRojaApplication.restaurante.getGastoEnvio());
			tvDireccion.setText(NeveraRojaApplication.restaurante.getDireccion());

			// The closed banner is hidden for an open restaurant; for a closed one it stays and a
			// long toast also appears.
			if (NeveraRojaApplication.restaurante.isAbierto()) {
				View container_closed = findViewById(R.id.linearLayoutCerrado);
				container_closed.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, getString(R.string.restaurante_cerrado), Toast.LENGTH_LONG).show();
			}
			setRating();
			setTipoDePago();
			setDomicilioRecoger();

			ImageView ivImagen = (ImageView) findViewById(R.id.imageViewImagen);

			ivImagen.setImageResource(R.drawable.sinimagen_1);

			// Any failure is ignored, so the placeholder sinimagen_1 set just before stays visible.
			Util.cargarImagen(ivImagen, getString(R.string.url_imagenes) + NeveraRojaApplication.restaurante.getLogo());

			// Not attached to any layout; it only gives actualizarCantidadDeProductos, called from
			// onResume, a non-null view before any category dialog has set its own badge.
			cantidad = new TextView(this);

			View cesta = findViewById(R.id.RelativeLayoutCarrito);

			// The basket opens only when the summed quantity is above zero; an empty basket gives
			// a short toast instead.
			cesta.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (getDifferentProductsInCart() > 0) {
						Intent intent = new Intent(RestauranteFichaActivity.this, CestaActivity.class);
						startActivityForResult(intent, REQUEST_CODE_CESTA_ACTIVITY);
					} else
						Toast.makeText(RestauranteFichaActivity.this, getString(R.string.no_productos),
								Toast.LENGTH_SHORT).show();
				}
			});
			setFontTypeface();

		} else {
			Toast.makeText(this, getString(R.string.no_restaurante), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CESTA_ACTIVITY:
			// A RESULT_OK from the basket is forwarded with setResult before finishing, so the
			// screen that opened this one also sees success.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;

		// 151 is the request code CestaGetter uses for AccederActivity; whatever the result, the
		// user is taken to the tab screen with CLEAR_TOP and this screen closes.
		case 151:
			Intent i = new Intent(this, NeveraRojaTabActivity.class);

			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);

			finish();

			break;
		}
	}

	/**
	 * Appends one label per accepted payment type to the list it is given and returns that same
	 * list. Flags 2, 6 and 7 collapse into a single credit card label, so a restaurant with all
	 * three adds it once; flag 0 is not read.
	 */
	private ArrayList<String> rellenarMetodosPago(ArrayList<String> metodosPago) {

		if (NeveraRojaApplication.restaurante.getFormaDePago()[1]) {
			metodosPago.add("efectivo");
		}

		if (NeveraRojaApplication.restaurante.getFormaDePago()[2]
				|| NeveraRojaApplication.restaurante.getFormaDePago()[6]
				|| NeveraRojaApplication.restaurante.getFormaDePago()[7]) {
			metodosPago.add("tarjeta de crédito");
		}

		if (NeveraRojaApplication.restaurante.getFormaDePago()[3])
			metodosPago.add("ticket restaurant");

		if (NeveraRojaApplication.restaurante.getFormaDePago()[4])
			metodosPago.add("sodexo");

		if (NeveraRojaApplication.restaurante.getFormaDePago()[5])
			metodosPago.add("cheque gourmet");

		if (NeveraRojaApplication.restaurante.getFormaDePago()[8])
			metodosPago.add("paypal");

		if (NeveraRojaApplication.restaurante.getFormaDePago()[9])
			metodosPago.add("neveuros");

		return metodosPago;

	}

	/**
	 * Runs on every return to the screen, so the detail view hit, the logo load and the badge
	 * refresh repeat after each visit to the basket or the info screen.
	 */
	protected void onResume() {
		super.onResume();

		// Obtener el Tracker.
		NeveraRojaApplication app = (NeveraRojaApplication) getApplication();

		String abiertoCerrados = NeveraRojaApplication.restaurante.isAbierto() ? "abierto" : "cerrado";

		Product product = new Product().setId(String.valueOf(NeveraRojaApplication.restaurante.getId()))
				.setName(NeveraRojaApplication.restaurante.getNombre())
				.setCategory(NeveraRojaApplication.restaurante.getTipoComidaPrincipal());

		ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

		HitBuilders.ScreenViewBuilder dateBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product)
				.setProductAction(productAction);

		String promocionesAbiertos = "";

		// Promotions are joined with a trailing semicolon: two promotions give "A;B;", and none
		// gives an empty string for custom dimension 11.
		for (int i = 0; i < NeveraRojaApplication.restaurante.getPromociones().size(); i++) {
			promocionesAbiertos += NeveraRojaApplication.restaurante.getPromociones().get(i).toString() + ";";
		}

		dateBuilder.setCustomDimension(11, promocionesAbiertos);
		dateBuilder.setCustomDimension(12, abiertoCerrados);

		Tracker t = app.getTracker(TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.analytics_ficha_restaurante)
				+ NeveraRojaApplication.restaurante.getNombre());
		t.send(dateBuilder.build());

		Util.cargarImagen((ImageView) findViewById(R.id.imageViewImagen), getString(R.string.url_imagenes) + NeveraRojaApplication.restaurante.getLogo());

		// Refreshes the badge so that changes made in CestaActivity show as soon as the user comes
		// back.
		actualizarCantidadDeProductos();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after setContentView and after the three header TextView fields have been assigned
	 * in onCreate, since it dereferences them.
	 */
	private void setFontTypeface() {
		tvNombre.setTypeface(NeveraRojaApplication.tfAdelleBasic);
		tvTipoComida.setTypeface(NeveraRojaApplication.tfAdelleBasic);
		tvRangoPrecios.setTypeface(NeveraRojaApplication.tfPTSansNarrow);

		((TextView) findViewById(R.id.TextViewFichaPedidoMinimo)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewFichaTiempoEntrega)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
		((TextView) findViewById(R.id.TextViewFichaGastoEnvio)).setTypeface(NeveraRojaApplication.tfAdelleBasic);

		((TextView) findViewById(R.id.TextView02)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.TextView04)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.TextView06)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
		((TextView) findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfPTSansNarrow);
	}

	/**
	 * Both the badge in the activity layout and the current cantidad view are hidden when the
	 * basket is empty and otherwise both show the same number.
	 */
	private void actualizarCantidadDeProductos() {
		TextView tvCantProd = (TextView) findViewById(R.id.textViewCantidadDeProductos);

		int num = getDifferentProductsInCart();

		if (num == 0) {
			tvCantProd.setVisibility(View.GONE);
			cantidad.setVisibility(View.GONE);
		} else {
			tvCantProd.setVisibility(View.VISIBLE);
			tvCantProd.setText(String.valueOf(num));
			cantidad.setVisibility(View.VISIBLE);
			cantidad.setText(String.valueOf(num));
		}
	}

	/**
	 * Adds up getCantidad over every basket line rather than counting lines: two lines with
	 * quantities 2 and 3 give 5. A null basket or a null product list gives 0.
	 */
	private int getDifferentProductsInCart() {
		int num = 0;

		if (NeveraRojaApplication.cestadeCompras != null
				&& NeveraRojaApplication.cestadeCompras.getProductos() != null) {
			for (int i = 0; i < NeveraRojaApplication.cestadeCompras.getProductos().size(); i++)
				num += NeveraRojaApplication.cestadeCompras.getProductos().get(i).getCantidad();
		}
		return num;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_ficha_restaurant, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The inherited handler runs first, but its result is ignored and true is returned for
		// every item.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.itemCesta:
			if (getDifferentProductsInCart() > 0) {
				Intent intent = new Intent(RestauranteFichaActivity.this, CestaActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CESTA_ACTIVITY);
			} else
				Toast.makeText(RestauranteFichaActivity.this, getString(R.string.no_productos), Toast.LENGTH_SHORT)
						.show();
			break;
		}
		return true;
	}

	/**
	 * i is the product's index inside the category stored in categoria_posicion; it arrives from
	 * the id that VerCategoriaDialog gave the plus icon.
	 */
	protected void onAgregarClicked(int i) {

		// Traza eMMa
		eMMa.trackEvent(this, "a7a0f9ce9afc90add282cb19e67a7093");

		Producto p = carta.getCategorias().get(categoria_posicion).getProductos().get(i);

		// A null entry in the category's product list gets the same "cannot add" toast as an
		// unknown type.
		if (p == null) {
			Toast.makeText(RestauranteFichaActivity.this, getString(R.string.no_add_producto), Toast.LENGTH_LONG)
					.show();
		} else {

			// The type text is compared ignoring case, so "Menu" and "MENU" also reach agregaMenu;
			// any other value only shows a toast.
			if (p.getType().equalsIgnoreCase("menu"))
				agregaMenu(p);

			else if (p.getType().equalsIgnoreCase("producto"))
				agregaProducto(p);

			else
				Toast.makeText(RestauranteFichaActivity.this, getString(R.string.no_add_producto), Toast.LENGTH_LONG)
						.show();
		}
	}

	/**
	 * One section opens DialogoSeccionSimple when its type is "simple" (any case) and
	 * DialogoSeccionMultiple for any other type; two or more open DialogoComplejo; with none the
	 * product is posted straight away. All dialogs are built with isProduct true.
	 */
	private void agregaProducto(Producto p) {
		if (p.getSecciones().size() == 1) {
			String tipo = p.getSecciones().get(0).getType();
			if (tipo.equalsIgnoreCase("simple")) {
				dialogSeccionSimple = new DialogoSeccionSimple(this, p.getSecciones().get(0), true, p.getId(),
						p.getDescripcion(), p.getPrice());
				dialogSeccionSimple.show();
			} else {
				dialogSeccionMultiple = new DialogoSeccionMultiple(this, p.getSecciones().get(0), true, p.getId(),
						p.getDescripcion(), p.getPrice());
				dialogSeccionMultiple.show();
			}
		} else if (p.getSecciones().size() > 1) {
			dialogComplejo = new DialogoComplejo(this, p.getSecciones(), true, p.getId(), p.getDescripcion(),
					p.getPrice());
			dialogComplejo.show();
		} else {
			// [AddToCart ADJUST + ANALYTICS] ¡Añadir al carrito desde la ficha
			// de un restaurante!
			Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

			t.send(new HitBuilders.EventBuilder().setCategory("Carrito").setAction("Añadir Carrito")
					.setLabel("Añadir Carrito").build());

			// The freshly created object is at once replaced by DataController's instance. The
			// field is shared, so DialogoComplejo later reads the device values stored here.
			constantesAdjust = new ConstantesAdjust();
			constantesAdjust = DataController.getInstance().getConstantesAdjust();

			Map<String, String> parameters = new HashMap<>();

			parameters.put("shop_country", "ES");

			// user_id is only added when the user has one, so an anonymous add sends the event
			// without that key.
			if (NeveraRojaApplication.usuario.getUser_id() != null) {
				parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
			}

			parameters.put("app_version", constantesAdjust.getApp_version());
			parameters.put("display_size", constantesAdjust.getDisplay_size());
			parameters.put("device", constantesAdjust.getDevice());

			parameters.put("dish_id", p.getId());
			parameters.put("vendor_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));

			parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
			parameters.put("device_model", constantesAdjust.getDevice_model());
			parameters.put("currency_code", "EUR");

			// The price sent is the product's base price only, because with no sections there are
			// no extras to add.
			parameters.put("price", String.valueOf(p.getPrice()));

			parameters.put("imei", constantesAdjust.getImei());

			Adjust.trackEvent("nn78i6", parameters);
			Log.i("Adjust", "Add-to-cart producto");
			Log.i("Adjust", parameters.toString());

			// The request body has a single field carrying the product id, posted to the
			// add-product URL.
			String url = NeveraRojaApplication.URL_ENV + getString(R.string.url_add_producto);
			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();

			nv.add(new BasicNameValuePair("producto_categoria_restaurante[id]", "" + p.getId()));

			UrlEncodedFormEntity form = null;
			// If UTF-8 were not supported the method would return before the loading dialog opens,
			// so no dialog is left on screen.
			try {
				form = new UrlEncodedFormEntity(nv, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}

			// The loading dialog opened here is removed by CestaGetter.onPostExecute, which calls
			// quitarDialogoCarga before checking the result.
			mostrarDialogoCarga(getString(R.string.actualizar_cesta));
			CestaGetter cg = new CestaGetter(url, form);
			cg.execute();
		}
	}

	/**
	 * Mirrors agregaProducto for menus with isProduct false, except that a single section that is
	 * not "simple" is not handled and only a toast appears.
	 */
	private void agregaMenu(Producto m) {
		if (m.getSecciones().size() == 1) {
			String tipo = m.getSecciones().get(0).getType();
			if (tipo.equalsIgnoreCase("simple")) {
				dialogSeccionSimple = new DialogoSeccionSimple(this, m.getSecciones().get(0), false, m.getId(),
						m.getDescripcion(), m.getPrice());
				dialogSeccionSimple.show();
			} else
				Toast.makeText(RestauranteFichaActivity.this, getString(R.string.error_funcionalidad),
						Toast.LENGTH_SHORT).show();

		} else if (m.getSecciones().size() > 1) {
			dialogComplejo = new DialogoComplejo(this, m.getSecciones(), false, m.getId(), m.getDescripcion(),
					m.getPrice());
			dialogComplejo.show();
		} else {
			// [AddToCart ADJUST + ANALYTICS] ¡Añadir al carrito desde la ficha
			// de un restaurante!
			Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

			t.send(new HitBuilders.EventBuilder().setCategory("Carrito").setAction("Añadir Carrito")
					.setLabel("Añadir Carrito").build());

			// Sums the price of every option attached to the menu; with no options the total stays
			// 0.0.
			double totalOpciones = 0.0;

			for (int j = 0; j < m.getOpciones().size(); j++) {
				totalOpciones += m.getOpciones().get(j).getPrecio();
			}

			constantesAdjust = new ConstantesAdjust();
			constantesAdjust = DataController.getInstance().getConstantesAdjust();

			Map<String, String> parameters = new HashMap<>();

			parameters.put("shop_country", "ES");

			if (NeveraRojaApplication.usuario.getUser_id() != null) {
				parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
			}

			parameters.put("app_version", constantesAdjust.getApp_version());
			parameters.put("display_size", constantesAdjust.getDisplay_size());
			parameters.put("device", constantesAdjust.getDevice());

			parameters.put("dish_id", m.getId());
			parameters.put("vendor_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));

			parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
			parameters.put("device_model", constantesAdjust.getDevice_model());
			parameters.put("currency_code", "EUR");

			// The event price is base price plus options divided by the menu's quantity: base
			// 10.0, options 1.5 and 0.5, quantity 2 give (10.0 + 2.0) / 2 = 6.0.
			parameters.put("price", String.valueOf((m.getPrice() + totalOpciones) / m.getCantidad()));

			parameters.put("imei", constantesAdjust.getImei());

			Adjust.trackEvent("nn78i6", parameters);
			Log.i("Adjust", "Add-to-cart menu");
			Log.i("Adjust", parameters.toString());

			// Menus post to their own URL with a menu_categoria_restaurante key in place of the
			// product key.
			String url = NeveraRojaApplication.URL_ENV + getString(R.string.url_add_menu);
			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("menu_categoria_restaurante[id]", "" + m.getId()));
			UrlEncodedFormEntity form = null;
			try {
				form = new UrlEncodedFormEntity(nv, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}

			mostrarDialogoCarga(getString(R.string.actualizar_cesta));
			CestaGetter cg = new CestaGetter(url, form);
			cg.execute();
		}
	}

	/**
	 * Rebuilds listViewCarta from carta, one row per category in list order, so a row's position
	 * is also its category index.
	 */
	protected void actualizarAdaptador() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < carta.getCategorias().size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(FROM[0], carta.getCategorias().get(i).getName());
			list.add(map);
		}

		adapter = new SimpleAdapter(this, list, R.layout.listview_carta, FROM, TO);

		adapter.setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object datos, String texto) {

				// Only textViewCarta is bound here, to set the font; returning false for any other
				// view lets SimpleAdapter bind it the default way.
				if (view.getId() == R.id.textViewCarta) {
					((TextView) view).setText(texto);
					((TextView) view).setTypeface(NeveraRojaApplication.tfAdelleBasic);
					return true;
				}
				return false;
			}
		});

		listViewCarta.setAdapter(adapter);
		// Called after the adapter is set, since the list's height depends on the rows that
		// adapter supplies.
		Util.setFullHeightListView(listViewCarta);
	}

	/**
	 * Each service icon has three states: lit when the restaurant offers the service and it is
	 * open now, plain when offered but closed, and empty when not offered.
	 */
	private void setDomicilioRecoger() {
		if (NeveraRojaApplication.restaurante.isDomicilio()) {
			if (NeveraRojaApplication.restaurante.isDvOpen()) {
				ImageView ivDom = (ImageView) findViewById(R.id.imageViewFichaDomicilio);
				ivDom.setImageResource(R.drawable.casa_on);
			} else {
				ImageView ivDom = (ImageView) findViewById(R.id.imageViewFichaDomicilio);
				ivDom.setImageResource(R.drawable.casa);
			}
		} else {
			ImageView ivDom = (ImageView) findViewById(R.id.imageViewFichaDomicilio);
			ivDom.setImageDrawable(null);
		}

		if (NeveraRojaApplication.restaurante.isRecoger()) {
			if (NeveraRojaApplication.restaurante.isTkOpen()) {
				ImageView ivRec = (ImageView) findViewById(R.id.imageViewFichaCesta);
				ivRec.setImageResource(R.drawable.cesta_on);
			} else {
				ImageView ivRec = (ImageView) findViewById(R.id.imageViewFichaCesta);
				ivRec.setImageResource(R.drawable.cesta);
			}
		} else {
			ImageView ivRec = (ImageView) findViewById(R.id.imageViewFichaCesta);
			ivRec.setImageDrawable(null);
		}
	}

	/**
	 * Hides the icon for every payment flag that is false. The Visa icon stays visible when any of
	 * flags 2, 6 or 7 is set, while Mastercard and American Express follow flags 6 and 7 alone.
	 */
	private void setTipoDePago() {
		if (!NeveraRojaApplication.restaurante.getFormaDePago()[1]) {
			findViewById(R.id.imageViewFichaEfectivo).setVisibility(View.GONE);
		}

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[2]
				&& !NeveraRojaApplication.restaurante.getFormaDePago()[6]
				&& !NeveraRojaApplication.restaurante.getFormaDePago()[7])
			findViewById(R.id.imageViewFichaVisa).setVisibility(View.GONE);

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[3])
			findViewById(R.id.imageViewFichaTicketRest).setVisibility(View.GONE);

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[4])
			findViewById(R.id.imageViewFichaSodexo).setVisibility(View.GONE);

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[5])
			findViewById(R.id.imageViewFichaChequeGourmet).setVisibility(View.GONE);

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[6])
			findViewById(R.id.ImageViewFichaMastercard).setVisibility(View.GONE);

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[7])
			findViewById(R.id.ImageViewFichaAmericanExpress).setVisibility(View.GONE);

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[8])
			findViewById(R.id.ImageViewFichaPaypal).setVisibility(View.GONE);

		if (!NeveraRojaApplication.restaurante.getFormaDePago()[9])
			findViewById(R.id.imageViewFichaNeveuros).setVisibility(View.GONE);
	}

	/**
	 * Lights star n when the rating is at least n: a rating of 3 lights stars 1 to 3, and stars 4
	 * and 5 keep the image from the layout.
	 */
	private void setRating() {
		if (NeveraRojaApplication.restaurante.getRating() >= 1) {
			ImageView ivEst1 = (ImageView) findViewById(R.id.imageViewEstrella1);
			ivEst1.setImageResource(R.drawable.estrella_on);
		}

		if (NeveraRojaApplication.restaurante.getRating() >= 2) {
			ImageView ivEst2 = (ImageView) findViewById(R.id.ImageViewEstrella2);
			ivEst2.setImageResource(R.drawable.estrella_on);
		}

		if (NeveraRojaApplication.restaurante.getRating() >= 3) {
			ImageView ivEst1 = (ImageView) findViewById(R.id.ImageViewEstrella3);
			ivEst1.setImageResource(R.drawable.estrella_on);
		}

		if (NeveraRojaApplication.restaurante.getRating() >= 4) {
			ImageView ivEst5 = (ImageView) findViewById(R.id.ImageViewEstrella4);
			ivEst5.setImageResource(R.drawable.estrella_on);
		}

		if (NeveraRojaApplication.restaurante.getRating() >= 5) {
			ImageView ivEst5 = (ImageView) findViewById(R.id.ImageViewEstrella5);
			ivEst5.setImageResource(R.drawable.estrella_on);
		}
	}

	/**
	 * Dismisses only when a dialog exists and is showing, so calling these after a dialog has
	 * already closed does nothing.
	 */
	protected void removerDialogComplejo() {
		if (dialogComplejo != null)
			if (dialogComplejo.isShowing())
				dialogComplejo.dismiss();
	}

	protected void removerDialogSeccionMultiple() {
		if (dialogSeccionMultiple != null)
			if (dialogSeccionMultiple.isShowing())
				dialogSeccionMultiple.dismiss();
	}

	protected void removerDialogSeccionSimple() {
		if (dialogSeccionSimple != null)
			if (dialogSeccionSimple.isShowing())
				dialogSeccionSimple.dismiss();
	}

	/**
	 * Full-screen dialog listing the products of one category, with a basket button and count
	 * badge in its header and a plus icon per product that leads to onAgregarClicked.
	 */
	private class VerCategoriaDialog extends AlertDialog {
		int position;
		Context context;

		protected VerCategoriaDialog(Context context, int position) {
			super(context);
			this.position = position;
			this.context = context;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Recording the position here, and not in the constructor, ties categoria_posicion to
			// the dialog that was actually created.
			categoria_posicion = position;

			// Obtener el Tracker.
			NeveraRojaApplication app = (NeveraRojaApplication) getApplication();

			Tracker t = app.getTracker(TrackerName.APP_TRACKER);
			t.setScreenName(getString(R.string.analytics_seleccionar_productos)
					+ NeveraRojaApplication.restaurante.getNombre());
			t.send(new HitBuilders.AppViewBuilder().build());

			// size is the smaller of the two tenths, so size * 10 is roughly the shorter screen
			// side: 1080 pixels on a 1080x1920 portrait screen.
			int size;
			if (width < height)
				size = width;
			else
				size = height;

			ScrollView scrollView = new ScrollView(context);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.background_color));

			LinearLayout llVertGeneral = new LinearLayout(context);
			llVertGeneral.setOrientation(LinearLayout.VERTICAL);
			llVertGeneral.setBackgroundColor(context.getResources().getColor(R.color.background_color));

			LinearLayout llVert = new LinearLayout(context);
			llVert.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams layoutParams;
			// A category with exactly one product gets a column as tall as the whole screen; any
			// other count wraps its content.
			if (carta.getCategorias().get(position).getProductos().size() == 1) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int altura = dm.heightPixels;
				layoutParams = new LinearLayout.LayoutParams(size * 10, altura);
			} else {
				layoutParams = new LinearLayout.LayoutParams(size * 10, LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			llVert.setLayoutParams(layoutParams);
			llVert.setPadding(10, 0, 10, 0);
			llVert.setBackgroundColor(context.getResources().getColor(R.color.background_color));

			TextView tvCat = new TextView(context);
			tvCat.setText(carta.getCategorias().get(position).getName());
			tvCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvCat.setTextColor(Color.WHITE);
			tvCat.setBackgroundColor(getResources().getColor(R.color.rojo_oscuro));
			// applyDimension turns dp into pixels for the current density: 35dp becomes 105 pixels
			// at density 3.0, and the int cast drops any fraction.
			tvCat.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources()
							.getDisplayMetrics()))));
			((RelativeLayout.LayoutParams) tvCat.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
			tvCat.setGravity(Gravity.CENTER_HORIZONTAL);
			tvCat.setPadding(0, 7, 0, 7);
			tvCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);

			// RELATIVE LAYOUT CON EL CARRITO DE COMPRA
			RelativeLayout container_carrito = new RelativeLayout(context);
			container_carrito.setBackgroundColor(getResources().getColor(R.color.rojo_oscuro));

			RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources()
							.getDisplayMetrics())));
			container_carrito.setLayoutParams(container_params);

			container_carrito.addView(tvCat);

			ImageView carrito = new ImageView(context);
			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(
					(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources()
							.getDisplayMetrics())), RelativeLayout.LayoutParams.MATCH_PARENT);
			image_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			image_params.setMargins(0, 0,
					(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources()
							.getDisplayMetrics())), 0);
			carrito.setLayoutParams(image_params);
			carrito.setBackgroundResource(R.drawable.carrito_pastilla);
			// The dialog's basket icon does the same check as the screen's basket but also sends
			// startedFromRestaurantFicha set to true.
			carrito.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getDifferentProductsInCart() > 0) {
						Intent intent = new Intent(RestauranteFichaActivity.this, CestaActivity.class);
						intent.putExtra("startedFromRestaurantFicha", true);
						startActivityForResult(intent, REQUEST_CODE_CESTA_ACTIVITY);
					} else
						Toast.makeText(RestauranteFichaActivity.this, "No hay productos en la cesta.",
								Toast.LENGTH_SHORT).show();
				}
			});

			container_carrito.addView(carrito);

			// Replacing the shared field makes later badge refreshes, including the one after a
			// successful add, update this dialog's header.
			cantidad = new TextView(context);

			// The badge width is in dp and its height in sp, so the height also grows with the
			// user's font scale.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources()
							.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
							getResources().getDisplayMetrics()));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			cantidad.setLayoutParams(params);
			cantidad.setBackgroundResource(R.drawable.numero_menu);
			cantidad.setTextSize(14);

			cantidad.setGravity(Gravity.CENTER);
			cantidad.setTextColor(Color.WHITE);

			cantidad.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);

			container_carrito.addView(cantidad);
			// Fills the new badge at once with the current total, or hides it when the basket is
			// empty.
			actualizarCantidadDeProductos();

			llVertGeneral.addView(container_carrito);

			TextView tvCatDesc = new TextView(context);
			tvCatDesc.setText(carta.getCategorias().get(position).getDescripcion());
			tvCatDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			tvCatDesc.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
			tvCatDesc.setTextColor(getResources().getColor(R.color.gris_tipo_comida));
			tvCatDesc.setPadding(0, 5, 0, 5);
			llVert.addView(tvCatDesc);

			for (int indiceProducto = 0; indiceProducto < carta.getCategorias().get(position).getProductos().size(); indiceProducto++) {

				Producto p = carta.getCategorias().get(position).getProductos().get(indiceProducto);

				View view2 = View.inflate(RestauranteFichaActivity.this, R.layout.listview_categoria, null);
				// Each row gets an id of 20355 plus its index.
				view2.setId(20355 + indiceProducto);

				TextView tvDesc = (TextView) view2.findViewById(R.id.textViewNombreProducto);
				tvDesc.setText(p.getDescripcion() + " ");
				tvDesc.setTypeface(NeveraRojaApplication.tfAdelleBasic);

				TextView tvPrice = (TextView) view2.findViewById(R.id.textViewPrecioProducto);
				// String.format uses the default locale, so under a Spanish locale 12.5 shows as
				// "12,50".
				tvPrice.setText(String.format("%.2f", p.getPrice()) + " " + getString(R.string.simbolo_euro) + "  ");
				tvPrice.setTypeface(NeveraRojaApplication.tfAdelleBasic);

				ImageView ivPlus = (ImageView) view2.findViewById(R.id.imageViewPlus);
				// The plus icon's id is set to the product index, which onAgregarClicked reads
				// back from view.getId().
				ivPlus.setId(indiceProducto);

				// Rows of a closed restaurant get neither the plus image nor a click listener, so
				// nothing can be added from this dialog while it is closed.
				if (NeveraRojaApplication.restaurante.isAbierto()) {
					ivPlus.setImageResource(R.drawable.mas);

					ivPlus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onAgregarClicked(view.getId());
						}
					});
				}

				TextView tvDescProd = (TextView) view2.findViewById(R.id.textViewDescripcionProducto);

				String descripcion = p.getInfo();

				tvDescProd.setText(descripcion != null ? descripcion : "");

				tvDescProd.setTypeface(NeveraRojaApplication.tfPTSansNarrow);

				// The info line and its icon are hidden when the text is null or has only spaces:
				// "   " is hidden, while a tab or newline is not removed and keeps them visible.
				if (descripcion != null) {
					if (descripcion.replace(" ", "").equalsIgnoreCase("")) {
						view2.findViewById(R.id.ImageView01).setVisibility(View.GONE);
						tvDescProd.setVisibility(View.GONE);
					}
				} else {
					view2.findViewById(R.id.ImageView01).setVisibility(View.GONE);
					tvDescProd.setVisibility(View.GONE);
				}

				llVert.addView(view2);
			}
			// The column is padded towards seven tenths of the screen height: with height 192 the
			// target is 1344 pixels, and the filler is added only when the measured height is less
			// than that.
			int layoutSize = llVert.getMeasuredHeight();

			int resto = height * 7 - layoutSize;
			if (resto > 0) {
				LinearLayout llFill = new LinearLayout(context);

				llFill.setLayoutParams(new LinearLayout.LayoutParams(size * 10, resto));

				llVert.addView(llFill);
			}

			llVertGeneral.addView(llVert);

			scrollView.removeAllViews();
			scrollView.addView(llVertGeneral);

			// The built view replaces the AlertDialog's own content, so none of AlertDialog's
			// title or button areas are used.
			setContentView(scrollView);
		}
	}

	/**
	 * Downloads and parses the restaurant's menu off the UI thread, then rebuilds the category
	 * list and reports the view to Adjust.
	 */
	class CartaRestaurantGetter extends AsyncTask<Void, Void, Integer> {

		protected Integer doInBackground(Void... params) {
			// 2 means success and 1 means failure; each failure path also sets handler_error
			// before returning.
			int result = 2;
			// GET request with the restaurant id as the restaurante_id query parameter.
			JSONObject jObject = Util.getJSONObject(NeveraRojaApplication.URL_ENV
					+ getString(R.string.url_carta)
					+ "?restaurante_id="
					+ (NeveraRojaApplication.restaurante.getId()), false, null);

			if (jObject == null) {
				handler_error = getString(com.lanrivan.R.string.no_restaurante);
				result = 1;
			} else {
				try {
					int status = jObject.getInt("status");

					// Only status 0 is parsed; any other status shows the server's "error" text,
					// and if that key is missing the JSONException branch gives the generic
					// message.
					if (status == 0) {
						JSONObject jResult = jObject.getJSONObject("result");
						if (!parseCarta(jResult)) {
							handler_error = getString(com.lanrivan.R.string.no_restaurante);
							result = 1;
						}
					} else {
						handler_error = jObject.getString("error");
						result = 1;
					}
				} catch (JSONException e) {
					handler_error = getString(com.lanrivan.R.string.no_restaurante);

					result = 1;
				}
			}
			return result;
		}

		/**
		 * Both branches remove the loading dialog; on success it is removed only after the Adjust
		 * event has been sent.
		 */
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				quitarDialogoCarga();
				Toast.makeText(RestauranteFichaActivity.this, handler_error, Toast.LENGTH_LONG).show();

				break;
			case 2:
				actualizarAdaptador();

				// [AdjustSDK] Rellenar Arrays para mandar a Adjust:

				// menu categories names
				ArrayList<String> menuCategoryNames = new ArrayList<String>();
				// Category names are gathered in carta order for the menu_category_names
				// parameter.
				for (int i = 0; i < carta.getCategorias().size(); i++) {
					menuCategoryNames.add(carta.getCategorias().get(i).getName());
				}

				ArrayList<String> arrayMetodosPago = new ArrayList<String>();

				arrayMetodosPago = rellenarMetodosPago(arrayMetodosPago);

				ArrayList<String> arrayTiposComida = new ArrayList<String>();
				// The loop starts at 1, so food type flag 0 is never reported;
				// Restaurante.tipoComidaNombres is read with the same index as the flags.
				for (int j = 1; j < NeveraRojaApplication.restaurante.getTipoComida().length; j++) {
					if (NeveraRojaApplication.restaurante.getTipoComida()[j])
						arrayTiposComida.add(Restaurante.tipoComidaNombres[j]);
				}

				constantesAdjust = new ConstantesAdjust();
				constantesAdjust = DataController.getInstance().getConstantesAdjust();

				Map<String, String> parameters = new HashMap<>();

				parameters.put("shop_country", "ES");

				parameters.put("app_version", constantesAdjust.getApp_version());
				parameters.put("display_size", constantesAdjust.getDisplay_size());
				parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
				parameters.put("device_model", constantesAdjust.getDevice_model());
				parameters.put("device", constantesAdjust.getDevice());

				if (NeveraRojaApplication.usuario.getUser_id() != null) {
					parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
				}

				parameters.put("city", NeveraRojaApplication.myAddress.getLocality());
				parameters.put("zip_code", NeveraRojaApplication.myAddress.getPostalCode());
				if (String.valueOf(NeveraRojaApplication.myAddress.getLatitude()) != null) {
					parameters.put("latitude", String.valueOf(NeveraRojaApplication.myAddress.getLatitude()));
				}
				if (String.valueOf(NeveraRojaApplication.myAddress.getLongitude()) != null) {
					parameters.put("longitude", String.valueOf(NeveraRojaApplication.myAddress.getLongitude()));
				}
				parameters.put("area_name", NeveraRojaApplication.myAddress.getSubAdminArea());
				parameters.put("language", constantesAdjust.getLanguage());

				parameters.put("restaurant_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));
				parameters.put("restaurant_name", NeveraRojaApplication.restaurante.getNombre());
				parameters.put("avg_restaurant_rating", String.valueOf(NeveraRojaApplication.restaurante.getRating()));
				parameters.put("restaurant_reviews", String.valueOf(NeveraRojaApplication.restaurante.getOpiniones()
						.size()));

				// ArrayList.toString gives a bracketed, comma-separated text such as "[Pizzas,
				// Bebidas]", which is what Adjust receives.
				parameters.put("menu_category_names", menuCategoryNames.toString());

				parameters.put("cuisine_names", arrayTiposComida.toString());

				parameters.put("payment_method", arrayMetodosPago.toString());

				Adjust.trackEvent("d83hff", parameters);
				Log.i("Adjust", "Restaurant View");
				Log.i("Adjust", parameters.toString());

				quitarDialogoCarga();
			}
		}

		/**
		 * Rebuilds carta from the result object and returns false on any JSONException.
		 */
		private boolean parseCarta(JSONObject jResult) {
			// carta is replaced before parsing, so a failure part way leaves the categories added
			// so far in place while the caller reports an error.
			carta = new CartaRestaurante();

			try {
				// The "notes" array must be present, because getJSONArray throws when it is
				// missing and that fails the whole parse.
				JSONArray jNotas = jResult.getJSONArray("notes");

				for (int i = 0; i < jNotas.length(); i++) {
				}

				JSONArray jCategorias = jResult.getJSONArray("categories");

				for (int i = 0; i < jCategorias.length(); i++) {
					Categoria categ = new Categoria();
					JSONObject jObjCategoria = jCategorias.getJSONObject(i);

					categ.setDescripcion(jObjCategoria.getString("desc"));
					categ.setName(jObjCategoria.getString("name"));

					JSONArray prodsArray = jObjCategoria.getJSONArray("prods");

					for (int j = 0; j < prodsArray.length(); j++) {
						Producto producto = new Producto();
						JSONObject jObjProducto = prodsArray.getJSONObject(j);

						producto.setId(jObjProducto.getString("id"));
						producto.setDescripcion(jObjProducto.getString("desc"));
						// price is read as a string and parsed, so the server may send it as text.
						producto.setPrice(Double.parseDouble(jObjProducto.getString("price")));
						producto.setType(jObjProducto.getString("type"));
						// info is optional: any exception reading it is printed and the product
						// keeps no info, which later hides its info line.
						try {
							producto.setInfo(jObjProducto.getString("info"));
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						JSONArray jArrSecciones = jObjProducto.getJSONArray("sections");

						for (int k = 0; k < jArrSecciones.length(); k++) {
							JSONObject jObjSeccion = jArrSecciones.getJSONObject(k);
							Seccion secciones = new Seccion();

							// A section's id is read as a string and parsed to long, while parent
							// is read as an int.
							secciones.setId(Long.parseLong(jObjSeccion.getString("id")));
							secciones.setParent(jObjSeccion.getInt("parent"));
							secciones.setType(jObjSeccion.getString("type"));
							secciones.setName(jObjSeccion.getString("name"));

							JSONArray jArrComponentes = jObjSeccion.getJSONArray("prods");

							// A component missing id or price is skipped silently; its name falls
							// back to "desc" when "name" is absent, and missing both also skips
							// it.
							for (int l = 0; l < jArrComponentes.length(); l++) {
								JSONObject jObjComp = jArrComponentes.getJSONObject(l);
								Producto ps = new Producto();

								try {
									ps.setId(jObjComp.getString("id"));
									ps.setPrice(jObjComp.getDouble("price"));

									try {
										ps.setNombre(jObjComp.getString("name"));
									} catch (JSONException ex) {
										ps.setNombre(jObjComp.getString("desc"));
									}

									secciones.getProductos().add(ps);
								} catch (JSONException ex) {
								}
							}
							producto.getSecciones().add(secciones);
						}

						categ.getProductos().add(producto);
					}
					carta.getCategorias().add(categ);
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Options dialog for a product or menu with two or more sections. Choices for "simple"
	 * sections go into seleccionado and counts for other sections into cantidad, and the add
	 * button turns both into form fields.
	 */
	class DialogoComplejo extends AlertDialog {
		List<Seccion> secc;
		/**
		 * Per section: seleccionado holds the chosen component index of a "simple" section, and
		 * cantidad and tvCantidad hold per-component counts and their labels for other sections;
		 * rows for "simple" sections stay null.
		 */
		int[] seleccionado;
		int[][] cantidad;
		TextView[][] tvCantidad;
		Context context;
		String productID;
		boolean isProduct;
		String productName;
		double productPrice;

		public DialogoComplejo(Context context, List<Seccion> secc, boolean isProduct, String productID,
				String productName, double productPrice) {
			super(context);
			this.secc = secc;
			seleccionado = new int[secc.size()];
			cantidad = new int[secc.size()][];
			tvCantidad = new TextView[secc.size()][];
			this.context = context;
			this.productID = productID;
			this.isProduct = isProduct;
			this.productName = productName;
			this.productPrice = productPrice;
		}

		/**
		 * Builds the dialog, sends the dish view events and lays out one block per section
		 * followed by the add button.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int size;

			if (width < height) {
				size = width;
			} else {
				size = height;
			}

			// [AdjustSDK] Ficha plato

			// [GOOGLE ANALYTICS] menu productos

			// Obtener el Tracker.
			NeveraRojaApplication app = (NeveraRojaApplication) getApplication();

			Tracker t = app.getTracker(TrackerName.APP_TRACKER);
			t.setScreenName(getString(R.string.analytics_productos_menu) + NeveraRojaApplication.restaurante.getNombre());
			t.send(new HitBuilders.AppViewBuilder().build());

			Map<String, String> parameters = new HashMap<>();

			parameters.put("shop_country", "ES");

			if (NeveraRojaApplication.usuario.getUser_id() != null) {
				parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
			}

			// Reads the activity's constantesAdjust, which is assigned when the menu load succeeds
			// and on every add, so it has a value once the category list is showing.
			parameters.put("app_version", constantesAdjust.getApp_version());
			parameters.put("display_size", constantesAdjust.getDisplay_size());
			parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
			parameters.put("device_model", constantesAdjust.getDevice_model());
			parameters.put("device", constantesAdjust.getDevice());

			parameters.put("city", NeveraRojaApplication.myAddress.getLocality());
			parameters.put("zip_code", NeveraRojaApplication.myAddress.getPostalCode());
			if (String.valueOf(NeveraRojaApplication.myAddress.getLatitude()) != null) {
				parameters.put("latitude", String.valueOf(NeveraRojaApplication.myAddress.getLatitude()));
			}
			if (String.valueOf(NeveraRojaApplication.myAddress.getLongitude()) != null) {
				parameters.put("longitude", String.valueOf(NeveraRojaApplication.myAddress.getLongitude()));
			}
			parameters.put("area_name", NeveraRojaApplication.myAddress.getSubAdminArea());
			parameters.put("language", constantesAdjust.getLanguage());

			parameters.put("restaurant_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));
			parameters.put("restaurant_name", NeveraRojaApplication.restaurante.getNombre());

			parameters.put("dish_id", productID);
			parameters.put("dish_name", productName);

			Adjust.trackEvent("yl727n", parameters);
			Log.i("Adjust", "Dish View");
			Log.i("Adjust", parameters.toString());

			ScrollView scrollView = new ScrollView(context);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.background_color));
			// The scroll view is given a minimum height of ten tenths of the screen height, about
			// the full screen.
			scrollView.setMinimumHeight(height * 10);

			LinearLayout llVert = new LinearLayout(context);
			llVert.setOrientation(LinearLayout.VERTICAL);
			llVert.setLayoutParams(new LinearLayout.LayoutParams(size * 10, LinearLayout.LayoutParams.WRAP_CONTENT));
			llVert.setBackgroundColor(context.getResources().getColor(R.color.background_color));
			llVert.setPadding(10, 10, 10, 10);

			TextView tvCat = new TextView(context);
			tvCat.setText(getString(R.string.combo));
			tvCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tvCat.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
			tvCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);
			tvCat.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tvCat.setPadding(0, 5, 0, 5);
			llVert.addView(tvCat);

			TextView tvProductName = new TextView(context);
			tvProductName.setText(productName + " " + String.format("%.2f " + getString(R.string.simbolo_euro) + " ", productPrice));
			tvProductName.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);

			llVert.addView(tvProductName);

			for (int indiceSeccion = 0; indiceSeccion < secc.size(); indiceSeccion++) {
				final int iFinal = indiceSeccion;
				Seccion s = secc.get(indiceSeccion);

				if (s.getType().equalsIgnoreCase("simple")) {
					// Index 0 is the default, so adding without touching a section sends its first
					// component.
					seleccionado[indiceSeccion] = 0;

					TextView tvNombreCat = new TextView(context);
					tvNombreCat.setPadding(0, 12, 0, 0);
					tvNombreCat.setText(s.getName());
					tvNombreCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tvNombreCat.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					tvNombreCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);
					llVert.addView(tvNombreCat);

					RadioGroup rgroup = new RadioGroup(context);
					rgroup.setOrientation(RadioGroup.VERTICAL);
					for (int j = 0; j < s.getProductos().size(); j++) {
						final int jFinal = j;
						RadioButton rb = new RadioButton(context);
						rb.setText(" " + s.getProductos().get(j).getNombre());
						rb.setTypeface(NeveraRojaApplication.tfAdelleBasic);

						if (j == 0)
							rb.setChecked(true);
						// Radio ids are the component indexes, so checkedId can be stored directly
						// as the chosen index; negative ids, given when the check is cleared, are
						// ignored.
						rb.setId(jFinal);
						rgroup.addView(rb);
					}
					rgroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (checkedId >= 0)
								seleccionado[iFinal] = checkedId;
						}
					});

					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

					for (int j = 0; j < s.getProductos().size(); j++) {
						HashMap<String, String> map = new HashMap<String, String>();
						String name = s.getProductos().get(j).getNombre();
						// A component's label shows its price only when nonzero, with a plus sign
						// when the section's parent is 0: price 2.5 gives "Name (+2.50)", or
						// "(+2,50)" under a Spanish locale.
						String s1 = (s.getParent() == 0) ? "+" : "";
						String price = "";
						if (s.getProductos().get(j).getPrice() != 0) {
							price = " (" + s1 + String.format("%.2f", s.getProductos().get(j).getPrice()) + ")";
						}
						map.put("prods", name + price);
						list.add(map);
					}
					View layoutSpinner = View.inflate(context, R.layout.spinner_simple, null);
					Spinner spinner = (Spinner) layoutSpinner.findViewById(R.id.spinnerSimple);

					SimpleAdapter mAdapter = new SimpleAdapter(context, list, R.layout.spinner_text,
							new String[] { "prods" }, new int[] { R.id.textViewSpinner });

					mAdapter.setViewBinder(new ViewBinder() {
						public boolean setViewValue(View view, Object datos, String texto) {

							if (view.getId() == R.id.textViewSpinner) {
								((TextView) view).setText(texto);
								((TextView) view).setTypeface(NeveraRojaApplication.tfAdelleBasic);
								return true;
							}
							return false;
						}
					});

					spinner.setAdapter(mAdapter);
					spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// The spinner's position becomes the chosen component index for this
							// section.
							seleccionado[iFinal] = position;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					llVert.addView(layoutSpinner);

				} else {
					TextView tvNombreCat = new TextView(context);
					tvNombreCat.setText(s.getName());
					tvNombreCat.setPadding(0, 12, 0, 0);
					tvNombreCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tvNombreCat.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
					tvNombreCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);
					llVert.addView(tvNombreCat);
					// Count arrays are only allocated for non-"simple" sections, and the add
					// button reads them only for those.
					cantidad[iFinal] = new int[s.getProductos().size()];
					tvCantidad[iFinal] = new TextView[s.getProductos().size()];
					for (int j = 0; j < s.getProductos().size(); j++) {
						final int jFinal = j;
						cantidad[iFinal][j] = 0;
						LinearLayout llHor = new LinearLayout(context);
						llHor.setOrientation(LinearLayout.HORIZONTAL);
						llHor.setGravity(Gravity.CENTER_VERTICAL);
						llHor.setPadding(0, 0, 0, 10);

						TextView tvNomSeccion = new TextView(context);
						tvNomSeccion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						tvNomSeccion.setText("  " + s.getProductos().get(j).getNombre()

						+ " (+" + String.format("%.2f", s.getProductos().get(j).getPrice())

						+ context.getString(R.string.simbolo_euro) + ")");

						tvNomSeccion.setTypeface(NeveraRojaApplication.tfPTSansNarrow);
						tvNomSeccion.setTextColor(context.getResources().getColor(R.color.gris_tipo_comida));

						tvCantidad[iFinal][j] = new TextView(context);
						tvCantidad[iFinal][j].setLayoutParams(new LinearLayout.LayoutParams(size, size));
						tvCantidad[iFinal][j].setGravity(Gravity.CENTER);
						tvCantidad[iFinal][j].setText("0");
						tvCantidad[iFinal][j].setTypeface(NeveraRojaApplication.tfAdelleBasic);

						ImageView ivMinus = new ImageView(context);
						ivMinus.setLayoutParams(new LinearLayout.LayoutParams(size, size));
						ivMinus.setImageResource(R.drawable.menos);
						ivMinus.setScaleType(ScaleType.FIT_XY);
						ivMinus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Minus stops at 0, so a count can never go negative.
								if (cantidad[iFinal][jFinal] > 0) {
									cantidad[iFinal][jFinal]--;
									tvCantidad[iFinal][jFinal].setText("" + cantidad[iFinal][jFinal]);
								}
							}
						});

						ImageView ivPlus = new ImageView(context);
						ivPlus.setLayoutParams(new LinearLayout.LayoutParams(size, size));
						ivPlus.setImageResource(R.drawable.mas);
						ivPlus.setScaleType(ScaleType.FIT_XY);
						ivPlus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Plus has no upper bound; the count is sent as it stands.
								cantidad[iFinal][jFinal]++;
								tvCantidad[iFinal][jFinal].setText("" + cantidad[iFinal][jFinal]);
							}
						});

						LinearLayout llPlusMinus = new LinearLayout(context);
						llPlusMinus.setOrientation(LinearLayout.HORIZONTAL);
						llPlusMinus.setLayoutParams(new LinearLayout.LayoutParams(size * 3,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						llPlusMinus.setGravity(Gravity.CENTER_VERTICAL);
						llPlusMinus.addView(ivMinus);
						llPlusMinus.addView(tvCantidad[iFinal][jFinal]);
						llPlusMinus.addView(ivPlus);
						llHor.addView(llPlusMinus);
						llHor.addView(tvNomSeccion);
						llVert.addView(llHor);
					}
				}
			}

			LinearLayout llHor = new LinearLayout(context);
			llHor.setOrientation(LinearLayout.HORIZONTAL);
			llHor.setGravity(Gravity.CENTER_HORIZONTAL);
			llHor.setPadding(0, 12, 0, 0);

			Button buttonAgregar = new Button(context);

			// The add button is 9 by 1.5 tenths of the shorter side: 972 by 162 pixels when size
			// is 108.
			buttonAgregar.setLayoutParams(new LinearLayout.LayoutParams(size * 9, (int) (size * 1.5f)));
			buttonAgregar.setBackgroundResource(R.drawable.boton_anadir_a_pedido);

			// Builds the form from the current choices and posts it, or shows a toast when a
			// section has no components.
			buttonAgregar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String url;
					UrlEncodedFormEntity form = null;
					ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
					if (isProduct) {

						// [AddToCart ADJUST + ANALYTICS] ¡Añadir al carrito
						// desde la ficha de un restaurante!
						Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

						t.send(new HitBuilders.EventBuilder().setCategory("Carrito").setAction("Añadir Carrito")
								.setLabel("Añadir Carrito").build());

						constantesAdjust = new ConstantesAdjust();
						constantesAdjust = DataController.getInstance().getConstantesAdjust();

						Map<String, String> parameters = new HashMap<>();

						parameters.put("shop_country", "ES");

						if (NeveraRojaApplication.usuario.getUser_id() != null) {
							parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
						}

						parameters.put("app_version", constantesAdjust.getApp_version());
						parameters.put("display_size", constantesAdjust.getDisplay_size());
						parameters.put("device", constantesAdjust.getDevice());

						parameters.put("dish_id", productID);
						parameters.put("vendor_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));

						parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
						parameters.put("device_model", constantesAdjust.getDevice_model());
						parameters.put("currency_code", "EUR");

						// For products the event price is the base price alone; selected extras
						// are not added here.
						parameters.put("price", String.valueOf(productPrice));

						parameters.put("imei", constantesAdjust.getImei());

						Adjust.trackEvent("nn78i6", parameters);
						Log.i("Adjust", "Add-to-cart producto");
						Log.i("Adjust", parameters.toString());

						nv.add(new BasicNameValuePair("producto_categoria_restaurante[id]", "" + productID));
						if (!secc.isEmpty()) {
							for (int indiceSeccion = 0; indiceSeccion < secc.size(); indiceSeccion++) {
								Seccion s = secc.get(indiceSeccion);
								
								// Every section must have components; an empty one shows a toast,
								// reports a non-fatal exception to analytics and blocks this
								// request through hayProductosSeccion.
								if (s.getProductos().size() != 0) {

									if (s.getType().equalsIgnoreCase("simple")) {
										// A "simple" section sends one field keyed by the section
										// id with the chosen component id: section 7 with
										// component 42 gives
										// producto_categoria_restaurante[opcion_propiedad_7]=42.
										String opcion_propiedad = "producto_categoria_restaurante[opcion_propiedad_" + s.getId() + "]";
										nv.add(new BasicNameValuePair(opcion_propiedad, ""

										+ s.getProductos().get(seleccionado[indiceSeccion]).getId()

										));

									} else {
										// Each component with a count above zero adds a [checkbox]
										// field holding its id and a [cantidad] field holding the
										// count; components left at 0 send nothing.
										for (int j = 0; j < cantidad[indiceSeccion].length; j++) {
											if (cantidad[indiceSeccion][j] > 0) {
												String opcion = "producto_categoria_restaurante[opcion_"
														+ s.getProductos().get(j).getId() + "]";
												nv.add(new BasicNameValuePair(opcion + "[checkbox]", ""
														+ s.getProductos().get(j).getId()));
												nv.add(new BasicNameValuePair(opcion + "[cantidad]", ""
														+ cantidad[indiceSeccion][j]));
											}
										}
									}
								} else {
									Toast.makeText(RestauranteFichaActivity.this, getString(R.string.no_producto_dispo), Toast.LENGTH_SHORT).show();
									
									Tracker track = ((NeveraRojaApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

									track.send(new HitBuilders.ExceptionBuilder().
				                            setDescription("Error. Producto sin secciones con id:" +productID)
				                            .setFatal(false)
				                            .build());
									
									hayProductosSeccion = false;
								}
							}
						}
					} else {

						// [AddToCart ADJUST + ANALYTICS] ¡Añadir al carrito
						// desde la ficha de un restaurante!
						Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

						t.send(new HitBuilders.EventBuilder().setCategory("Carrito").setAction("Añadir Carrito")
								.setLabel("Añadir Carrito").build());

						constantesAdjust = new ConstantesAdjust();
						constantesAdjust = DataController.getInstance().getConstantesAdjust();

						Map<String, String> parameters = new HashMap<>();

						parameters.put("shop_country", "ES");

						if (NeveraRojaApplication.usuario.getUser_id() != null) {
							parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
						}

						parameters.put("app_version", constantesAdjust.getApp_version());
						parameters.put("display_size", constantesAdjust.getDisplay_size());
						parameters.put("device", constantesAdjust.getDevice());

						parameters.put("dish_id", productID);
						parameters.put("vendor_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));

						parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
						parameters.put("device_model", constantesAdjust.getDevice_model());
						parameters.put("currency_code", "EUR");

						parameters.put("price", String.valueOf(productPrice));

						parameters.put("imei", constantesAdjust.getImei());

						Adjust.trackEvent("nn78i6", parameters);
						Log.i("Adjust", "Add-to-cart menu");
						Log.i("Adjust", parameters.toString());

						// Menus use menu_categoria_restaurante keys throughout, starting with the
						// menu id.
						nv.add(new BasicNameValuePair("menu_categoria_restaurante[id]", "" + productID));
						if (!secc.isEmpty()) {
							for (int indiceSeccion = 0; indiceSeccion < secc.size(); indiceSeccion++) {
								Seccion s = secc.get(indiceSeccion);

								// As for a product, a choice section with no components leaves the
								// menu out of the basket with a toast.
								if (s.getType().equalsIgnoreCase("simple") && s.getProductos().isEmpty()) {
									Toast.makeText(RestauranteFichaActivity.this, getString(R.string.no_producto_dispo), Toast.LENGTH_SHORT).show();
									hayProductosSeccion = false;
								} else if (s.getType().equalsIgnoreCase("simple")) {
									// For a menu the key of a "simple" section carries the id of
									// the section's last component, not the section id; the value
									// is still the chosen component's id.
									String producto_seccion = "menu_categoria_restaurante[producto_seccion_"
											+ s.getProductos().get(s.getProductos().size() - 1).getId() + "]";
									nv.add(new BasicNameValuePair(producto_seccion, ""

									+ s.getProductos().get(seleccionado[indiceSeccion]).getId()

									));

								} else {
									// An empty non-"simple" section has a zero-length count array,
									// so it adds nothing and does not block the request.
									for (int j = 0; j < cantidad[indiceSeccion].length; j++) {
										if (cantidad[indiceSeccion][j] > 0) {
											String opcion = "menu_categoria_restaurante[producto_"
													+ s.getProductos().get(j).getId() + "]";
											nv.add(new BasicNameValuePair(opcion + "[checkbox]", ""
													+ s.getProductos().get(j).getId()));
											nv.add(new BasicNameValuePair(opcion + "[cantidad]", ""
													+ cantidad[indiceSeccion][j]));
										}
									}
								}
							}
						}
					}

					try {
						form = new UrlEncodedFormEntity(nv, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}

					// The URL is chosen after the form is built; the id field is first in the
					// body, ahead of the option fields.
					if (isProduct) {
						url = NeveraRojaApplication.URL_ENV + context.getString(R.string.url_add_producto);
					} else {
						url = NeveraRojaApplication.URL_ENV + context.getString(R.string.url_add_menu);
					}

					// The request runs only if no empty section was found during this click.
					if(hayProductosSeccion){
						((MainActivity) context).mostrarDialogoCarga(context.getString(R.string.actualizar_cesta));
						new CestaGetter(url, form).execute();
					}else{
						hayProductosSeccion = true;
					}
					
				}
			});

			Button buttonCancelar = new Button(context);
			buttonCancelar.setText("Cancelar");
			buttonCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			llHor.addView(buttonAgregar);
			llVert.addView(llHor);

			scrollView.addView(llVert);
			// The filler added when the content is shorter than the screen is height * 4 pixels
			// tall, not the measured shortfall.
			int layoutSize = llVert.getMeasuredHeight();

			if (height * 10 - layoutSize > 0) {
				LinearLayout llFill = new LinearLayout(context);

				llFill.setLayoutParams(new LinearLayout.LayoutParams(size * 10, height * 4));

				llVert.addView(llFill);
			}

			setContentView(scrollView);
		}
	}

	/**
	 * Options dialog for a product with one non-"simple" section: each component gets minus and
	 * plus buttons and a count, and the add button posts every nonzero count.
	 */
	class DialogoSeccionMultiple extends AlertDialog {
		int[] cantidad;
		TextView[] tvCantidad;
		Seccion s;
		boolean isProduct;
		String productID;
		Context context;
		String productName;
		double productPrice;

		public DialogoSeccionMultiple(Context context, Seccion s, boolean isProduct, String productID,
				String productName, double productPrice) {
			super(context);
			this.s = s;
			this.isProduct = isProduct;
			this.productID = productID;
			this.context = context;
			this.productName = productName;
			this.productPrice = productPrice;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Counts and labels are recreated each time the dialog is built, so they start at zero
			// for each new dialog.
			cantidad = new int[s.getProductos().size()];
			tvCantidad = new TextView[s.getProductos().size()];

			int size;

			if (width < height) {
				size = width;
			} else {
				size = height;
			}

			ScrollView scrollView = new ScrollView(context);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.background_color));

			LinearLayout llVert = new LinearLayout(context);
			llVert.setOrientation(LinearLayout.VERTICAL);
			llVert.setLayoutParams(new LinearLayout.LayoutParams(size * 10, LinearLayout.LayoutParams.WRAP_CONTENT));
			llVert.setBackgroundColor(Color.WHITE);
			llVert.setPadding(10, 10, 10, 10);
			llVert.setLayoutParams(new LinearLayout.LayoutParams(size * 10, LinearLayout.LayoutParams.WRAP_CONTENT));
			llVert.setBackgroundColor(context.getResources().getColor(R.color.background_color));

			TextView tvCat = new TextView(context);
			tvCat.setText(getString(R.string.combo));
			tvCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tvCat.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
			tvCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);
			tvCat.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tvCat.setPadding(0, 5, 0, 5);
			llVert.addView(tvCat);

			TextView tvProductName = new TextView(context);
			tvProductName.setText(productName + " " + String.format("%.2f", productPrice) + " "
					+ getString(R.string.simbolo_euro) + " ");
			tvProductName.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);

			llVert.addView(tvProductName);

			TextView tvNombreCat = new TextView(context);
			tvNombreCat.setText(s.getName());
			tvNombreCat.setPadding(0, 12, 0, 0);
			tvNombreCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tvNombreCat.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
			tvNombreCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);
			llVert.addView(tvNombreCat);

			for (int indice = 0; indice < s.getProductos().size(); indice++) {
				final int iFinal = indice;
				cantidad[iFinal] = 0;

				LinearLayout llHor = new LinearLayout(context);

				llHor.setOrientation(LinearLayout.HORIZONTAL);
				llHor.setGravity(Gravity.CENTER_VERTICAL);
				llHor.setPadding(0, 0, 0, 10);

				TextView tvNomSeccion = new TextView(context);
				tvNomSeccion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				tvNomSeccion.setText("  " + s.getProductos().get(iFinal).getNombre()

				+ " (+" + String.format("%.2f", s.getProductos().get(iFinal).getPrice())

				+ getString(R.string.simbolo_euro) + ")");
				tvNomSeccion.setTypeface(NeveraRojaApplication.tfPTSansNarrow);

				tvCantidad[iFinal] = new TextView(context);
				tvCantidad[iFinal].setLayoutParams(new LinearLayout.LayoutParams(size, size));
				tvCantidad[iFinal].setGravity(Gravity.CENTER);
				tvCantidad[iFinal].setText("0");
				tvCantidad[iFinal].setTypeface(NeveraRojaApplication.tfAdelleBasic);

				ImageView ivMinus = new ImageView(context);
				ivMinus.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				ivMinus.setImageResource(R.drawable.menos);
				ivMinus.setScaleType(ScaleType.FIT_XY);
				ivMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler acts only while the view is enabled; the same check guards
						// plus.
						if (v.isEnabled()) {
							if (cantidad[iFinal] > 0) {
								cantidad[iFinal]--;
								tvCantidad[iFinal].setText("" + cantidad[iFinal]);
							}
						}
					}
				});

				ImageView ivPlus = new ImageView(context);
				ivPlus.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				ivPlus.setImageResource(R.drawable.mas);
				ivPlus.setScaleType(ScaleType.FIT_XY);
				ivPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.isEnabled()) {
							cantidad[iFinal]++;
							tvCantidad[iFinal].setText("" + cantidad[iFinal]);
						}
					}
				});

				LinearLayout llPlusMinus = new LinearLayout(context);
				llPlusMinus.setOrientation(LinearLayout.HORIZONTAL);
				llPlusMinus.setLayoutParams(new LinearLayout.LayoutParams(size * 3,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				llPlusMinus.setGravity(Gravity.CENTER_VERTICAL);
				llPlusMinus.addView(ivMinus);
				llPlusMinus.addView(tvCantidad[iFinal]);
				llPlusMinus.addView(ivPlus);
				llHor.addView(llPlusMinus);

				llHor.addView(tvNomSeccion);
				llVert.addView(llHor);
			}

			LinearLayout ll4Buttons = new LinearLayout(context);
			ll4Buttons.setOrientation(LinearLayout.HORIZONTAL);
			ll4Buttons.setGravity(Gravity.CENTER_HORIZONTAL);
			ll4Buttons.setPadding(0, 15, 0, 0);

			Button buttonAgregar = new Button(context);
			buttonAgregar.setLayoutParams(new LinearLayout.LayoutParams(size * 9, (int) (size * 1.5f)));
			buttonAgregar.setBackgroundResource(R.drawable.boton_anadir_a_pedido);
			buttonAgregar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isProduct) {

						// Total price of the selected extras, used only for the Adjust event.
						Double totalPersonasExtras = 0.0;

						ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();

						for (int i = 0; i < cantidad.length; i++) {
							if (cantidad[i] > 0) {

								String opcion = "producto_categoria_restaurante[opcion_" + s.getProductos().get(i).getId()

								+ "]";

								nv.add(new BasicNameValuePair(opcion + "[checkbox]", s.getProductos().get(i).getId()

								+ ""));
								nv.add(new BasicNameValuePair(opcion + "[cantidad]", cantidad[i] + ""));

								// Adds count times unit price: two extras at 1.50 give 3.0, so
								// with a base of 8.00 the event price is 11.0.
								totalPersonasExtras += cantidad[i] * s.getProductos().get(i).getPrice();

							}
						}

						// [AddToCart ADJUST + ANALYTICS] ¡Añadir al carrito
						// desde la ficha de un restaurante! Dialog sección múltiple

						Tracker t = ((NeveraRojaApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

						t.send(new HitBuilders.EventBuilder().setCategory("Carrito").setAction("Añadir Carrito")
								.setLabel("Añadir Carrito").build());

						constantesAdjust = new ConstantesAdjust();
						constantesAdjust = DataController.getInstance().getConstantesAdjust();

						Map<String, String> parameters = new HashMap<>();

						parameters.put("shop_country", "ES");

						if (NeveraRojaApplication.usuario.getUser_id() != null) {
							parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
						}

						parameters.put("app_version", constantesAdjust.getApp_version());
						parameters.put("display_size", constantesAdjust.getDisplay_size());
						parameters.put("device", constantesAdjust.getDevice());

						parameters.put("dish_id", productID);
						parameters.put("vendor_id", String.valueOf(NeveraRojaApplication.restaurante.getId()));

						parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
						parameters.put("device_model", constantesAdjust.getDevice_model());
						parameters.put("currency_code", "EUR");

						parameters.put("price", String.valueOf(productPrice + totalPersonasExtras));

						parameters.put("imei", constantesAdjust.getImei());

						Adjust.trackEvent("nn78i6", parameters);
						Log.i("Adjust", "Add-to-cart diálogo sección múltiple");
						Log.i("Adjust", parameters.toString());

						// The product id field is added after the option fields, so it comes last
						// in the request body.
						nv.add(new BasicNameValuePair("producto_categoria_restaurante[id]", "" + productID));

						UrlEncodedFormEntity form = null;
						try {
							form = new UrlEncodedFormEntity(nv, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							return;
						}
						((MainActivity) context).mostrarDialogoCarga(context.getString(R.string.actualizar_cesta));

						CestaGetter cg = new CestaGetter(NeveraRojaApplication.URL_ENV
								+ context.getString(R.string.url_add_producto), form);
						cg.execute();
					} else {
						// Without a product the button only closes the dialog and nothing is
						// posted.
						dismiss();
					}
				}
			});

			Button buttonCancelar = new Button(context);
			buttonCancelar.setText(getString(R.string.cancelar));
			buttonCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			ll4Buttons.addView(buttonAgregar);
			llVert.addView(ll4Buttons);
			scrollView.addView(llVert);

			setContentView(scrollView);
		}
	}

	/**
	 * Options dialog for a single "simple" section: the spinner picks one component, and the add
	 * button posts its id together with the product or menu id.
	 */
	class DialogoSeccionSimple extends AlertDialog {
		RadioButton[] radiobutton;
		/**
		 * Spinner position of the chosen component; 0, the first component, until the user picks
		 * another.
		 */
		int selected = 0;
		Seccion s;
		String url;
		boolean isProduct;
		String productID;
		Context context;
		String productName;
		double productPrice;

		public DialogoSeccionSimple(Context context, Seccion s, boolean isProduct, String productID,
				String productName, double productPrice) {
			super(context);
			this.s = s;
			this.isProduct = isProduct;
			this.productID = productID;
			this.context = context;
			this.productName = productName;
			this.productPrice = productPrice;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			int size;

			if (width < height) {
				size = width;
			} else {
				size = height;
			}

			ScrollView scrollView = new ScrollView(context);
			scrollView.setBackgroundColor(context.getResources().getColor(R.color.background_color));
			// Sized to the shorter screen side by ten tenths of the height, and setFillViewport
			// stretches the column to fill it.
			scrollView.setLayoutParams(new FrameLayout.LayoutParams(size * 10, height * 10));
			scrollView.setFillViewport(true);

			LinearLayout llVert = new LinearLayout(context);
			llVert.setOrientation(LinearLayout.VERTICAL);
			llVert.setPadding(10, 10, 10, 10);
			llVert.setLayoutParams(new LinearLayout.LayoutParams(size * 10, height));

			llVert.setMinimumHeight(height);
			llVert.setBackgroundColor(context.getResources().getColor(R.color.background_color));

			TextView tvCat = new TextView(context);
			tvCat.setText(getString(R.string.combo));
			tvCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tvCat.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
			tvCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);
			tvCat.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tvCat.setPadding(0, 5, 0, 5);
			llVert.addView(tvCat);

			TextView tvProductName = new TextView(context);
			tvProductName.setText(productName + " " + String.format("%.2f", productPrice) + " "
					+ getString(R.string.simbolo_euro));
			tvProductName.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);

			llVert.addView(tvProductName);

			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < s.getProductos().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				String name = s.getProductos().get(i).getNombre();
				// Labels follow the same rule as in DialogoComplejo: a plus sign only when the
				// parent is 0 and no price text for a zero price.
				String s1 = (s.getParent() == 0) ? "+" : "";
				String price = "";
				if (s.getProductos().get(i).getPrice() != 0) {
					price = " (" + s1 + String.format("%.2f", s.getProductos().get(i).getPrice()) + ")";
				}
				map.put("prods", name + price);
				list.add(map);
			}
			View layoutSpinner = View.inflate(context, R.layout.spinner_simple, null);
			Spinner spinner = (Spinner) layoutSpinner.findViewById(R.id.spinnerSimple);

			SimpleAdapter mAdapter = new SimpleAdapter(context, list, R.layout.spinner_text, new String[] { "prods" },
					new int[] { R.id.textViewSpinner });

			mAdapter.setViewBinder(new ViewBinder() {
				public boolean setViewValue(View view, Object datos, String texto) {

					if (view.getId() == R.id.textViewSpinner) {
						((TextView) view).setText(texto);
						((TextView) view).setTypeface(NeveraRojaApplication.tfAdelleBasic);
						return true;
					}
					return false;
				}
			});

			spinner.setAdapter(mAdapter);
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The spinner choice, not the radio buttons, decides which component is sent.
					selected = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			TextView tvNombreCat = new TextView(context);
			tvNombreCat.setText(s.getName());
			tvNombreCat.setPadding(0, 12, 0, 0);
			tvNombreCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tvNombreCat.setTextColor(context.getResources().getColor(R.color.rojo_oscuro));
			tvNombreCat.setTypeface(NeveraRojaApplication.tfAdelleBasic, Typeface.BOLD);

			// One radio button per component; with an empty section the array has length 0.
			radiobutton = new RadioButton[s.getProductos().size()];

			llVert.addView(tvNombreCat);
			RadioGroup rgroup = new RadioGroup(context);
			rgroup.setOrientation(RadioGroup.VERTICAL);
			for (int i = 0; i < s.getProductos().size(); i++) {
				radiobutton[i] = new RadioButton(context);
				radiobutton[i].setText(" " + s.getProductos().get(i).getNombre());
				rgroup.addView(radiobutton[i]);

			}
			// A section with no components has no button to check.
			if (radiobutton.length > 0)
				radiobutton[0].setChecked(true);

			LinearLayout llHor = new LinearLayout(context);
			llHor.setOrientation(LinearLayout.HORIZONTAL);
			llHor.setGravity(Gravity.CENTER_HORIZONTAL);

			Button buttonAgregar = new Button(context);
			buttonAgregar.setLayoutParams(new LinearLayout.LayoutParams(size * 9, (int) (size * 1.5f)));

			buttonAgregar.setBackgroundResource(R.drawable.boton_anadir_a_pedido);

			buttonAgregar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < radiobutton.length; i++) {
						if (radiobutton[i].isChecked())
							break;
					}

					String text;
					String opcion_propiedad;

					// A section with no components has none to send, for a product or a menu, so
					// this stops before the key is built.
					if ((s.getProductos().size() - 1) < 0) {
						return;
					}

					// A product uses the section id in the option key; a menu uses the id of the
					// section's last component, as DialogoComplejo does.
					if (isProduct) {
						url = NeveraRojaApplication.URL_ENV + context.getString(R.string.url_add_producto);
						opcion_propiedad = "producto_categoria_restaurante[opcion_propiedad_" + s.getId() + "]";
						text = "producto_categoria_restaurante[id]";

					} else {
						url = NeveraRojaApplication.URL_ENV + context.getString(R.string.url_add_menu);
						opcion_propiedad = "menu_categoria_restaurante[producto_seccion_"
								+ s.getProductos().get(s.getProductos().size() - 1).getId() + "]";
						text = "menu_categoria_restaurante[id]";
					}

					ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
					// The option field comes first and the product or menu id second; its value is
					// the id of the component at the spinner position.
					nv.add(new BasicNameValuePair(opcion_propiedad,

					"" + s.getProductos().get(selected).getId()));

					nv.add(new BasicNameValuePair(text,

					"" + productID));
					UrlEncodedFormEntity form = null;
					try {
						form = new UrlEncodedFormEntity(nv, "UTF-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
					((MainActivity) context).mostrarDialogoCarga(context.getString(R.string.actualizar_cesta));

					// The loading dialog opens before the task and is removed in
					// CestaGetter.onPostExecute.
					CestaGetter cg = new CestaGetter(url, form);
					cg.execute();
				}
			});

			Button buttonCancelar = new Button(context);
			buttonCancelar.setText(getString(R.string.cancelar));
			buttonCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			llHor.addView(buttonAgregar);
			llVert.addView(layoutSpinner);
			llVert.addView(llHor);
			scrollView.addView(llVert);
			setContentView(scrollView);
			int layoutSize = llVert.getMeasuredHeight();

			// Filler fills what is left of ten tenths of the height: with height 192 and 600
			// pixels measured, 1320 pixels are added; nothing is added when the result is not
			// positive.
			int resto = height * 10 - layoutSize;
			if (resto > 0) {
				LinearLayout llFill = new LinearLayout(context);
				llFill.setLayoutParams(new LinearLayout.LayoutParams(size * 10, resto));
				llVert.addView(llFill);
			}

		}
	}

	/**
	 * Sends a basket request and, on success, replaces NeveraRojaApplication.cestadeCompras with
	 * the basket parsed from the reply; expired sessions are renewed or sent to login.
	 */
	class CestaGetter extends AsyncTask<Void, Void, Integer> {

		private String url;
		private boolean doMethodPost;
		private UrlEncodedFormEntity formEntity;

		/**
		 * With no arguments the task fetches the basket by GET from the basket URL, sending no
		 * form.
		 */
		public CestaGetter() {
			this.url = NeveraRojaApplication.URL_ENV + getString(R.string.url_obtener_cesta);
			this.doMethodPost = false;
			this.formEntity = null;
		}

		/**
		 * The add constructor always posts the given form to the given URL.
		 */
		public CestaGetter(String url, UrlEncodedFormEntity formEntity) {
			this.url = url;
			this.doMethodPost = true;
			this.formEntity = formEntity;
		}

		/**
		 * Returns MSG_CESTA_OK, MSG_CESTA_ERROR, 5 when the session was renewed or 6 when it could
		 * not be; each error sets handler_error first.
		 */
		protected Integer doInBackground(Void... params) {
			JSONObject jObject = Util.getJSONObject(url, doMethodPost, formEntity);

			int result = MSG_CESTA_OK;
			if (jObject == null) {
				handler_error = getString(com.lanrivan.R.string.error_generico_comunicacion);
				result = MSG_CESTA_ERROR;
			} else {
				try {
					int status = jObject.getInt("status");

					// Statuses 0 and 1 are both taken as success and parsed; a null parsed basket
					// is an error and leaves the current basket unchanged.
					if (status == 0 || status == 1) {
						try {
							JSONObject jObjCesta = jObject.getJSONObject("result");

							CestaDeCompra cesta = Util.obtenerCestaCompras(jObjCesta);

							if (cesta == null) {
								handler_error = getString(com.lanrivan.R.string.error_generico_cesta);
								result = MSG_CESTA_ERROR;
							} else {
								NeveraRojaApplication.cestadeCompras = cesta;
							}
						} catch (Exception ex) {
							// Any failure reading the result of a successful status is treated
							// like an expired session, and the session is set up again on this
							// background thread.
							boolean ok = Util.initSesion(RestauranteFichaActivity.this);
							if (ok) {
								result = 5;
							} else {
								result = 6;
							}
						}
					} else {
						// Status 307 means an expired session; the outcome of initSesion picks
						// between 5 and 6.
						if (status == 307) {
							boolean ok = Util.initSesion(RestauranteFichaActivity.this);
							if (ok) {
								result = 5;
							} else {
								result = 6;
							}
						} else {
							try {
								// Other statuses show the server's "error" text, or the generic
								// communication message when that key is missing.
								handler_error = jObject.getString("error");
								result = MSG_CESTA_ERROR;
							} catch (JSONException e) {
								handler_error = getString(com.lanrivan.R.string.error_generico_comunicacion);
								result = MSG_CESTA_ERROR;
							}
						}
					}
				} catch (JSONException e) {
					handler_error = getString(com.lanrivan.R.string.error_generico_cesta);
					result = MSG_CESTA_ERROR;
				}
			}
			return result;
		}

		protected void onPostExecute(Integer result) {
			// The loading dialog is removed first, whatever the result.
			quitarDialogoCarga();

			switch (result) {
			case MSG_CESTA_ERROR:

				Toast.makeText(RestauranteFichaActivity.this, handler_error, Toast.LENGTH_LONG).show();
				break;
			case MSG_CESTA_OK:

				actualizarCantidadDeProductos();

				// After a successful add all three option dialogs are closed; the category dialog
				// stays open with its badge already updated.
				removerDialogSeccionSimple();
				removerDialogSeccionMultiple();
				removerDialogComplejo();

				// Si el restaurante hace domicilio pero ahora sólo está abierto
				// para recoger, se avisa una sola vez
				if (NeveraRojaApplication.restaurante.isDomicilio()
						&& !NeveraRojaApplication.restaurante.isDvOpen()
						&& NeveraRojaApplication.restaurante.isTkOpen()
						&& rememberTK) {
					new AlertDialog.Builder(RestauranteFichaActivity.this)
							.setTitle(getString(R.string.restaurante_fincha_información))
							.setMessage(getString(R.string.restaurante_fincha_alert))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Pressing OK stops the warning for this screen and switches
									// the basket's service type to takeaway.
									rememberTK = false;

									NeveraRojaApplication.cestadeCompras
											.setTipo_servicio(CestaDeCompra.SERVICIO_A_RECOGER);

								}
							}).setCancelable(false).setIcon(R.drawable.ic_launcher).create().show();
				}
				break;

			// Sesión caducada y renovada
			case 5:
				// The session was renewed, so the local basket is emptied and the user goes back
				// to the tab screen, with this screen closed.
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
				Toast.makeText(RestauranteFichaActivity.this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG)
						.show();

				Intent intent = new Intent(RestauranteFichaActivity.this, NeveraRojaTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			// Sesión caducada sin poder renovarla
			case 6:
				// Renewal failed: the basket is emptied and login opens with request code 151,
				// whose result onActivityResult turns into a return to the tab screen.
				NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
				Toast.makeText(RestauranteFichaActivity.this, getString(R.string.sesion_caducada), Toast.LENGTH_LONG)
						.show();

				Intent intentAcceder = new Intent(RestauranteFichaActivity.this, AccederActivity.class);
				intentAcceder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intentAcceder, 151);

				break;
			}
		}
	}
}
