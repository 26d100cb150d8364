package com.lanrivan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.DireccionCesta;
import com.lanrivan.datos.Localizacion;
import com.lanrivan.datos.Opcion;
import com.lanrivan.datos.Producto;
import com.lanrivan.datos.Usuario;
import com.lanrivan.dialogs.AddressSelectDialog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilidades compartidas: llamadas a la API (con la cookie de sesión), sesión, cesta, direcciones
 * y algunos diálogos. Todo es estático.
 */
public class Util {

	private static final String TAG = "Util";

	/** Tiempo de espera de una llamada normal a la API, en milisegundos. */
	private static final int TIMEOUT = 30000;
	/** La búsqueda de restaurantes puede tardar más. */
	private static final int TIMEOUT_RESTAURANTES = 60000;

	/** Clave que marca el tutorial del primer arranque como visto. */
	public static final String PREF_WALKTHROUGH_VISTO = "walkthrough_visto";

	public static boolean primeraBusqueda = false;
	public static boolean isAnyFilter = false;
	public static boolean hasCupon = false;
	public static boolean oneClickOK = false;
	public static boolean ref_transaction = false;
	/**
	 * Calle escrita por el usuario. Empieza siendo el literal "" porque TramitarPedidoActivity lo
	 * compara con != "".
	 */
	public static String calle = "";
	public static String mensaje_error = "";

	/* ------------------------------ API ------------------------------ */

