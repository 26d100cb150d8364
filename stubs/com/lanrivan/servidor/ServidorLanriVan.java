/*
 * Stand-in for the com.lanrivan web API server (the app's own back end, which can't be had).
 * A small HTTP server (com.sun.net.httpserver) on 127.0.0.1: every API path is /api/<name>,
 * the session is a cookie, all state (accounts, baskets, orders) lives in memory and starts
 * from the seed files beside this class. The endpoints are in Cuentas, Restaurantes and Pedidos.
 */
package com.lanrivan.servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServidorLanriVan {
	/** The port the app's strings (entorno_pro, url_pro) point at. */
	public static final int PUERTO = 8089;
	static final String COOKIE = "LNRSESSID";

	/** One API call: answers the JSON body, or null for 404. */
	public interface Endpoint {
		Object atender(Peticion p) throws Exception;
	}

	/** What a handler sees of a request. */
	public static class Peticion {
		public final String metodo;
		public final String ruta;
		public final Map<String, String> query;
		public final Map<String, String> form;
		public final Sesion sesion;
		public final ServidorLanriVan servidor;

		Peticion(String metodo, String ruta, Map<String, String> query, Map<String, String> form, Sesion sesion, ServidorLanriVan servidor) {
			this.metodo = metodo;
			this.ruta = ruta;
			this.query = query;
			this.form = form;
			this.sesion = sesion;
			this.servidor = servidor;
		}

		/** A query or form parameter; "" when missing. */
		public String param(String nombre) {
			String v = form.containsKey(nombre) ? form.get(nombre) : query.get(nombre);
			return v == null ? "" : v;
		}
	}

	/** A client's session: the logged-in account (or null) and its server-side basket. */
	public static class Sesion {
		public final String id;
		public Cuenta cuenta;
		public final Cesta cesta = new Cesta();
		/** Its login timed out: the basket (obtener_cesta) answers 101 until a new login. */
		public boolean caducada;

		Sesion(String id) {
			this.id = id;
		}
	}

	/** A customer account. */
	public static class Cuenta {
		public String user;
		public String email;
		public String password;
		public String nombre = "";
		public String apellido = "";
		public String telefono = "";
		public String otroTelefono = "";
		public String cp = "";
		public JsonObject direccion = new JsonObject();
		public double neveuros;
		public final List<JsonObject> pedidos = new CopyOnWriteArrayList<>();
	}

	/** The server-side basket of a session; Pedidos.cestaJson computes what the app sees of it. */
	public static class Cesta {
		public long restauranteId;
		public final List<Linea> lineas = new CopyOnWriteArrayList<>();
		/** The applied coupon code, or null. */
		public String cupon;
		/** The applied restaurant promotion (as in the restaurant's "promo" list), or null. */
		public JsonObject promo;
		/** The delivery address: the last one searched (restaurant list) or checked (url_posicionar); null before. */
		public JsonObject direccion;
	}

	/** A basket line: a product or menu, its unit price and the unit prices of its chosen options. */
	public static class Linea {
		public String id;
		public String nombre;
		public double precio;
		public int cantidad;
		public final List<Double> opciones = new CopyOnWriteArrayList<>();
	}

	final Map<String, Endpoint> endpoints = new HashMap<>();
	final Map<String, Sesion> sesiones = new ConcurrentHashMap<>();
	public final List<Cuenta> cuentas = new CopyOnWriteArrayList<>();
	/** Card and PayPal payment pages answer unpaid unless a test sets this. */
	public volatile boolean pagosAceptados;
	private HttpServer http;

	public ServidorLanriVan() {
		Cuentas.registrar(this);
		Restaurantes.registrar(this);
		Pedidos.registrar(this);
	}

	/** Registers the handler of /api/<nombre> (or of a whole path when it starts with "/"). */
	public void registrar(String nombre, Endpoint endpoint) {
		endpoints.put(nombre.startsWith("/") ? nombre : "/api/" + nombre, endpoint);
	}

	public ServidorLanriVan arrancar(int puerto) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/", this::atender);
		http.start();
		return this;
	}

	public void parar() {
		if (http != null) {
			http.stop(0);
		}
	}

	public Cuenta cuenta(String userOEmail) {
		for (Cuenta c : cuentas) {
			if (c.user.equalsIgnoreCase(userOEmail) || c.email.equalsIgnoreCase(userOEmail)) {
				return c;
			}
		}
		return null;
	}

	/** A seed file beside this class, parsed. */
	public static JsonElement semilla(String nombre) {
		try (InputStream in = ServidorLanriVan.class.getResourceAsStream(nombre)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(nombre, e);
		}
	}

	/** {"status":0,"result":result} */
	public static JsonObject ok(JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		if (result != null) {
			o.add("result", result);
		}
		return o;
	}

	/** {"status":status,"error":mensaje,"error_msg":mensaje} */
	public static JsonObject error(int status, String mensaje) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("error", mensaje);
		o.addProperty("error_msg", mensaje);
		return o;
	}

	private void atender(HttpExchange ex) throws IOException {
		try {
			Sesion sesion = sesion(ex);
			String ruta = ex.getRequestURI().getPath();
			Endpoint endpoint = endpoints.get(ruta);
			Object respuesta = null;
			if (endpoint != null) {
				String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				respuesta = endpoint.atender(new Peticion(ex.getRequestMethod(), ruta, parametros(ex.getRequestURI().getRawQuery()), parametros(cuerpo), sesion, this));
			}
			if (respuesta == null) {
				responder(ex, 404, "text/plain", "not found");
			} else if (respuesta instanceof JsonElement) {
				responder(ex, 200, "application/json; charset=utf-8", respuesta.toString());
			} else {
				responder(ex, 200, "text/html; charset=utf-8", respuesta.toString());
			}
		} catch (Exception e) {
			responder(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private Sesion sesion(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE) && sesiones.containsKey(kv[1])) {
					return sesiones.get(kv[1]);
				}
			}
		}
		Sesion s = new Sesion(UUID.randomUUID().toString());
		sesiones.put(s.id, s);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.id + "; Path=/");
		return s;
	}

	/** Ends the sessions' logins on the server side (what a session timeout does); baskets stay. */
	public void caducarSesiones() {
		for (Sesion s : sesiones.values()) {
			s.caducada = s.cuenta != null;
			s.cuenta = null;
		}
	}

	static Map<String, String> parametros(String codificado) {
		Map<String, String> m = new HashMap<>();
		if (codificado == null || codificado.isEmpty()) {
			return m;
		}
		for (String par : codificado.split("&")) {
			String[] kv = par.split("=", 2);
			m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return m;
	}

	private static void responder(HttpExchange ex, int codigo, String tipo, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
