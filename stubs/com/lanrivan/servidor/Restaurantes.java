/*
 * Part of the stand-in for the com.lanrivan web API server (see ServidorLanriVan): restaurants
 * (list by location, menu, reviews), adding products and menus to the session's basket, the
 * geocoding service the app calls (Google-geocoding-style answers from direcciones.json) and the
 * image path (always 404: the app shows its placeholder).
 */
package com.lanrivan.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Restaurantes {

	/** Seed restaurants: the list's fields plus lat, lng, radio_km (area served), carta, opiniones. */
	static final JsonArray SEMILLA = ServidorLanriVan.semilla("restaurantes.json").getAsJsonArray();
	static final JsonArray DIRECCIONES = ServidorLanriVan.semilla("direcciones.json").getAsJsonArray();
	/** How far from a seed address a "lat,lng" may be and still be geocoded to it. */
	private static final double RADIO_GEOCODING_KM = 1.0;

	private static final Pattern OPCION_ELEGIDA = Pattern.compile("\\[(opcion_propiedad|producto_seccion)_\\d+\\]");
	/** "Calle de Alcalá, 120": the street and its number. */
	private static final Pattern CALLE_NUMERO = Pattern.compile("^(.+), (\\d+\\w*)$");
	private static final Pattern OPCION_MARCADA = Pattern.compile("^(.*\\[(opcion|producto)_(\\d+)\\])\\[checkbox\\]$");

	static void registrar(ServidorLanriVan s) {
		s.registrar("listado_restaurantes", Restaurantes::listado);
		s.registrar("carta", p -> {
			JsonObject r = semilla(id(p.param("restaurante_id")));
			return r == null ? ServidorLanriVan.error(1, "Restaurante no encontrado") : ServidorLanriVan.ok(r.get("carta"));
		});
		s.registrar("lista_opiniones", Restaurantes::opiniones);
		s.registrar("add_producto", p -> anadir(p, "producto_categoria_restaurante", "producto"));
		s.registrar("add_menu", p -> anadir(p, "menu_categoria_restaurante", "menu"));
		// /img/<logo> has no handler: it answers 404 and the app keeps its placeholder image.
		s.registrar("/maps/api/geocode/json", Restaurantes::geocodificar);
	}

	/** A restaurant of the seed, in the form the restaurant list sends it; null if unknown. */
	static JsonObject restaurante(long id) {
		JsonObject r = semilla(id);
		if (r == null) {
			return null;
		}
		JsonObject o = r.deepCopy();
		o.remove("carta");
		o.remove("opiniones");
		JsonObject av = new JsonObject();
		av.addProperty("rating", media(r.getAsJsonArray("opiniones")));
		o.add("av", av);
		double minimo = Double.MAX_VALUE, maximo = 0;
		for (JsonObject prod : productos(r)) {
			double precio = prod.get("price").getAsDouble();
			minimo = Math.min(minimo, precio);
			maximo = Math.max(maximo, precio);
		}
		o.addProperty("minimo", String.format(Locale.ROOT, "%.2f", minimo == Double.MAX_VALUE ? 0 : minimo));
		o.addProperty("maximo", String.format(Locale.ROOT, "%.2f", maximo));
		return o;
	}

	/**
	 * ?lat&lng: the restaurants whose area holds the point, nearest first. The searched address
	 * (lat, lng and the texts calle, numero, cp, direccion, poblacion, provincia) becomes the
	 * session's delivery address; a street line that ends in its number gives the number.
	 */
	private static Object listado(ServidorLanriVan.Peticion p) {
		double lat, lng;
		try {
			lat = Double.parseDouble(p.param("lat"));
			lng = Double.parseDouble(p.param("lng"));
		} catch (NumberFormatException e) {
			return ServidorLanriVan.error(1, "Ubicación no válida");
		}
		JsonObject buscada = new JsonObject();
		for (String k : new String[] { "calle", "numero", "cp", "direccion", "poblacion", "provincia" }) {
			buscada.addProperty(k, p.param(k));
		}
		Matcher calleNumero = CALLE_NUMERO.matcher(p.param("calle"));
		if (p.param("numero").isEmpty() && calleNumero.matches()) {
			buscada.addProperty("calle", calleNumero.group(1));
			buscada.addProperty("numero", calleNumero.group(2));
		}
		buscada.addProperty("lat", lat);
		buscada.addProperty("lng", lng);
		p.sesion.cesta.direccion = buscada;
		List<JsonObject> cerca = new ArrayList<>();
		for (JsonElement e : SEMILLA) {
			JsonObject r = e.getAsJsonObject();
			double d = distanciaKm(lat, lng, r.get("lat").getAsDouble(), r.get("lng").getAsDouble());
			if (d <= r.get("radio_km").getAsDouble()) {
				JsonObject o = restaurante(r.get("restaurante_id").getAsLong());
				o.addProperty("distance", String.format(Locale.ROOT, "%.2f", d));
				cerca.add(o);
			}
		}
		cerca.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
		JsonArray lista = new JsonArray();
		cerca.forEach(lista::add);
		JsonObject result = new JsonObject();
		result.add("restaurantes", lista);
		return ServidorLanriVan.ok(result);
	}

	/** ?restaurante_id: {v: average rating, opiniones: [{v,f,o,u,r,c,p}]}. */
	private static Object opiniones(ServidorLanriVan.Peticion p) {
		JsonObject r = semilla(id(p.param("restaurante_id")));
		if (r == null) {
			return ServidorLanriVan.error(1, "Restaurante no encontrado");
		}
		JsonObject result = new JsonObject();
		result.addProperty("v", media(r.getAsJsonArray("opiniones")));
		result.add("opiniones", r.get("opiniones").deepCopy());
		return ServidorLanriVan.ok(result);
	}

	/**
	 * add_producto / add_menu: form <campo>[id] = product or menu id; chosen options either as
	 * <campo>[opcion_propiedad_<section>] / <campo>[producto_seccion_<component>] = component id
	 * (one choice), or <campo>[opcion_<c>|producto_<c>][checkbox] = c with [cantidad] = n. Adds a
	 * line (or one more unit of an identical one) to the session's basket, which starts anew when
	 * it held another restaurant's products, and answers the basket.
	 */
	private static Object anadir(ServidorLanriVan.Peticion p, String campo, String tipo) {
		String id = p.form.get(campo + "[id]");
		JsonObject restaurante = null, producto = null;
		for (JsonElement e : SEMILLA) {
			for (JsonObject prod : productos(e.getAsJsonObject())) {
				if (prod.get("id").getAsString().equals(id) && prod.get("type").getAsString().equals(tipo)) {
					restaurante = e.getAsJsonObject();
					producto = prod;
				}
			}
		}
		if (producto == null) {
			return ServidorLanriVan.error(2, "Producto no disponible");
		}
		List<JsonObject> elegidas = new ArrayList<>();
		List<Integer> cantidades = new ArrayList<>();
		for (Map.Entry<String, String> f : new TreeMap<>(p.form).entrySet()) {
			int cantidad = 0;
			Matcher marcada = OPCION_MARCADA.matcher(f.getKey());
			if (f.getKey().startsWith(campo) && OPCION_ELEGIDA.matcher(f.getKey()).find()) {
				cantidad = 1;
			} else if (f.getKey().startsWith(campo) && marcada.matches()) {
				try {
					cantidad = Integer.parseInt(p.form.getOrDefault(marcada.group(1) + "[cantidad]", "1"));
				} catch (NumberFormatException ex) {
					cantidad = 0;
				}
			}
			if (cantidad > 0) {
				JsonObject componente = componente(producto, f.getValue());
				if (componente == null) {
					return ServidorLanriVan.error(2, "Opción no disponible");
				}
				elegidas.add(componente);
				cantidades.add(cantidad);
			}
		}

		ServidorLanriVan.Linea linea = new ServidorLanriVan.Linea();
		linea.id = id;
		StringBuilder nombre = new StringBuilder(producto.get("desc").getAsString());
		for (int i = 0; i < elegidas.size(); i++) {
			String n = elegidas.get(i).has("name") ? elegidas.get(i).get("name").getAsString() : elegidas.get(i).get("desc").getAsString();
			nombre.append(i == 0 ? " (" : ", ").append(cantidades.get(i) > 1 ? cantidades.get(i) + "x " : "").append(n);
			linea.opciones.add(elegidas.get(i).get("price").getAsDouble() * cantidades.get(i));
		}
		linea.nombre = elegidas.isEmpty() ? nombre.toString() : nombre.append(")").toString();
		linea.precio = producto.get("price").getAsDouble();
		linea.cantidad = 1;

		ServidorLanriVan.Cesta cesta = p.sesion.cesta;
		synchronized (cesta) {
			long restauranteId = restaurante.get("restaurante_id").getAsLong();
			if (cesta.restauranteId != restauranteId) {
				cesta.lineas.clear();
				cesta.cupon = null;
				cesta.promo = null;
				cesta.restauranteId = restauranteId;
			}
			ServidorLanriVan.Linea igual = null;
			for (ServidorLanriVan.Linea l : cesta.lineas) {
				if (l.id.equals(linea.id) && l.nombre.equals(linea.nombre) && l.opciones.equals(linea.opciones)) {
					igual = l;
				}
			}
			if (igual != null) {
				igual.cantidad++;
			} else {
				cesta.lineas.add(linea);
			}
		}
		return ServidorLanriVan.ok(Pedidos.cestaJson(p.sesion));
	}

	/**
	 * ?address=text: the seed addresses that hold every word of the text; ?latlng=lat,lng: the
	 * nearest seed address within RADIO_GEOCODING_KM. Google-geocoding-style JSON.
	 */
	private static Object geocodificar(ServidorLanriVan.Peticion p) {
		JsonArray results = new JsonArray();
		if (!p.param("latlng").isEmpty()) {
			String[] partes = p.param("latlng").split(",");
			try {
				double lat = Double.parseDouble(partes[0].trim()), lng = Double.parseDouble(partes[1].trim());
				JsonObject mejor = null;
				double dMejor = RADIO_GEOCODING_KM;
				for (JsonElement e : DIRECCIONES) {
					JsonObject d = e.getAsJsonObject();
					double km = distanciaKm(lat, lng, d.get("lat").getAsDouble(), d.get("lng").getAsDouble());
					if (km <= dMejor) {
						mejor = d;
						dMejor = km;
					}
				}
				if (mejor != null) {
					results.add(resultado(mejor));
				}
			} catch (RuntimeException e) {
				return estado("INVALID_REQUEST", results);
			}
		} else if (!p.param("address").trim().isEmpty()) {
			List<String> buscadas = palabras(p.param("address"));
			for (JsonElement e : DIRECCIONES) {
				JsonObject d = e.getAsJsonObject();
				if (palabras(texto(d)).containsAll(buscadas)) {
					results.add(resultado(d));
				}
			}
		} else {
			return estado("INVALID_REQUEST", results);
		}
		return estado(results.size() > 0 ? "OK" : "ZERO_RESULTS", results);
	}

	private static JsonObject estado(String status, JsonArray results) {
		JsonObject o = new JsonObject();
		o.add("results", results);
		o.addProperty("status", status);
		return o;
	}

	private static String texto(JsonObject d) {
		return d.get("calle").getAsString() + ", " + d.get("numero").getAsString() + ", " + d.get("cp").getAsString() + " "
				+ d.get("localidad").getAsString() + ", España";
	}

	private static JsonObject resultado(JsonObject d) {
		JsonArray componentes = new JsonArray();
		componentes.add(parte(d.get("numero").getAsString(), "street_number"));
		componentes.add(parte(d.get("calle").getAsString(), "route"));
		componentes.add(parte(d.get("localidad").getAsString(), "locality"));
		componentes.add(parte(d.get("provincia").getAsString(), "administrative_area_level_2"));
		componentes.add(parte(d.get("comunidad").getAsString(), "administrative_area_level_1"));
		JsonObject pais = parte("España", "country");
		pais.addProperty("short_name", "ES");
		componentes.add(pais);
		componentes.add(parte(d.get("cp").getAsString(), "postal_code"));
		JsonObject location = new JsonObject();
		location.add("lat", d.get("lat"));
		location.add("lng", d.get("lng"));
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		JsonObject r = new JsonObject();
		r.add("address_components", componentes);
		r.addProperty("formatted_address", texto(d));
		r.add("geometry", geometry);
		return r;
	}

	private static JsonObject parte(String nombre, String tipo) {
		JsonObject c = new JsonObject();
		c.addProperty("long_name", nombre);
		c.addProperty("short_name", nombre);
		JsonArray types = new JsonArray();
		types.add(tipo);
		c.add("types", types);
		return c;
	}

	/** Lower-case words without accents or punctuation. */
	private static List<String> palabras(String texto) {
		String plano = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
		List<String> lista = new ArrayList<>(Arrays.asList(plano.split("[^a-z0-9]+")));
		lista.removeIf(String::isEmpty);
		return lista;
	}

	private static JsonObject semilla(long id) {
		for (JsonElement e : SEMILLA) {
			if (e.getAsJsonObject().get("restaurante_id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static long id(String texto) {
		try {
			return Long.parseLong(texto.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Every product and menu of a restaurant's carta. */
	private static List<JsonObject> productos(JsonObject restaurante) {
		List<JsonObject> lista = new ArrayList<>();
		for (JsonElement c : restaurante.getAsJsonObject("carta").getAsJsonArray("categories")) {
			for (JsonElement prod : c.getAsJsonObject().getAsJsonArray("prods")) {
				lista.add(prod.getAsJsonObject());
			}
		}
		return lista;
	}

	/** A component of one of the product's sections, by id; null if it has none such. */
	private static JsonObject componente(JsonObject producto, String id) {
		for (JsonElement s : producto.getAsJsonArray("sections")) {
			for (JsonElement c : s.getAsJsonObject().getAsJsonArray("prods")) {
				if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** Average of the reviews' ratings, one decimal; 0 without reviews. */
	private static double media(JsonArray opiniones) {
		double suma = 0;
		for (JsonElement o : opiniones) {
			suma += o.getAsJsonObject().get("v").getAsDouble();
		}
		return opiniones.size() == 0 ? 0 : Math.round(suma / opiniones.size() * 10) / 10.0;
	}

	/** Great-circle distance in km. */
	static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