	/**
	 * Llamada síncrona a la API: GET, o POST con el formulario (o con el cuerpo vacío si form es
	 * null). Devuelve la respuesta como JSON, o null ante cualquier fallo. Hay que llamarla fuera
	 * del hilo principal.
	 */
	public static JSONObject getJSONObject(String url, boolean post, UrlEncodedFormEntity form) {
		try {
			return peticion(url, post, form, TIMEOUT);
		} catch (Exception e) {
			Log.e(TAG, "getJSONObject " + url + ": " + e);
			return null;
		} catch (NoSuchMethodError e) {
			// Conexión agotada: ver getJSONObjectRestaurantes.
			Log.e(TAG, "getJSONObject " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Como getJSONObject pero con un tiempo de espera más largo; si se agota, deja
	 * Datos.timeoutBusqRestaurantes a true.
	 */
	public static JSONObject getJSONObjectRestaurantes(String url, boolean post, UrlEncodedFormEntity form) {
		// The timeout catches must stay ahead of the Exception catch. Only timeouts set
		// Datos.timeoutBusqRestaurantes, and this method only ever sets it to true, never back to
		// false.
		try {
			return peticion(url, post, form, TIMEOUT_RESTAURANTES);
		} catch (InterruptedIOException e) {
			// SocketTimeoutException y ConnectTimeoutException son InterruptedIOException.
			Datos.timeoutBusqRestaurantes = true;
			Log.e(TAG, "getJSONObjectRestaurantes timeout " + url);
			return null;
		} catch (NoSuchMethodError e) {
			// Tiempo de conexión agotado cuando la plataforma trae su propia ConnectTimeoutException
			// (más antigua, sin el constructor con el que httpclient la crea).
			Datos.timeoutBusqRestaurantes = true;
			Log.e(TAG, "getJSONObjectRestaurantes timeout " + url);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "getJSONObjectRestaurantes " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Synchronized because background calls may be the first to create the store. The store lives
	 * on NeveraRojaApplication, so it outlives each request.
	 */
	private static synchronized CookieStore getCookieStore() {
		if (NeveraRojaApplication.cookieStore == null) {
			NeveraRojaApplication.cookieStore = new BasicCookieStore();
		}
		return NeveraRojaApplication.cookieStore;
	}

	/**
	 * Hace la petición con el almacén de cookies de la aplicación, así que la cookie de sesión que
	 * devuelve el login viaja en las siguientes llamadas. Al acabar copia las cookies en
	 * NeveraRojaApplication.cookies (las usan las pantallas de pago).
	 */
	private static JSONObject peticion(String url, boolean post, UrlEncodedFormEntity form, int timeout)
			throws IOException, JSONException {
		CookieStore cookieStore = getCookieStore();
		// The same value bounds the connect, the wait for a connection and each read. With 30000
		// ms, each phase may take up to 30 s, so a whole call can run longer than that.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(timeout)
				.setConnectionRequestTimeout(timeout)
				.setSocketTimeout(timeout)
				.build();
		// Fábricas de conexión propias: la https por defecto de httpclient choca con las clases
		// org.apache.http.conn.ssl antiguas que trae la plataforma.
		Registry<ConnectionSocketFactory> fabricas = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new FabricaTls())
				.build();
		// Each call gets a new client and connection manager. Only the cookie store is shared, and
		// that store is what carries the session cookie from one call to the next.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(fabricas))
				.setDefaultCookieStore(cookieStore)
				.setDefaultRequestConfig(config)
				.build();
		try {
			HttpUriRequest request;
			if (post) {
				HttpPost httpPost = new HttpPost(url);
				if (form != null) {
					httpPost.setEntity(form);
				}
				request = httpPost;
			} else {
				request = new HttpGet(url);
			}

			CloseableHttpResponse response = client.execute(request);
			try {
				// The HTTP status code is not checked. Any body that parses as JSON is returned. A
				// body that is not JSON throws JSONException, and the callers turn that into null.
				String cuerpo = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				return new JSONObject(cuerpo);
			} finally {
				response.close();
			}
		} finally {
			client.close();
			// This copy is in finally, so the cookie list is refreshed even when the request or
			// the JSON parsing throws. initSesion reads NeveraRojaApplication.cookies right after
			// the login call, so the copy has to happen before this method returns.
			NeveraRojaApplication.cookies = new ArrayList<Cookie>(cookieStore.getCookies());
		}
	}

	/**
	 * Conexiones https con el SSLSocketFactory por defecto de la plataforma, comprobando que el
	 * certificado es del servidor pedido.
	 */
	private static class FabricaTls implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remoto,
				InetSocketAddress local, HttpContext context) throws IOException {
			// httpclient may pass in a socket from createSocket. A new one is made only when it
			// passes null.
			Socket sock = (socket != null) ? socket : createSocket(context);
			if (local != null) {
				sock.bind(local);
			}
			// When the timeout in ms runs out this throws SocketTimeoutException.
			// getJSONObjectRestaurantes catches that as InterruptedIOException.
			sock.connect(remoto, timeout);
			return createLayeredSocket(sock, host.getHostName(), remoto.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String destino, int puerto, HttpContext context)
				throws IOException {
			// The host name is passed rather than the resolved address, so the handshake and the
			// name check use it. Because autoClose is true, closing the TLS socket also closes the
			// plain socket under it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
					destino, puerto, true);
			SSLParameters parametros = ssl.getSSLParameters();
			// With "HTTPS", the handshake throws if the certificate does not match destino.
			parametros.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parametros);
			// The handshake runs here, so certificate and name errors come out of connectSocket as
			// IOException rather than on the first write.
			ssl.startHandshake();
			return ssl;
		}
	}

	/* ------------------------------ SESIÓN ------------------------------ */

	/**
	 * Vuelve a iniciar la sesión con el usuario y la contraseña guardados (cuando el servidor
	 * dice que la sesión ha caducado) y recarga los datos del usuario. Devuelve true si el login
	 * ha ido bien. Se llama desde hilos en segundo plano.
	 */
	public static boolean initSesion(Context ctx) {
		boolean ok = false;
		String user = Datos.getPreferencia(ctx, "user").trim();
		String password = Datos.getPreferencia(ctx, "password").trim();

		// Both stored values are trimmed. If either is blank, no request is made and the result is
		// a logged-out state.
		if (!user.equals("") && !password.equals("")) {
			ArrayList<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("user", user));
			nv.add(new BasicNameValuePair("password", password));
			try {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nv, HTTP.UTF_8);
				JSONObject acceder = getJSONObject(NeveraRojaApplication.URL_ENV + ctx.getString(R.string.url_login),
						true, formEntity);

				if (acceder != null && acceder.getInt("status") == 0) {
					ok = true;
					// This is the list that peticion has just copied, which holds the cookies as
					// they were right after the login response.
					NeveraRojaApplication.loginCookies = NeveraRojaApplication.cookies;
					if (NeveraRojaApplication.usuario == null) {
						NeveraRojaApplication.usuario = new Usuario();
					}
					// A missing "id" leaves user_id null, and adjustLogOut then leaves user_id out
					// of the event.
					NeveraRojaApplication.usuario.setUser_id(acceder.optString("id", null));
					NeveraRojaApplication.usuario.setLogged(true);
					Datos.setPreferencia(ctx, "sesion", "true");

					// Datos del usuario, como al entrar en la aplicación.
					JSONObject jObject = getJSONObject(NeveraRojaApplication.URL_ENV
							+ ctx.getString(R.string.url_obtener_datos_usuario), false, null);
					// If loading the profile fails, including a getString throwing on a missing
					// field, the login is not undone: ok is already true and the catch keeps it.
					if (jObject != null && jObject.getInt("status") == 0) {
						JSONObject jResult = jObject.getJSONObject("result");
						NeveraRojaApplication.usuario.setAlias(jResult.getString("user"));
						NeveraRojaApplication.usuario.setNombre(jResult.getString("nombre"));
						NeveraRojaApplication.usuario.setApellido(jResult.getString("apellido"));
						NeveraRojaApplication.usuario.setTelefono(jResult.getString("telefono"));
						NeveraRojaApplication.usuario.setOtroTelefono(jResult.getString("otro_telefono"));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "initSesion: " + e);
			}
		}

		// Every failure path ends here, exceptions included. The stored "sesion" becomes "false"
		// and any in-memory user is marked logged out.
		if (!ok) {
			if (NeveraRojaApplication.usuario != null) {
				NeveraRojaApplication.usuario.setLogged(false);
			}
			Datos.setPreferencia(ctx, "sesion", "false");
		}
		return ok;
	}

