/*
 * Part of the stand-in for the com.lanrivan web API server (see ServidorLanriVan): accounts (login,
 * registration, password, personal data, delivery address, Nev€uros), the FAQ and the survey page.
 * The accounts start from cuentas.json, the FAQ from faq.json.
 */
package com.lanrivan.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

class Cuentas {

	/** What one Nev€uro is worth in euros (cuentas.json "euros_por_neveuro"). */
	static double eurosPorNeveuro;

	static void registrar(ServidorLanriVan s) {
		JsonObject semilla = ServidorLanriVan.semilla("cuentas.json").getAsJsonObject();
		eurosPorNeveuro = semilla.get("euros_por_neveuro").getAsDouble();
		for (JsonElement e : semilla.getAsJsonArray("cuentas")) {
			s.cuentas.add(cuenta(e.getAsJsonObject()));
		}
		JsonArray faq = ServidorLanriVan.semilla("faq.json").getAsJsonArray();

		s.registrar("login", p -> {
			ServidorLanriVan.Cuenta c = p.servidor.cuenta(p.param("user"));
			if (c == null || !c.password.equals(p.param("password"))) {
				return ServidorLanriVan.error(1, "Usuario o contraseña incorrectos");
			}
			p.sesion.cuenta = c;
			JsonObject o = ServidorLanriVan.ok(null);
			o.addProperty("id", String.valueOf(id(p.servidor, c)));
			return o;
		});

		s.registrar("obtener_datos_usuario", p -> {
			ServidorLanriVan.Cuenta c = p.sesion.cuenta;
			if (c == null) {
				return caducada();
			}
			JsonObject r = new JsonObject();
			r.addProperty("user", c.user);
			r.addProperty("nombre", c.nombre);
			r.addProperty("apellido", c.apellido);
			r.addProperty("telefono", c.telefono);
			r.addProperty("otro_telefono", c.otroTelefono);
			return ServidorLanriVan.ok(r);
		});

		s.registrar("registro", p -> {
			String user = p.param("user").trim(), email = p.param("email").trim(), password = p.param("password");
			if (user.isEmpty() || password.isEmpty() || !email.contains("@") || p.param("cp").trim().length() != 5) {
				return ServidorLanriVan.error(1, "Faltan datos del registro");
			}
			if (p.servidor.cuenta(user) != null || p.servidor.cuenta(email) != null) {
				return ServidorLanriVan.error(1, "Ya existe una cuenta con ese usuario o correo");
			}
			ServidorLanriVan.Cuenta c = new ServidorLanriVan.Cuenta();
			c.user = user;
			c.email = email;
			c.password = password;
			c.cp = p.param("cp").trim();
			p.servidor.cuentas.add(c);
			return ServidorLanriVan.ok(null);
		});

		s.registrar("olvido_pass", p -> {
			if (p.param("email").isEmpty() || p.servidor.cuenta(p.param("email")) == null) {
				return ServidorLanriVan.error(1, "No hay ninguna cuenta con ese correo");
			}
			return ServidorLanriVan.ok(null);
		});

		s.registrar("cambio_pass", p -> {
			ServidorLanriVan.Cuenta c = p.sesion.cuenta;
			if (c == null) {
				return caducada();
			}
			if (!c.password.equals(p.param("old_password"))) {
				return ServidorLanriVan.error(102, "La contraseña actual no es correcta");
			}
			if (p.param("new_password").isEmpty()) {
				return ServidorLanriVan.error(1, "La contraseña nueva está vacía");
			}
			c.password = p.param("new_password");
			return ServidorLanriVan.ok(null);
		});

		s.registrar("enviar_datos_usuario", p -> {
			ServidorLanriVan.Cuenta c = p.sesion.cuenta;
			if (c == null) {
				return caducada();
			}
			String user = p.param("user").trim();
			ServidorLanriVan.Cuenta otra = user.isEmpty() ? null : p.servidor.cuenta(user);
			if (otra != null && otra != c) {
				return ServidorLanriVan.error(1, "Ese alias ya lo usa otra cuenta");
			}
			if (!user.isEmpty()) {
				c.user = user;
			}
			c.nombre = p.param("nombre");
			c.apellido = p.param("apellido");
			c.telefono = p.param("telefono");
			c.otroTelefono = p.param("otro_telefono");
			return ServidorLanriVan.ok(null);
		});

		s.registrar("cambio_direccion", p -> {
			ServidorLanriVan.Cuenta c = p.sesion.cuenta;
			if (c == null) {
				return caducada();
			}
			JsonObject r = new JsonObject();
			for (String campo : new String[] { "calle", "numero", "cp", "complemento", "poblacion", "provincia" }) {
				r.add(campo, c.direccion.has(campo) ? c.direccion.get(campo) : new JsonPrimitive(""));
			}
			return ServidorLanriVan.ok(r);
		});

		s.registrar("actualizar_direccion", p -> {
			ServidorLanriVan.Cuenta c = p.sesion.cuenta;
			if (c == null) {
				return caducada();
			}
			if (p.param("calle").trim().isEmpty() || p.param("lat").isEmpty() || p.param("lng").isEmpty()) {
				return ServidorLanriVan.error(1, "La dirección no está completa");
			}
			JsonObject d = new JsonObject();
			for (String campo : new String[] { "calle", "numero", "cp", "complemento", "poblacion", "provincia", "direccion" }) {
				d.addProperty(campo, p.param(campo));
			}
			d.addProperty("lat", Double.parseDouble(p.param("lat")));
			d.addProperty("lng", Double.parseDouble(p.param("lng")));
			c.direccion = d;
			return ServidorLanriVan.ok(null);
		});

		s.registrar("obtener_neveuros", p -> {
			ServidorLanriVan.Cuenta c = p.sesion.cuenta;
			if (c == null) {
				return caducada();
			}
			JsonObject r = new JsonObject();
			r.addProperty("neveuros", String.format(Locale.US, "%.0f", c.neveuros));
			r.addProperty("cambio", String.format(Locale.US, "%.2f", c.neveuros * eurosPorNeveuro));
			return ServidorLanriVan.ok(r);
		});

		s.registrar("faq", p -> ServidorLanriVan.ok(faq));

		s.registrar("encuesta", p -> ServidorLanriVan.ok(new JsonPrimitive("http://127.0.0.1:" + ServidorLanriVan.PUERTO + "/encuesta")));

		// The survey page itself: a question, and once answered (POST) the thanks that
		// NeveraRojaTabActivity looks for in the page.
		s.registrar("/encuesta", p -> {
			if (p.metodo.equals("POST") && !p.param("respuesta").isEmpty()) {
				return "<html><body><div id=\"thanks\" style=\"\">¡Gracias por tu opinión!</div></body></html>";
			}
			return "<html><body><form method=\"post\" action=\"/encuesta\">"
					+ "<p>¿Te gusta nuestra aplicación?</p>"
					+ "<label><input type=\"radio\" name=\"respuesta\" value=\"si\">Sí</label>"
					+ "<label><input type=\"radio\" name=\"respuesta\" value=\"no\">No</label>"
					+ "<button type=\"submit\">Enviar</button></form></body></html>";
		});
	}

	/** The account's id: its place in the server's list, from 1. */
	static int id(ServidorLanriVan s, ServidorLanriVan.Cuenta c) {
		return s.cuentas.indexOf(c) + 1;
	}

	/** Answer of a call that needs a login on a session that has none (expired or never logged in). */
	private static JsonObject caducada() {
		return ServidorLanriVan.error(101, "La sesión ha caducado");
	}

	private static ServidorLanriVan.Cuenta cuenta(JsonObject o) {
		ServidorLanriVan.Cuenta c = new ServidorLanriVan.Cuenta();
		c.user = o.get("user").getAsString();
		c.email = o.get("email").getAsString();
		c.password = o.get("password").getAsString();
		c.nombre = o.get("nombre").getAsString();
		c.apellido = o.get("apellido").getAsString();
		c.telefono = o.get("telefono").getAsString();
		c.otroTelefono = o.get("otro_telefono").getAsString();
		c.cp = o.get("cp").getAsString();
		c.direccion = o.getAsJsonObject("direccion");
		c.neveuros = o.get("neveuros").getAsDouble();
		return c;
	}
}
