/*
 * Part of the stand-in for the com.lanrivan web API server (see ServidorLanriVan): the basket
 * (totals, coupons, promotions, delivery address), orders (confirm, repeat, cancel, history) and
 * the online payment pages, which answer unpaid unless a test sets servidor.pagosAceptados.
 * Seed: cupones.json (coupon codes), pedidos.json (past orders of the seed accounts, by user).
 */
package com.lanrivan.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrivan.servidor.ServidorLanriVan.Cesta;
import com.lanrivan.servidor.ServidorLanriVan.Cuenta;
import com.lanrivan.servidor.ServidorLanriVan.Linea;
import com.lanrivan.servidor.ServidorLanriVan.Peticion;
import com.lanrivan.servidor.ServidorLanriVan.Sesion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Pedidos {

	/** Order states as obtener_pedidos sends them ("s"; 3 is confirmed by the restaurant). */
	static final int PENDIENTE = 2, PENDIENTE_CANCELACION = 4, CANCELADO = 5;
	/** The payment pages and where they send the browser back to. */
	static final String PAGO_TARJETA = "/pago/tarjeta", PAGO_PAYPAL = "/pago/paypal", PAGO_OK = "/pago/ok", PAGO_KO = "/pago/ko";
	/** Payment method (forma_pago 1 cash, 2 tickets, 3 card, 4 Neveuros, 5 PayPal) → the restaurant's "mpa" codes that allow it. */
	private static final String[][] MPA = { {}, { "1" }, { "3", "4", "5" }, { "2", "6", "7" }, { "9" }, { "8" } };

	/** How long after placing it a pending order can still be cancelled. */
	static final long CANCELABLE_MS = 15 * 60 * 1000;

	private static JsonArray cupones;

	static void registrar(ServidorLanriVan s) {
		cupones = ServidorLanriVan.semilla("cupones.json").getAsJsonArray();
		JsonObject semilla = ServidorLanriVan.semilla("pedidos.json").getAsJsonObject();
		for (Cuenta c : s.cuentas) {
			if (semilla.has(c.user) && c.pedidos.isEmpty()) {
				for (JsonElement e : semilla.getAsJsonArray(c.user)) {
					c.pedidos.add(e.getAsJsonObject().deepCopy());
				}
			}
		}

		s.registrar("obtener_cesta", p -> p.sesion.caducada && p.sesion.cuenta == null ? sesionCaducada() : ServidorLanriVan.ok(cestaJson(p.sesion)));
		s.registrar("vaciar_cesta", p -> {
			vaciar(p.sesion.cesta);
			return ServidorLanriVan.ok(cestaJson(p.sesion));
		});
		s.registrar("limpiar_cupon", p -> {
			p.sesion.cesta.cupon = null;
			p.sesion.cesta.promo = null;
			return ServidorLanriVan.ok(cestaJson(p.sesion));
		});
		s.registrar("aplicar_cupon", Pedidos::aplicarCupon);
		s.registrar("aplicar_promo", Pedidos::aplicarPromo);
		s.registrar("posicionar", Pedidos::posicionar);
		s.registrar("confirmar_tramitar_pedido", Pedidos::confirmar);
		s.registrar(PAGO_TARJETA, Pedidos::pagina);
		s.registrar(PAGO_PAYPAL, Pedidos::pagina);
		s.registrar(PAGO_OK, p -> "<html><body><p>Pago realizado.</p></body></html>");
		s.registrar(PAGO_KO, p -> "<html><body><p>El pago no se ha realizado.</p></body></html>");
		s.registrar("repetir_ultimo_pedido", p -> repetir(p, true));
		s.registrar("repetir_pedido", p -> repetir(p, false));
		s.registrar("cancelar_pedido", Pedidos::cancelar);
		s.registrar("obtener_pedidos", Pedidos::obtenerPedidos);
	}

	/** The session's basket as the app reads it (Util.obtenerCestaCompras), totals computed. */
	static JsonObject cestaJson(Sesion s) {
		Cesta c = s.cesta;
		JsonObject r = c.lineas.isEmpty() ? null : Restaurantes.restaurante(c.restauranteId);
		JsonObject o = new JsonObject();
		o.addProperty("restaurante_id", c.restauranteId);
		o.addProperty("restaurante_nombre", r == null ? "" : texto(r, "ensenia"));

		JsonArray productos = new JsonArray();
		double subtotal = 0;
		for (Linea l : c.lineas) {
			JsonObject p = new JsonObject();
			p.addProperty("id", l.id);
			p.addProperty("nombre", l.nombre);
			p.addProperty("price", redondear(l.precio * l.cantidad));
			p.addProperty("cantidad", l.cantidad);
			JsonArray opciones = new JsonArray();
			for (double precio : l.opciones) {
				JsonObject op = new JsonObject();
				op.addProperty("precio", redondear(precio * l.cantidad));
				opciones.add(op);
				subtotal += precio * l.cantidad;
			}
			p.add("opciones", opciones);
			productos.add(p);
			subtotal += l.precio * l.cantidad;
		}
		o.add("productos", productos);

		JsonObject servicio = servicio(r);
		double envio = servicio == null ? 0 : numero(servicio, "precio");
		double descuento = Math.min(subtotal, descuento(c, subtotal));
		double total = redondear(subtotal + envio - descuento);
		o.addProperty("total", total);
		o.addProperty("gastos_envio", redondear(envio));
		o.addProperty("discount", redondear(descuento));

		int status = 0;
		if (r != null && (r.has("open") && r.get("open").getAsInt() != 1)) {
			status = 2;
		} else if (servicio != null && subtotal < numero(servicio, "pedido_minimo")) {
			status = 1;
		} else if (r != null && c.direccion != null) {
			status = estadoDireccion(r, c.direccion);
		}
		o.addProperty("status", status);

		// The saved payment method of the account: the one of its last order, with its reference.
		JsonObject ultimo = null;
		if (s.cuenta != null) {
			for (JsonObject pedido : s.cuenta.pedidos) {
				if (ultimo == null || pedido.get("id").getAsLong() > ultimo.get("id").getAsLong()) {
					ultimo = pedido;
				}
			}
		}
		int metodo = ultimo == null ? 0 : Integer.parseInt(texto(ultimo, "pg"));
		o.addProperty("metodo_pago", metodo);
		o.addProperty("reference_transaction", ultimo != null && (metodo == 3 || metodo == 5) && ultimo.has("ref")
				&& ultimo.get("ref").getAsInt() == 1 && pagado(ultimo) ? 1 : 0);

		JsonObject dir = c.direccion != null ? c.direccion : (s.cuenta != null ? s.cuenta.direccion : new JsonObject());
		JsonObject direccion = new JsonObject();
		for (String k : new String[] { "calle", "numero", "complemento", "cp", "poblacion", "provincia" }) {
			direccion.addProperty(k, texto(dir, k));
		}
		direccion.addProperty("telefono", dir.has("telefono") ? texto(dir, "telefono") : (s.cuenta != null ? s.cuenta.telefono : ""));
		direccion.addProperty("lat", numero(dir, "lat"));
		direccion.addProperty("lng", numero(dir, "lng"));
		o.add("direccion", direccion);
		o.addProperty("direccion_entrega", dir.has("direccion") ? texto(dir, "direccion")
				: String.join(", ", texto(dir, "calle"), texto(dir, "numero"), texto(dir, "cp"), texto(dir, "poblacion")));
		return o;
	}

	/** The coupon's or the promotion's discount on the lines' subtotal. */
	private static double descuento(Cesta c, double subtotal) {
		if (c.cupon != null) {
			JsonObject cupon = cupon(c.cupon);
			if (cupon != null && subtotal >= numero(cupon, "minimo")) {
				return texto(cupon, "tipo").equals("porcentaje") ? subtotal * numero(cupon, "valor") / 100 : numero(cupon, "valor");
			}
		} else if (c.promo != null) {
			// A promotion's valor_aplicable is its percentage off the lines.
			return subtotal * numero(c.promo, "valor_aplicable") / 100;
		}
		return 0;
	}

	/** 3 when the address has no position, 4 when it is outside the area the restaurant serves. */
	private static int estadoDireccion(JsonObject r, JsonObject d) {
		double lat = numero(d, "lat"), lng = numero(d, "lng");
		if (lat == 0 && lng == 0) {
			return 3;
		}
		if (r.has("radio_km") && Restaurantes.distanciaKm(lat, lng, numero(r, "lat"), numero(r, "lng")) > numero(r, "radio_km")) {
			return 4;
		}
		return 0;
	}

	/** The restaurant's delivery terms ("rep"."dv"), or its pick-up terms when it only does pick-up. */
	private static JsonObject servicio(JsonObject r) {
		if (r == null || !r.has("rep")) {
			return null;
		}
		JsonObject rep = r.getAsJsonObject("rep");
		return rep.has("dv") ? rep.getAsJsonObject("dv") : (rep.has("tk") ? rep.getAsJsonObject("tk") : null);
	}

	private static JsonObject cupon(String codigo) {
		for (JsonElement e : cupones) {
			if (texto(e.getAsJsonObject(), "codigo").equalsIgnoreCase(codigo)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static Object aplicarCupon(Peticion p) {
		Cesta c = p.sesion.cesta;
		JsonObject cupon = cupon(p.param("cupon").trim());
		if (cupon == null) {
			return ServidorLanriVan.error(120, "El cupón no es válido");
		}
		c.cupon = texto(cupon, "codigo");
		c.promo = null;
		JsonObject cesta = cestaJson(p.sesion);
		if (cesta.get("discount").getAsDouble() <= 0) {
			c.cupon = null;
			return ServidorLanriVan.error(121, "El pedido no llega al mínimo del cupón (" + numero(cupon, "minimo") + " €)");
		}
		return ServidorLanriVan.ok(cesta);
	}

	private static Object aplicarPromo(Peticion p) {
		Cesta c = p.sesion.cesta;
		JsonObject r = Restaurantes.restaurante(c.restauranteId);
		if (r != null && r.has("promo") && !c.lineas.isEmpty()) {
			for (JsonElement e : r.getAsJsonArray("promo")) {
				JsonObject promo = e.getAsJsonObject();
				if (texto(promo, "valor_aplicable").equals(p.param("valor")) && !texto(promo, "apl").equals("0")) {
					c.promo = promo;
					c.cupon = null;
					return ServidorLanriVan.ok(cestaJson(p.sesion));
				}
			}
		}
		return ServidorLanriVan.error(122, "La promoción no se puede aplicar");
	}

	/** Checks and keeps the delivery address and contact of the order; answers the basket. */
	private static Object posicionar(Peticion p) {
		if (p.sesion.cuenta == null) {
			return sesionCaducada();
		}
		JsonObject d = new JsonObject();
		for (String k : new String[] { "calle", "numero", "complemento", "cp", "poblacion", "provincia", "telefono", "nombre", "apellidos", "direccion" }) {
			d.addProperty(k, p.param(k));
		}
		d.addProperty("lat", numero(p.param("lat")));
		d.addProperty("lng", numero(p.param("lng")));
		p.sesion.cesta.direccion = d;
		return ServidorLanriVan.ok(cestaJson(p.sesion));
	}

	/** Turns the basket into an order of the account. */
	private static Object confirmar(Peticion p) {
		Cuenta cuenta = p.sesion.cuenta;
		if (cuenta == null) {
			return sesionCaducada();
		}
		Cesta c = p.sesion.cesta;
		int forma = (int) numero(p.param("forma_pago"));
		JsonObject r = Restaurantes.restaurante(c.restauranteId);
		if (c.lineas.isEmpty() || r == null) {
			return ServidorLanriVan.error(110, "La cesta está vacía");
		}
		if (!p.param("condiciones_generales").equals("1")) {
			return ServidorLanriVan.error(111, "Debes aceptar las condiciones generales");
		}
		if (forma < 1 || forma > 5 || !acepta(r, forma)) {
			return ServidorLanriVan.error(112, "El restaurante no acepta esa forma de pago");
		}
		if (forma != 3 && forma != 5) {
			// Only card and PayPal keep a discount.
			c.cupon = null;
			c.promo = null;
		}
		JsonObject cesta = cestaJson(p.sesion);
		if (cesta.get("status").getAsInt() != 0) {
			return ServidorLanriVan.error(cesta.get("status").getAsInt(), "No se puede tramitar el pedido");
		}
		double total = cesta.get("total").getAsDouble();
		if (forma == 4 && cuenta.neveuros * Cuentas.eurosPorNeveuro < total) {
			return ServidorLanriVan.error(514, "No tienes Nev€uros suficientes para este pedido");
		}

		long id = 1000;
		for (Cuenta otra : p.servidor.cuentas) {
			for (JsonObject pedido : otra.pedidos) {
				id = Math.max(id, pedido.get("id").getAsLong());
			}
		}
		id++;
		JsonObject pedido = new JsonObject();
		pedido.addProperty("id", String.valueOf(id));
		pedido.addProperty("f", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date()));
		pedido.addProperty("r", texto(r, "ensenia"));
		pedido.addProperty("r_id", String.valueOf(c.restauranteId));
		pedido.addProperty("r_dir", texto(r, "direccion"));
		pedido.addProperty("r_loc", texto(r, "localidad"));
		pedido.addProperty("r_img", texto(r, "logo"));
		pedido.addProperty("s", PENDIENTE);
		pedido.addProperty("p", String.format(Locale.ROOT, "%.2f €", total).replace('.', ','));
		// Nev€uros spent on the order.
		pedido.addProperty("n", forma == 4 ? Math.ceil(redondear(total / Cuentas.eurosPorNeveuro)) : 0);
		pedido.addProperty("d", cesta.get("direccion_entrega").getAsString());
		pedido.addProperty("pg", String.valueOf(forma));
		pedido.addProperty("t", texto(r, "tp").equals("tk") ? "1" : "0");
		// Kept for repeating the order and for the payment pages; not read by the app.
		pedido.addProperty("total", total);
		pedido.addProperty("ref", p.param(forma == 5 ? "ref_transaction" : "cc_transaction").equals("1") ? 1 : 0);
		pedido.addProperty("pagado", forma == 4);
		pedido.add("lineas", lineas(c));
		pedido.add("direccion", cesta.get("direccion"));
		if (c.promo != null) {
			pedido.add("promo", c.promo);
		}
		pedido.addProperty("creado", System.currentTimeMillis());
		pedido.addProperty("cambio", p.param("cambio"));
		pedido.addProperty("observaciones", p.param("observaciones"));
		pedido.addProperty("hora_entrega", p.param("hora_entrega"));
		cuenta.pedidos.add(pedido);

		JsonObject respuesta = ServidorLanriVan.ok(null);
		respuesta.addProperty("pedido_id", String.valueOf(id));
		if (forma == 4) {
			cuenta.neveuros -= pedido.get("n").getAsDouble();
			respuesta.addProperty("pagado", true);
		} else if (forma == 3 || forma == 5) {
			// Paid online: the basket stays until the payment page says the order is paid.
			if (forma == 5 && pedido.get("ref").getAsInt() == 1 && referenciaGuardada(cuenta, 5, id)) {
				// A saved PayPal agreement is charged at once.
				respuesta.addProperty("pagado", cobrar(p.servidor, pedido, c));
			}
			String pagina = (forma == 3 ? PAGO_TARJETA : PAGO_PAYPAL) + "?pedido_id=" + id;
			respuesta.addProperty("url_pago", forma == 3 ? pagina : "http://127.0.0.1:" + ServidorLanriVan.PUERTO + pagina);
			respuesta.addProperty("url_pago_ok", PAGO_OK);
			respuesta.addProperty("url_pago_ko", PAGO_KO);
			return respuesta;
		}
		vaciar(c);
		return respuesta;
	}

	/** Whether an earlier paid order of the account left a card (3) or PayPal (5) reference. */
	private static boolean referenciaGuardada(Cuenta cuenta, int forma, long salvo) {
		for (JsonObject pedido : cuenta.pedidos) {
			if (pedido.get("id").getAsLong() != salvo && texto(pedido, "pg").equals(String.valueOf(forma))
					&& pedido.has("ref") && pedido.get("ref").getAsInt() == 1 && pagado(pedido)) {
				return true;
			}
		}
		return false;
	}

	/** Charges an online order: paid only when the server accepts payments; else it is cancelled. */
	private static boolean cobrar(ServidorLanriVan s, JsonObject pedido, Cesta cesta) {
		if (s.pagosAceptados) {
			pedido.addProperty("pagado", true);
			vaciar(cesta);
			return true;
		}
		pedido.addProperty("s", CANCELADO);
		return false;
	}

	/** The card or PayPal page: sends the browser on to the ok URL (order id after the first '=') or to err_pago=1. */
	private static Object pagina(Peticion p) {
		JsonObject pedido = p.sesion.cuenta == null ? null : pedido(p.sesion.cuenta, p.param("pedido_id"));
		String destino;
		if (pedido != null && pedido.get("s").getAsInt() == PENDIENTE && !pagado(pedido)
				&& cobrar(p.servidor, pedido, p.sesion.cesta)) {
			destino = PAGO_OK + "?pedido_id=" + p.param("pedido_id");
		} else {
			destino = PAGO_KO + "?err_pago=1&pedido_id=" + p.param("pedido_id");
		}
		return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + destino + "\"></head>"
				+ "<body><a href=\"" + destino + "\">Continuar</a></body></html>";
	}

	/** Puts an order's lines back in the basket (repeat), with its address and promotion. */
	private static Object repetir(Peticion p, boolean ultimo) {
		Cuenta cuenta = p.sesion.cuenta;
		if (cuenta == null) {
			return sesionCaducada();
		}
		JsonObject pedido = null;
		if (ultimo) {
			for (JsonObject otro : cuenta.pedidos) {
				if (pedido == null || otro.get("id").getAsLong() > pedido.get("id").getAsLong()) {
					pedido = otro;
				}
			}
		} else {
			pedido = pedido(cuenta, p.param("pedido_id"));
		}
		if (pedido == null) {
			return ServidorLanriVan.error(113, "No hay ningún pedido anterior");
		}
		JsonObject r = Restaurantes.restaurante(Long.parseLong(texto(pedido, "r_id")));
		if (r == null || (ultimo && texto(pedido, "t").equals("1"))) {
			// The restaurant is gone, or the last order was picked up: nothing to deliver in one click.
			return ServidorLanriVan.error(2020, "No se puede repetir el último pedido en un solo click");
		}
		Cesta c = p.sesion.cesta;
		vaciar(c);
		c.restauranteId = Long.parseLong(texto(pedido, "r_id"));
		for (JsonElement e : pedido.getAsJsonArray("lineas")) {
			JsonObject lj = e.getAsJsonObject();
			Linea l = new Linea();
			l.id = texto(lj, "id");
			l.nombre = texto(lj, "nombre");
			l.precio = numero(lj, "precio");
			l.cantidad = lj.get("cantidad").getAsInt();
			for (JsonElement op : lj.getAsJsonArray("opciones")) {
				l.opciones.add(op.getAsDouble());
			}
			c.lineas.add(l);
		}
		c.direccion = pedido.getAsJsonObject("direccion").deepCopy();
		if (pedido.has("promo") && r.has("promo")) {
			for (JsonElement e : r.getAsJsonArray("promo")) {
				if (texto(e.getAsJsonObject(), "valor_aplicable").equals(texto(pedido.getAsJsonObject("promo"), "valor_aplicable"))
						&& !texto(e.getAsJsonObject(), "apl").equals("0")) {
					c.promo = e.getAsJsonObject();
				}
			}
		}
		JsonObject cesta = cestaJson(p.sesion);
		if (ultimo && texto(pedido, "pg").equals("4") && cuenta.neveuros * Cuentas.eurosPorNeveuro < cesta.get("total").getAsDouble()) {
			return ServidorLanriVan.error(514, "No tienes Nev€uros suficientes para repetir tu último pedido");
		}
		if (c.promo != null) {
			JsonObject promo = new JsonObject();
			for (String k : new String[] { "info", "nom", "apl", "url_logo" }) {
				if (c.promo.has(k)) {
					promo.add(k, c.promo.get(k));
				}
			}
			cesta.add("promo", promo);
		}
		return ServidorLanriVan.ok(cesta);
	}

	/**
	 * A pending order can be cancelled within CANCELABLE_MS of placing it (it becomes pending
	 * cancellation); any other gets 517 (expired).
	 */
	private static Object cancelar(Peticion p) {
		if (p.sesion.cuenta == null) {
			return sesionCaducada();
		}
		JsonObject pedido = pedido(p.sesion.cuenta, p.param("pedido_id"));
		if (pedido == null || pedido.get("s").getAsInt() != PENDIENTE || !pedido.has("creado")
				|| System.currentTimeMillis() - pedido.get("creado").getAsLong() > CANCELABLE_MS) {
			return ServidorLanriVan.error(517, "El pedido ya no se puede cancelar");
		}
		pedido.addProperty("s", PENDIENTE_CANCELACION);
		return ServidorLanriVan.ok(null);
	}

	/** The account's orders, oldest first, with the fields the history reads. */
	private static Object obtenerPedidos(Peticion p) {
		if (p.sesion.cuenta == null) {
			return sesionCaducada();
		}
		JsonArray lista = new JsonArray();
		for (JsonObject pedido : p.sesion.cuenta.pedidos) {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "f", "r", "r_id", "r_dir", "r_loc", "r_img", "s", "p", "n", "d", "pg", "t" }) {
				o.add(k, pedido.get(k));
			}
			lista.add(o);
		}
		return ServidorLanriVan.ok(lista);
	}

	private static JsonObject pedido(Cuenta cuenta, String id) {
		for (JsonObject pedido : cuenta.pedidos) {
			if (texto(pedido, "id").equals(id)) {
				return pedido;
			}
		}
		return null;
	}

	private static boolean pagado(JsonObject pedido) {
		return pedido.has("pagado") && pedido.get("pagado").getAsBoolean();
	}

	private static boolean acepta(JsonObject r, int forma) {
		for (JsonElement e : r.getAsJsonArray("mpa")) {
			for (String codigo : MPA[forma]) {
				if (e.getAsString().equals(codigo)) {
					return true;
				}
			}
		}
		return false;
	}

	private static JsonArray lineas(Cesta c) {
		JsonArray lineas = new JsonArray();
		for (Linea l : c.lineas) {
			JsonObject lj = new JsonObject();
			lj.addProperty("id", l.id);
			lj.addProperty("nombre", l.nombre);
			lj.addProperty("precio", l.precio);
			lj.addProperty("cantidad", l.cantidad);
			JsonArray opciones = new JsonArray();
			for (double op : l.opciones) {
				opciones.add(op);
			}
			lj.add("opciones", opciones);
			lineas.add(lj);
		}
		return lineas;
	}

	private static void vaciar(Cesta c) {
		c.lineas.clear();
		c.restauranteId = 0;
		c.cupon = null;
		c.promo = null;
	}

	private static JsonObject sesionCaducada() {
		return ServidorLanriVan.error(101, "La sesión ha caducado");
	}

	private static String texto(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	/** A number in a JSON field written as a number or a text such as "1,50" or "45'"; 0 if none. */
	private static double numero(JsonObject o, String k) {
		return numero(texto(o, k));
	}

	private static double numero(String s) {
		String limpio = s.replace(',', '.').replaceAll("[^0-9.\\-]", "");
		try {
			return limpio.isEmpty() ? 0 : Double.parseDouble(limpio);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double redondear(double d) {
		return Math.round(d * 100) / 100.0;
	}
}