	/**
	 * Envía a Adjust el evento de cierre de sesión con los datos del dispositivo.
	 */
	public static void adjustLogOut() {
		ConstantesAdjust constantesAdjust = DataController.getInstance().getConstantesAdjust();

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("shop_country", "ES");
		if (NeveraRojaApplication.usuario != null && NeveraRojaApplication.usuario.getUser_id() != null) {
			parameters.put("user_id", NeveraRojaApplication.usuario.getUser_id());
		}
		parameters.put("app_version", constantesAdjust.getApp_version());
		parameters.put("display_size", constantesAdjust.getDisplay_size());
		parameters.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
		parameters.put("device_model", constantesAdjust.getDevice_model());
		parameters.put("device", constantesAdjust.getDevice());
		parameters.put("imei", constantesAdjust.getImei());

		Adjust.trackEvent("96h4u6", parameters);
		Log.i("Adjust", "Logout");
		Log.i("Adjust", parameters.toString());
	}

	/**
	 * Descarga una imagen en segundo plano (la red no se usa en el hilo de la interfaz) y la pone
	 * en la vista al llegar. Si falla, la vista se queda como estaba.
	 */
	public static void cargarImagen(final ImageView vista, final String url) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					// decodeStream returns null for data it cannot decode. That case and any
					// exception both leave the view unchanged.
					return BitmapFactory.decodeStream(new URL(url).openStream());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					vista.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	/**
	 * Cierra la sesión en el dispositivo: borra el usuario y la contraseña guardados y los
	 * indicadores de sesión, las cookies, el usuario en memoria y la cesta (que pertenecía a la
	 * sesión). No llama al servidor.
	 */
	public static void cerrarSesion(Context ctx) {
		Datos.setPreferencia(ctx, "logueado", "false");
		Datos.setPreferencia(ctx, "sesion", "false");
		Datos.setPreferencia(ctx, "user", "");
		Datos.setPreferencia(ctx, "password", "");

		// The shared store is cleared rather than replaced, so later calls to peticion go out
		// without the session cookie.
		getCookieStore().clear();
		NeveraRojaApplication.cookies = new ArrayList<Cookie>();
		NeveraRojaApplication.loginCookies = new ArrayList<Cookie>();

		NeveraRojaApplication.usuario = new Usuario();
		// New empty objects rather than null, so code that reads the user or the cesta after
		// logout finds objects.
		NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
	}

