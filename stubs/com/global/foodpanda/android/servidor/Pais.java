/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): one country, its
 * seed (configuration, cities and areas, vendors and menus, vouchers, CMS pages, translations) and
 * its state in memory (tokens, customers and guests, addresses, cards, orders, group orders,
 * reviews, newsletter, the mails and SMS the server "sends").
 */
package com.global.foodpanda.android.servidor;

import static com.global.foodpanda.android.servidor.ServidorGlobal.decimal;
import static com.global.foodpanda.android.servidor.ServidorGlobal.entero;
import static com.global.foodpanda.android.servidor.ServidorGlobal.lista;
import static com.global.foodpanda.android.servidor.ServidorGlobal.texto;

import com.global.foodpanda.android.servidor.ServidorGlobal.ErrorApi;
import com.global.foodpanda.android.servidor.ServidorGlobal.Peticion;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Pais {
    private static final SecureRandom AZAR = new SecureRandom();
    private static final String LETRAS = "abcdefghijkmnpqrstuvwxyz23456789";
    static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final String code;
    final String url;
    final JsonObject meta;
    final JsonObject configuracion;
    final ZoneId zona;
    final Map<Integer, JsonObject> ciudades = new LinkedHashMap<>();
    final Map<Integer, JsonObject> areas = new LinkedHashMap<>();
    final List<JsonObject> calles = new ArrayList<>();
    final Map<Integer, JsonObject> restaurantes = new LinkedHashMap<>();
    final Map<Integer, List<JsonObject>> resenas = new LinkedHashMap<>();
    final Map<String, JsonObject> vales = new LinkedHashMap<>();
    final JsonArray cms;
    final JsonObject traducciones;
    final JsonObject mensajesEstado;

    // state
    final Map<String, Sesion> sesiones = new ConcurrentHashMap<>();
    final Map<Integer, Cliente> clientes = new LinkedHashMap<>();
    final Map<String, Pedido> pedidos = new LinkedHashMap<>();
    final Map<String, Grupo> grupos = new LinkedHashMap<>();
    final Map<String, List<String>> buzon = new LinkedHashMap<>();
    final Set<String> boletin = new HashSet<>();
    private int siguienteCliente = 1000;
    private int siguienteDireccion = 5000;
    private int siguientePedido = 70000;
    private int siguienteResena = 900;
    private long siguienteTarjeta = 300;

    Pais(JsonObject meta, JsonObject semilla, JsonObject restaurantesSemilla, String url) {
        this.code = texto(meta, "code");
        this.url = url;
        this.meta = meta.deepCopy();
        this.meta.addProperty("url", url);
        configuracion = semilla.getAsJsonObject("configuration").deepCopy();
        configuracion.addProperty("adyen_encryption_public_key", Cifrado.clavePublica());
        zona = ZoneId.of(texto(configuracion, "timezone"));
        for (JsonElement c : lista(semilla, "cities")) {
            JsonObject ciudad = c.getAsJsonObject();
            ciudades.put(entero(ciudad, "id", 0), ciudad);
            for (JsonElement a : lista(ciudad, "areas")) {
                JsonObject area = a.getAsJsonObject();
                area.addProperty("city_id", entero(ciudad, "id", 0));
                area.addProperty("city", texto(ciudad, "name"));
                areas.put(entero(area, "id", 0), area);
            }
        }
        for (JsonElement c : lista(semilla, "streets")) {
            calles.add(c.getAsJsonObject());
        }
        for (JsonElement v : lista(restaurantesSemilla, "vendors")) {
            JsonObject r = v.getAsJsonObject();
            enlazarImagen(r, "logo");
            for (JsonElement m : lista(r, "menus")) {
                for (JsonElement c : lista(m.getAsJsonObject(), "menu_categories")) {
                    for (JsonElement producto : lista(c.getAsJsonObject(), "products")) {
                        enlazarImagen(producto.getAsJsonObject(), "file_path");
                    }
                }
            }
            restaurantes.put(entero(r, "id", 0), r);
        }
        JsonObject porRestaurante = restaurantesSemilla.getAsJsonObject("reviews");
        if (porRestaurante != null) {
            for (Map.Entry<String, JsonElement> e : porRestaurante.entrySet()) {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    l.add(r.getAsJsonObject());
                }
                resenas.put(Integer.parseInt(e.getKey()), l);
            }
        }
        for (JsonElement v : lista(semilla, "vouchers")) {
            JsonObject vale = v.getAsJsonObject();
            vales.put(texto(vale, "code").toUpperCase(), vale);
        }
        cms = lista(semilla, "cms");
        traducciones = semilla.getAsJsonObject("translations");
        mensajesEstado = semilla.getAsJsonObject("status_messages");
        for (JsonElement c : lista(semilla, "customers")) {
            Cliente cliente = Cliente.deSemilla(c.getAsJsonObject(), this);
            clientes.put(cliente.id, cliente);
            siguienteCliente = Math.max(siguienteCliente, cliente.id + 1);
        }
    }

    /** A picture named relative to the seed ("images/x.png") is served by this server. */
    private void enlazarImagen(JsonObject o, String clave) {
        String v = texto(o, clave);
        if (v != null && !v.startsWith("http")) {
            o.addProperty(clave, url + "/" + v);
        }
    }

    /** The entry of the country list: code, title, currency, brand, image and url. */
    JsonObject paraLista() {
        return meta.deepCopy();
    }

    int idiomaPorDefecto() {
        return entero(configuracion, "default_language_id", 1);
    }

    // ------------------------------------------------------------------ lookups

    JsonObject area(int id) {
        JsonObject a = areas.get(id);
        if (a == null) {
            throw ErrorApi.de(404, "ApiObjectDoesNotExistException", "The area does not exist", "Unknown area_id " + id);
        }
        return a;
    }

    JsonObject ciudad(int id) {
        JsonObject c = ciudades.get(id);
        if (c == null) {
            throw ErrorApi.de(404, "ApiObjectDoesNotExistException", "The city does not exist", "Unknown city_id " + id);
        }
        return c;
    }

    /**
     * The area a request names: by area_id, or the one at latitude/longitude (inside its polygon,
     * or within its radius). Null when the request names none.
     */
    JsonObject areaDe(Peticion p) {
        if (p.param("area_id") != null) {
            return area(p.paramInt("area_id", 0));
        }
        if (p.param("latitude") != null && p.param("longitude") != null) {
            double lat;
            double lon;
            try {
                lat = Double.parseDouble(p.param("latitude"));
                lon = Double.parseDouble(p.param("longitude"));
            } catch (NumberFormatException e) {
                throw ErrorApi.de(400, "ApiInvalidParameterException", "Invalid coordinates");
            }
            JsonObject a = areaEn(lat, lon);
            if (a == null) {
                throw ErrorApi.de(404, "ApiObjectDoesNotExistException", "We do not deliver to this place yet",
                        "No area_id at " + lat + "," + lon);
            }
            return a;
        }
        return null;
    }

    /** The area containing the point: polygon areas first, then the nearest within its radius. */
    JsonObject areaEn(double lat, double lon) {
        for (JsonObject a : areas.values()) {
            JsonArray poligono = lista(a, "polygon");
            if (poligono.size() >= 3 && dentro(poligono, lat, lon)) {
                return a;
            }
        }
        JsonObject mejor = null;
        double mejorKm = Double.MAX_VALUE;
        for (JsonObject a : areas.values()) {
            if (lista(a, "polygon").size() >= 3) {
                continue;
            }
            double km = distanciaKm(lat, lon, decimal(a, "latitude", 0), decimal(a, "longitude", 0));
            if (km <= decimal(a, "radius_km", 1.0) && km < mejorKm) {
                mejor = a;
                mejorKm = km;
            }
        }
        return mejor;
    }

    /** Ray casting over [[lat, lon], ...]. */
    static boolean dentro(JsonArray poligono, double lat, double lon) {
        boolean dentro = false;
        int n = poligono.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double yi = poligono.get(i).getAsJsonArray().get(0).getAsDouble();
            double xi = poligono.get(i).getAsJsonArray().get(1).getAsDouble();
            double yj = poligono.get(j).getAsJsonArray().get(0).getAsDouble();
            double xj = poligono.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                dentro = !dentro;
            }
        }
        return dentro;
    }

    static double distanciaKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    JsonObject restaurante(int id) {
        JsonObject r = restaurantes.get(id);
        if (r == null) {
            throw ErrorApi.de(404, "ApiObjectDoesNotExistException", "The restaurant does not exist", "Unknown vendor_id " + id);
        }
        return r;
    }

    boolean reparteA(JsonObject restaurante, JsonObject area) {
        if (area == null) {
            return false;
        }
        int id = entero(area, "id", 0);
        for (JsonElement e : lista(restaurante, "_areas")) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** The delivery fee to the area: the vendor's fee for it, else its minimum fee. */
    double gastosEnvio(JsonObject restaurante, JsonObject area) {
        JsonObject porArea = restaurante.getAsJsonObject("_fees");
        if (area != null && porArea != null && porArea.has(String.valueOf(entero(area, "id", 0)))) {
            return porArea.get(String.valueOf(entero(area, "id", 0))).getAsDouble();
        }
        return decimal(restaurante, "minimum_delivery_fee", 0);
    }

    /** Open now by its schedule ("HH:mm-HH:mm", in the country's time zone) unless closed. */
    boolean abierto(JsonObject restaurante) {
        if (ServidorGlobal.logico(restaurante, "_closed")) {
            return false;
        }
        String horario = texto(restaurante, "_schedule");
        if (horario == null) {
            return true;
        }
        String[] partes = horario.split("-");
        LocalTime ahora = ZonedDateTime.now(zona).toLocalTime();
        LocalTime abre = LocalTime.parse(partes[0].trim());
        String hasta = partes[1].trim();
        if ("24:00".equals(hasta)) {
            return !ahora.isBefore(abre);
        }
        LocalTime cierra = LocalTime.parse(hasta);
        return cierra.isAfter(abre) ? !ahora.isBefore(abre) && ahora.isBefore(cierra)
                : !ahora.isBefore(abre) || ahora.isBefore(cierra);
    }

    /**
     * The product and the variation of a variation id in the vendor's menus: {menu, category,
     * product, variation}, or null.
     */
    static JsonObject[] variacion(JsonObject restaurante, int variacionId) {
        for (JsonElement m : lista(restaurante, "menus")) {
            for (JsonElement c : lista(m.getAsJsonObject(), "menu_categories")) {
                for (JsonElement p : lista(c.getAsJsonObject(), "products")) {
                    for (JsonElement v : lista(p.getAsJsonObject(), "product_variations")) {
                        if (entero(v.getAsJsonObject(), "id", -1) == variacionId) {
                            return new JsonObject[]{m.getAsJsonObject(), c.getAsJsonObject(), p.getAsJsonObject(), v.getAsJsonObject()};
                        }
                    }
                }
            }
        }
        return null;
    }

    /** A seed JSON object without its server-only keys (those starting with "_"). */
    static JsonObject publico(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                r.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return r;
    }

    String traducir(int idioma, String clave, String porDefecto) {
        JsonObject t = traducciones != null ? traducciones.getAsJsonObject(String.valueOf(idioma)) : null;
        String v = texto(t, clave);
        return v != null ? v : porDefecto;
    }

    // ------------------------------------------------------------------ issuing

    static String aleatorio(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(LETRAS.charAt(AZAR.nextInt(LETRAS.length())));
        }
        return sb.toString();
    }

    static String digitos(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(AZAR.nextInt(10));
        }
        return sb.toString();
    }

    Sesion nuevaSesion(Sesion.Tipo tipo, int clienteId) {
        Sesion s = new Sesion(aleatorio(32), tipo, clienteId);
        sesiones.put(s.token, s);
        return s;
    }

    int nuevoCliente() {
        return siguienteCliente++;
    }

    int nuevaDireccion() {
        return siguienteDireccion++;
    }

    int nuevoPedido() {
        return siguientePedido++;
    }

    int nuevaResena() {
        return siguienteResena++;
    }

    long nuevaTarjeta() {
        return siguienteTarjeta++;
    }

    Cliente clientePorEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Cliente c : clientes.values()) {
            if (!c.invitado && email.trim().equalsIgnoreCase(c.email())) {
                return c;
            }
        }
        return null;
    }

    void enviarCorreo(String email, String texto) {
        buzon.computeIfAbsent(email.toLowerCase(), k -> new ArrayList<>()).add(texto);
    }

    String ahoraTexto() {
        return ZonedDateTime.now(zona).format(FECHA_HORA);
    }

    /** {"date", "timezone_type", "timezone"} as the order status dates read it. */
    JsonObject fecha(long millis) {
        JsonObject f = new JsonObject();
        f.addProperty("date", ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), zona).format(FECHA_HORA));
        f.addProperty("timezone_type", 3);
        f.addProperty("timezone", zona.getId());
        return f;
    }

    static long ahora() {
        return Instant.now().toEpochMilli();
    }

    // ------------------------------------------------------------------ state classes

    /** A token the server issued. */
    static class Sesion {
        enum Tipo { APP, INVITADO, CLIENTE }

        final String token;
        final Tipo tipo;
        final int clienteId;

        Sesion(String token, Tipo tipo, int clienteId) {
            this.token = token;
            this.tipo = tipo;
            this.clienteId = clienteId;
        }
    }

    /** A registered customer or a guest. */
    static class Cliente {
        final int id;
        final boolean invitado;
        String password;
        final TreeMap<String, String> datos = new TreeMap<>();
        boolean movilConfirmado;
        String codigoSms;
        final Map<Integer, JsonObject> direcciones = new LinkedHashMap<>();
        final Map<Long, JsonObject> tarjetas = new LinkedHashMap<>();
        final Set<String> valesUsados = new HashSet<>();

        Cliente(int id, boolean invitado) {
            this.id = id;
            this.invitado = invitado;
        }

        String email() {
            return datos.get("email");
        }

        static Cliente deSemilla(JsonObject o, Pais pais) {
            Cliente c = new Cliente(entero(o, "id", 0), false);
            c.password = texto(o, "_password");
            c.movilConfirmado = ServidorGlobal.logico(o, "_mobile_confirmed");
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getKey().startsWith("_") && !"id".equals(e.getKey()) && e.getValue().isJsonPrimitive()) {
                    c.datos.put(e.getKey(), e.getValue().getAsString());
                }
            }
            for (JsonElement d : lista(o, "_addresses")) {
                JsonObject direccion = d.getAsJsonObject().deepCopy();
                Cuentas.completarDireccion(pais, direccion);
                c.direcciones.put(entero(direccion, "id", 0), direccion);
            }
            return c;
        }

        /** The customer as the app's customer maps read it. */
        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            for (Map.Entry<String, String> e : datos.entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
            o.addProperty("is_guest", invitado);
            o.addProperty("is_mobile_verified", movilConfirmado);
            return o;
        }
    }

    /** A placed order and its status history. */
    static class Pedido {
        final Pais pais;
        final int id;
        final String codigo;
        final int clienteId;
        final int restauranteId;
        final JsonObject calculo;
        final String expedicion;
        final String direccion;
        final JsonObject tipoPago;
        final boolean online;
        final String vale;
        final long pedidoEn;
        final int minutosEntrega;
        final List<Integer> pasos = new ArrayList<>();
        final List<long[]> historial = new ArrayList<>();
        boolean pagado;
        boolean esperando3DS;
        JsonObject resena;
        final JsonObject carrito;

        Pedido(Pais pais, int id, String codigo, int clienteId, int restauranteId, JsonObject calculo, JsonObject carrito,
               String expedicion, String direccion, JsonObject tipoPago, boolean online, boolean sms, String vale, int minutosEntrega) {
            this.pais = pais;
            this.id = id;
            this.codigo = codigo;
            this.clienteId = clienteId;
            this.restauranteId = restauranteId;
            this.calculo = calculo;
            this.carrito = carrito;
            this.expedicion = expedicion;
            this.direccion = direccion;
            this.tipoPago = tipoPago;
            this.online = online;
            this.vale = vale;
            this.minutosEntrega = minutosEntrega;
            this.pedidoEn = ahora();
            if (online) {
                pasos.add(4);
            }
            if (sms) {
                pasos.add(1);
            }
            pasos.add(2);
            pasos.add(11);
            if ("delivery".equals(expedicion)) {
                pasos.add(14);
            }
            pasos.add(16);
            historial.add(new long[]{pasos.get(0), pedidoEn});
        }

        int estadoActual() {
            return (int) historial.get(historial.size() - 1)[0];
        }

        boolean terminado() {
            int e = estadoActual();
            return e == 16 || e == 15 || e == 12 || e == 13;
        }

        /** Waits on the customer: an unpaid card payment or an unconfirmed mobile number. */
        boolean bloqueado() {
            int e = estadoActual();
            if (e == 4) {
                return !pagado;
            }
            if (e == 1) {
                Cliente c = pais.clientes.get(clienteId);
                return c == null || !c.movilConfirmado;
            }
            return false;
        }

        /** One step on; only a forced step (a test's call) passes a step that waits on the customer. */
        void avanzar(boolean forzar) {
            synchronized (pais) {
                if (terminado() || !forzar && bloqueado()) {
                    return;
                }
                int i = pasos.indexOf(estadoActual());
                if (i >= 0 && i + 1 < pasos.size()) {
                    historial.add(new long[]{pasos.get(i + 1), ahora()});
                }
            }
        }

        /** Steps taken by time (segundos per step) and those the customer unblocked. */
        void actualizar(int segundos) {
            while (!terminado()) {
                long desde = historial.get(historial.size() - 1)[1];
                int e = estadoActual();
                boolean espera = e == 4 || e == 1;
                if (espera) {
                    if (bloqueado()) {
                        return;
                    }
                } else if (segundos <= 0 || ahora() - desde < segundos * 1000L) {
                    return;
                }
                int antes = historial.size();
                avanzar(false);
                if (historial.size() == antes) {
                    return;
                }
            }
        }

        void cancelar(int codigoEstado) {
            synchronized (pais) {
                if (!terminado()) {
                    historial.add(new long[]{codigoEstado, ahora()});
                }
            }
        }

        /** The status history, newest first, in the given language. */
        JsonArray estados(int idioma) {
            JsonArray r = new JsonArray();
            for (int i = historial.size() - 1; i >= 0; i--) {
                r.add(estado((int) historial.get(i)[0], historial.get(i)[1], idioma));
            }
            return r;
        }

        JsonObject estado(int codigoEstado, long cuando, int idioma) {
            JsonObject o = new JsonObject();
            o.addProperty("code", codigoEstado);
            JsonObject mensajes = pais.mensajesEstado != null ? pais.mensajesEstado.getAsJsonObject(String.valueOf(idioma)) : null;
            if (mensajes == null && pais.mensajesEstado != null) {
                mensajes = pais.mensajesEstado.getAsJsonObject(String.valueOf(pais.idiomaPorDefecto()));
            }
            o.addProperty("message", texto(mensajes, String.valueOf(codigoEstado)));
            String tipo;
            if (codigoEstado <= 4) {
                tipo = "temporary";
            } else if (codigoEstado == 12 || codigoEstado == 13) {
                tipo = "canceled";
            } else if (codigoEstado == 15 || codigoEstado == 16) {
                tipo = "final";
            } else {
                tipo = "progress";
            }
            o.addProperty("type", tipo);
            o.add("changedAt", pais.fecha(cuando));
            return o;
        }

        static String codigoInterno(int e) {
            switch (e) {
                case 1:
                    return "waiting_for_mobile_verification";
                case 2:
                    return "sent_to_restaurant";
                case 3:
                    return "preorder";
                case 4:
                    return "waiting_for_payment";
                case 11:
                    return "accepted";
                case 12:
                    return "cancelled";
                case 13:
                    return "declined";
                case 14:
                    return "picked_up";
                case 15:
                    return "arrived";
                case 16:
                    return "delivered";
                default:
                    return "unknown";
            }
        }
    }

    /** A group order: its owner, participants and their carts. */
    static class Grupo {
        final String codigo;
        final String codigoDueno;
        final String usuarioDueno;
        final int restauranteId;
        final String restauranteNombre;
        final String enlace;
        final String nombre;
        final long caduca;
        final Map<String, String> participantes = new LinkedHashMap<>();
        final Map<String, JsonArray> carritos = new LinkedHashMap<>();
        int version = 1;
        boolean cerrado;

        Grupo(String codigo, String codigoDueno, String usuarioDueno, int restauranteId, String restauranteNombre, String enlace,
              String nombre, long caduca) {
            this.codigo = codigo;
            this.codigoDueno = codigoDueno;
            this.usuarioDueno = usuarioDueno;
            this.restauranteId = restauranteId;
            this.restauranteNombre = restauranteNombre;
            this.enlace = enlace;
            this.nombre = nombre;
            this.caduca = caduca;
        }

        boolean abierto() {
            return !cerrado && ahora() / 1000 < caduca;
        }
    }
}