	/* ------------------------------ CESTA ------------------------------ */

	/**
	 * Crea la cesta a partir del objeto "result" de las llamadas que devuelven la cesta. Devuelve
	 * null si falta algún campo obligatorio (total y productos, y en cada producto id, price y
	 * cantidad). El tipo de servicio no viene del servidor: si la cesta actual es del mismo
	 * restaurante se conserva el suyo.
	 *
	 * Campos: restaurante_id, restaurante_nombre, status, total, gastos_envio, discount,
	 * metodo_pago, reference_transaction, direccion_entrega, direccion {calle, numero,
	 * complemento, cp, poblacion, provincia, telefono, lat, lng} y productos [{id, nombre, price,
	 * cantidad, opciones [{precio}]}].
	 */
	public static CestaDeCompra obtenerCestaCompras(JSONObject result) {
		if (result == null) {
			return null;
		}
		CestaDeCompra cesta = new CestaDeCompra();
		try {
			// total, productos, and each product's id, price and cantidad are read with get*,
			// which throws when the field is missing, so the whole cesta becomes null. Every other
			// field uses opt* and falls back to 0 or "".
			cesta.setTotal(result.getDouble("total"));
			cesta.setRestaurante_id(result.optLong("restaurante_id", 0));
			cesta.setRestaurante_nombre(texto(result, "restaurante_nombre"));
			cesta.setStatus(result.optInt("status", 0));
			cesta.setGastos_envio(result.optDouble("gastos_envio", 0));
			cesta.setDiscount(result.optDouble("discount", 0));
			cesta.setMetodo_pago(result.optInt("metodo_pago", 0));
			cesta.setReference_transaction(result.optInt("reference_transaction", 0));
			cesta.setDireccionEntrega(texto(result, "direccion_entrega"));

			JSONObject jDireccion = result.optJSONObject("direccion");
			if (jDireccion != null) {
				// The fields are written into the DireccionCesta the new cesta already holds.
				// Without a "direccion" object it is left as CestaDeCompra built it.
				DireccionCesta direccion = cesta.getDireccion();
				direccion.setCalle(texto(jDireccion, "calle"));
				direccion.setNumero(texto(jDireccion, "numero"));
				direccion.setComplemento(texto(jDireccion, "complemento"));
				direccion.setCp(texto(jDireccion, "cp"));
				direccion.setPoblacion(texto(jDireccion, "poblacion"));
				direccion.setProvincia(texto(jDireccion, "provincia"));
				direccion.setTelefono(texto(jDireccion, "telefono"));
				direccion.setLat(jDireccion.optDouble("lat", 0));
				direccion.setLng(jDireccion.optDouble("lng", 0));
			}

			JSONArray jProductos = result.getJSONArray("productos");
			for (int i = 0; i < jProductos.length(); i++) {
				JSONObject jProducto = jProductos.getJSONObject(i);
				Producto producto = new Producto();
				producto.setId(jProducto.getString("id"));
				producto.setNombre(texto(jProducto, "nombre"));
				producto.setPrice(jProducto.getDouble("price"));
				producto.setCantidad(jProducto.getInt("cantidad"));

				JSONArray jOpciones = jProducto.optJSONArray("opciones");
				if (jOpciones != null) {
					for (int j = 0; j < jOpciones.length(); j++) {
						Opcion opcion = new Opcion();
						opcion.setPrecio(jOpciones.getJSONObject(j).optDouble("precio", 0));
						producto.getOpciones().add(opcion);
					}
				}
				cesta.getProductos().add(producto);
			}
		} catch (JSONException e) {
			Log.e(TAG, "obtenerCestaCompras: " + e);
			return null;
		}

		CestaDeCompra actual = NeveraRojaApplication.cestadeCompras;
		// A missing restaurante_id defaults to 0. If the current cesta also has 0, the ids match
		// and its tipo_servicio is kept.
		if (actual != null && actual.getRestaurante_id() == cesta.getRestaurante_id()) {
			cesta.setTipo_servicio(actual.getTipo_servicio());
		}
		return cesta;
	}

	/** Texto de un campo JSON; "" si falta o es null. */
	private static String texto(JSONObject objeto, String campo) {
		// isNull is true for both a missing key and a JSON null. Without this check, optString
		// would return the text "null" for a JSON null.
		if (objeto.isNull(campo)) {
			return "";
		}
		return objeto.optString(campo, "");
	}

	/**
	 * Comprueba el estado de la cesta que devuelve el servidor y avisa con un Toast si no se
	 * puede pedir. Hay que llamarla en el hilo principal.
	 */
	public static boolean isCestaValida(CestaDeCompra cesta, Context ctx) {
		boolean ok = false;

		// Only status 0 is valid. Statuses 1 to 4 show a Toast, and any other value returns false
		// without a message.
		if (cesta.getStatus() == 0) {
			ok = true;
		} else if (cesta.getStatus() == 1) {
			Toast.makeText(ctx, ctx.getString(R.string.no_pedido_minimo), Toast.LENGTH_LONG).show();
		} else if (cesta.getStatus() == 2) {
			Toast.makeText(ctx, ctx.getString(R.string.restaurante_cerrado), Toast.LENGTH_LONG).show();
		} else if (cesta.getStatus() == 3) {
			Toast.makeText(ctx, ctx.getString(R.string.direccion_pedido_no_valida), Toast.LENGTH_LONG).show();
		} else if (cesta.getStatus() == 4) {
			Toast.makeText(ctx, ctx.getString(R.string.restaurante_no_sirve), Toast.LENGTH_LONG).show();
		}

		return ok;
	}

	/* ------------------------------ PANTALLA ------------------------------ */

	/**
	 * Diálogo informativo con un botón Aceptar; con finalizar a true, Aceptar cierra también la
	 * actividad (que ya ha puesto su resultado).
	 */
	public static void showDialog(final Context ctx, String titulo, String mensaje, final boolean finalizar) {
		new AlertDialog.Builder(ctx)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(titulo)
				.setMessage(mensaje)
				.setCancelable(false)
				.setPositiveButton(ctx.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finalizar && ctx instanceof Activity) {
							((Activity) ctx).finish();
						}
					}
				}).create().show();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Diagonal de la pantalla en pulgadas, con un decimal.
	 */
	public static double getDisplaySize(int width, int height, int dpi) {
		// A dpi of 0 or less returns 0 instead of dividing by zero. getDispositivo then reports 0
		// as "phone".
		if (dpi <= 0) {
			return 0;
		}
		// The values are cast to double before squaring. Example: 1080x1920 at 480 dpi gives
		// sqrt(4852800) = 2202.9, divided by 480 is 4.589, which rounds to 4.6.
		double pulgadas = Math.sqrt((double) width * width + (double) height * height) / dpi;
		return Math.round(pulgadas * 10) / 10.0;
	}

	/**
	 * "tablet" a partir de 7 pulgadas de diagonal, si no "phone".
	 */
	public static String getDispositivo(double pulgadas) {
		// Exactly 7.0 counts as a tablet.
		return (pulgadas >= 7) ? "tablet" : "phone";
	}

	/**
	 * Da a la lista la altura de todas sus filas, para que se vea entera dentro de un scroll.
	 */
	public static void setFullHeightListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}

		// The width is 0 before the list has been laid out, so the screen width serves as the
		// upper bound.
		int ancho = listView.getWidth();
		if (ancho <= 0) {
			ancho = listView.getResources().getDisplayMetrics().widthPixels;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.AT_MOST);
		// An unspecified height lets each row report its full natural height.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int alto = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// With no convertView, every row is built anew, so the cost grows with the number of
			// items.
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, heightSpec);
			alto += item.getMeasuredHeight();
		}
		// n rows have n-1 dividers. Example: 3 rows of 100 px with 2 px dividers give 304.
		if (adapter.getCount() > 1) {
			alto += listView.getDividerHeight() * (adapter.getCount() - 1);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, alto);
		} else {
			params.height = alto;
		}
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Diálogo con las direcciones candidatas; elegir una la convierte en la dirección actual
	 * (changeDir a true además la envía como dirección del usuario).
	 */
	public static AlertDialog createAlert(Context ctx, ArrayList<String> direcciones, boolean changeDir) {
		return new AddressSelectDialog(ctx, direcciones, changeDir);
	}

	/**
	 * Marca el tutorial del primer arranque como visto (preferencia "walkthrough_visto").
	 */
	public static void isNotFirstTime(Context ctx) {
		Datos.setPreferencia(ctx, PREF_WALKTHROUGH_VISTO, "true");
	}

	/* ------------------------------ DIRECCIONES ------------------------------ */

	/**
	 * Geocodifica una dirección escrita, o una posición "lat,lng" si isLatLng, con el servicio
	 * url_geocoding. Deja los resultados en NeveraRojaApplication.addresses (vacía si falla) y
	 * devuelve null si hay al menos uno, o el texto del error.
	 */
	public static String getAddressFromWebservice(Context ctx, String consulta, boolean isLatLng) {
		// The list is replaced up front, so any failure leaves it empty rather than holding the
		// previous search's results.
		NeveraRojaApplication.addresses = new ArrayList<Address>();

		JSONObject jObject;
		try {
			String url = NeveraRojaApplication.URL_ENV + ctx.getString(R.string.url_geocoding)
					+ (isLatLng ? "?latlng=" : "?address=") + URLEncoder.encode(consulta.trim(), "UTF-8");
			jObject = getJSONObject(url, false, null);
		} catch (Exception e) {
			jObject = null;
		}

		if (jObject == null) {
			return ctx.getString(R.string.error_generico_comunicacion);
		}

		String status = jObject.optString("status", "");
		// OK with no readable results is treated like ZERO_RESULTS. REQUEST_DENIED and
		// OVER_QUERY_LIMIT share one message. A missing or unknown status gives error_generico.
		if (status.equals("OK")) {
			JSONArray jResults = jObject.optJSONArray("results");
			if (jResults != null) {
				for (int i = 0; i < jResults.length(); i++) {
					JSONObject jResult = jResults.optJSONObject(i);
					if (jResult != null) {
						NeveraRojaApplication.addresses.add(leerDireccion(jResult));
					}
				}
			}
			if (NeveraRojaApplication.addresses.size() > 0) {
				return null;
			}
			return ctx.getString(R.string.invalid_address);
		} else if (status.equals("ZERO_RESULTS")) {
			return ctx.getString(R.string.invalid_address);
		} else if (status.equals("REQUEST_DENIED") || status.equals("OVER_QUERY_LIMIT")) {
			return ctx.getString(R.string.request_denied);
		}
		return ctx.getString(R.string.error_generico);
	}

	/**
	 * Convierte un resultado de geocodificación en Address. Líneas: 0 calle y número, 1 código
	 * postal y localidad, 2 país. Localidad, provincia y código postal nunca quedan null (los
	 * llamantes los codifican en URLs): si faltan se usa la provincia, la comunidad o "".
	 */
	private static Address leerDireccion(JSONObject jResult) {
		String ruta = "", numero = "", cp = "", localidad = "", provincia = "", comunidad = "", pais = "",
				codigoPais = "";

		JSONArray jComponentes = jResult.optJSONArray("address_components");
		if (jComponentes != null) {
			for (int i = 0; i < jComponentes.length(); i++) {
				JSONObject jComponente = jComponentes.optJSONObject(i);
				if (jComponente == null) {
					continue;
				}
				String nombre = jComponente.optString("long_name", "");
				JSONArray jTipos = jComponente.optJSONArray("types");
				if (jTipos == null) {
					continue;
				}
				// A component can carry several types. If several components share a type, the
				// last one wins.
				for (int j = 0; j < jTipos.length(); j++) {
					String tipo = jTipos.optString(j, "");
					if (tipo.equals("route")) {
						ruta = nombre;
					} else if (tipo.equals("street_number")) {
						numero = nombre;
					} else if (tipo.equals("postal_code")) {
						cp = nombre;
					} else if (tipo.equals("locality")) {
						localidad = nombre;
					} else if (tipo.equals("administrative_area_level_2")) {
						provincia = nombre;
					} else if (tipo.equals("administrative_area_level_1")) {
						comunidad = nombre;
					} else if (tipo.equals("country")) {
						pais = nombre;
						codigoPais = jComponente.optString("short_name", "");
					}
				}
			}
		}
		// The fallbacks chain together. Example: with only administrative_area_level_1 "Madrid",
		// both subAdminArea and locality become "Madrid".
		if (provincia.equals("")) {
			provincia = comunidad;
		}
		if (localidad.equals("")) {
			localidad = provincia;
		}

		Address address = new Address(new Locale("es"));
		address.setThoroughfare(ruta);
		address.setPostalCode(cp);
		address.setLocality(localidad);
		address.setSubAdminArea(provincia);
		address.setAdminArea(comunidad);
		address.setCountryName(pais);
		address.setCountryCode(codigoPais);
		// The number is stored twice. addressToLocation reads the copy in the extras under
		// "street_number".
		if (!numero.equals("")) {
			address.setSubThoroughfare(numero);
			Bundle extras = new Bundle();
			extras.putString("street_number", numero);
			address.setExtras(extras);
		}

		JSONObject jGeometria = jResult.optJSONObject("geometry");
		JSONObject jPosicion = (jGeometria != null) ? jGeometria.optJSONObject("location") : null;
		// Without geometry.location, lat/lng stay unset, hasLatitude() is false, and
		// addressToLocation skips them.
		if (jPosicion != null) {
			address.setLatitude(jPosicion.optDouble("lat", 0));
			address.setLongitude(jPosicion.optDouble("lng", 0));
		}

		ArrayList<String> lineas = new ArrayList<String>();
		if (!ruta.equals("")) {
			// Example lines: "Calle Mayor, 5", "28013 Madrid", "España".
			lineas.add(numero.equals("") ? ruta : ruta + ", " + numero);
			String cpLocalidad = (cp + " " + localidad).trim();
			if (!cpLocalidad.equals("")) {
				lineas.add(cpLocalidad);
			}
			if (!pais.equals("")) {
				lineas.add(pais);
			}
		} else {
			// Sin calle en los componentes: las partes de la dirección formateada.
			for (String parte : jResult.optString("formatted_address", "").split(",")) {
				if (!parte.trim().equals("")) {
					lineas.add(parte.trim());
				}
			}
		}
		for (int i = 0; i < lineas.size(); i++) {
			address.setAddressLine(i, lineas.get(i));
		}
		return address;
	}

	/**
	 * Las líneas de la dirección unidas con ", "; "" si no tiene ninguna.
	 */
	public static String getAddressAsString(Address address) {
		if (address == null) {
			return "";
		}
		StringBuilder texto = new StringBuilder();
		// getMaxAddressLineIndex is -1 when there are no lines, so the loop does not run. Blank
		// lines are skipped so separators never double.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String linea = address.getAddressLine(i);
			if (linea == null || linea.trim().equals("")) {
				continue;
			}
			if (texto.length() > 0) {
				texto.append(", ");
			}
			texto.append(linea.trim());
		}
		return texto.toString();
	}

	/**
	 * Texto de una dirección para mostrarla (el mismo formato que getAddressAsString).
	 */
	public static String addressToString(Address address) {
		return getAddressAsString(address);
	}

	/**
	 * La dirección actual (NeveraRojaApplication.myAddress) como texto; nunca null.
	 */
	public static String getMiUbicacionAsString() {
		return getAddressAsString(NeveraRojaApplication.myAddress);
	}

	/**
	 * La dirección actual como Localizacion para guardarla. Ningún texto queda null (BaseDatos
	 * los necesita); la población es la localidad y la provincia el subAdminArea, que es como
	 * cargarUltimaDireccion los vuelve a poner.
	 */
	public static Localizacion addressToLocation() {
		Address address = NeveraRojaApplication.myAddress;
		Localizacion localizacion = new Localizacion();
		localizacion.setDireccion(getMiUbicacionAsString());
		if (address == null) {
			localizacion.setCp("");
			localizacion.setCalle("");
			localizacion.setNumero("");
			localizacion.setPoblacion("");
			localizacion.setProvincia("");
			return localizacion;
		}

		if (address.hasLatitude()) {
			localizacion.setLatitud(address.getLatitude());
		}
		if (address.hasLongitude()) {
			localizacion.setLongitud(address.getLongitude());
		}
		localizacion.setCp(noNulo(address.getPostalCode()));
		localizacion.setCalle(noNulo(address.getAddressLine(0)));
		String numero = null;
		if (address.getExtras() != null) {
			numero = address.getExtras().getString("street_number");
		}
		localizacion.setNumero(noNulo(numero));
		localizacion.setPoblacion(noNulo(address.getLocality()));
		localizacion.setProvincia(noNulo(address.getSubAdminArea()));
		return localizacion;
	}

	private static String noNulo(String texto) {
		return (texto == null) ? "" : texto;
	}

	/**
	 * Crea la Address de una localización guardada: cada parte de su dirección separada por comas
	 * es una línea, la población es la localidad y la provincia el subAdminArea, y el número va en
	 * los extras como "street_number".
	 */
	public static Address cargarUltimaDireccion(Localizacion localizacion) {
		Address address = new Address(new Locale("es"));
		String direccion = localizacion.getDireccion();
		if (direccion != null) {
			String[] lineas = direccion.split(",");
			for (int i = 0; i < lineas.length; i++) {
				address.setAddressLine(i, lineas[i].trim());
			}
		}
		address.setPostalCode(localizacion.getCp());
		// The coordinates are always set, so hasLatitude() is true afterwards even when the stored
		// values are 0.
		address.setLatitude(localizacion.getLatitud());
		address.setLongitude(localizacion.getLongitud());
		address.setLocality(localizacion.getPoblacion());
		address.setSubAdminArea(localizacion.getProvincia());

		String numero = localizacion.getNumero();
		// A blank number adds no extras, and addressToLocation then stores numero as "".
		if (numero != null && !numero.trim().equals("")) {
			Bundle extras = new Bundle();
			extras.putString("street_number", numero);
			address.setExtras(extras);
		}
		return address;
	}
}
