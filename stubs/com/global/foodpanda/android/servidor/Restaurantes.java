/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): vendors delivering
 * to an area, their metadata (open now, delivery and pickup, events), a vendor with its menus,
 * deals, reviews (read and written), and the vouchers a customer may use.
 */
package com.global.foodpanda.android.servidor;

import static com.global.foodpanda.android.servidor.ServidorGlobal.decimal;
import static com.global.foodpanda.android.servidor.ServidorGlobal.entero;
import static com.global.foodpanda.android.servidor.ServidorGlobal.items;
import static com.global.foodpanda.android.servidor.ServidorGlobal.lista;
import static com.global.foodpanda.android.servidor.ServidorGlobal.logico;
import static com.global.foodpanda.android.servidor.ServidorGlobal.texto;

import com.global.foodpanda.android.servidor.ServidorGlobal.Acceso;
import com.global.foodpanda.android.servidor.ServidorGlobal.ErrorApi;
import com.global.foodpanda.android.servidor.ServidorGlobal.Peticion;
import com.global.foodpanda.android.servidor.ServidorGlobal.Respuesta;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Restaurantes {
    private Restaurantes() {
    }

    static void registrar(ServidorGlobal s) {
        s.ruta("GET", "vendors", Acceso.LIBRE, Restaurantes::lista_);
        s.ruta("GET", "vendors/metadata", Acceso.LIBRE, Restaurantes::metadatos);
        s.ruta("GET", "vendors/(\\d+)", Acceso.LIBRE, Restaurantes::restaurante);
        s.ruta("GET", "vendors/(\\d+)/metadata", Acceso.LIBRE, p -> {
            JsonObject r = p.pais.restaurante(Integer.parseInt(p.grupo(0)));
            JsonObject padre = new JsonObject();
            padre.addProperty("vendor_id", entero(r, "id", 0));
            padre.add("metadata", metadatosDe(p.pais, r, p.pais.areaDe(p)));
            return padre;
        });
        s.ruta("GET", "vendors/(\\d+)/is_deliverable", Acceso.LIBRE, p -> {
            JsonObject r = p.pais.restaurante(Integer.parseInt(p.grupo(0)));
            return new JsonPrimitive(p.pais.reparteA(r, p.pais.areaDe(p)));
        });
        s.ruta("GET", "vendors/(\\d+)/location", Acceso.LIBRE, Restaurantes::paginaCadena);
        s.ruta("GET", "vendors/(\\d+)/success-mobile-location", Acceso.LIBRE,
                p -> Respuesta.html("<html><body><p>Branch chosen. Returning to the app.</p></body></html>"));
        s.ruta("GET", "discounts", Acceso.LIBRE, Restaurantes::ofertas);
        s.ruta("GET", "reviews", Acceso.TOKEN, Restaurantes::resenas);
        s.ruta("POST", "reviews", Acceso.TOKEN, Restaurantes::opinar);
        s.ruta("GET", "vouchers", Acceso.CLIENTE, Restaurantes::vales);
    }

    /** The vendors that deliver to the area (all of the country when none is named). */
    private static List<JsonObject> deLaZona(Peticion p, JsonObject area) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject v : p.pais.restaurantes.values()) {
            if (area == null || p.pais.reparteA(v, area)) {
                r.add(v);
            }
        }
        return r;
    }

    /** A vendor as the app reads it; the menus only when asked. */
    static JsonObject publico(Pais pais, JsonObject v, boolean conMenus, String tiposPago) {
        JsonObject r = Pais.publico(v);
        // a chain's own address page (custom_location_url), named in the seed relative to this server
        String web = texto(r, "custom_location_url");
        if (web != null && !web.startsWith("http")) {
            r.addProperty("custom_location_url", pais.url + "/" + web);
        }
        if (!conMenus) {
            r.remove("menus");
        }
        List<JsonObject> opiniones = pais.resenas.get(entero(v, "id", 0));
        if (opiniones != null && !opiniones.isEmpty()) {
            double suma = 0;
            for (JsonObject o : opiniones) {
                suma += decimal(o, "rating", 0);
            }
            r.addProperty("rating", Math.round(suma / opiniones.size() * 10) / 10.0);
            r.addProperty("review_number", opiniones.size());
        }
        if (tiposPago != null) {
            List<String> codigos = Arrays.asList(tiposPago.toLowerCase().split(","));
            JsonArray filtrados = new JsonArray();
            for (JsonElement t : lista(v, "payment_types")) {
                if (codigos.contains(texto(t.getAsJsonObject(), "payment_type_code").toLowerCase())) {
                    filtrados.add(t.deepCopy());
                }
            }
            r.add("payment_types", filtrados);
        }
        return r;
    }

    private static Object lista_(Peticion p) {
        JsonObject area = p.pais.areaDe(p);
        JsonArray items = new JsonArray();
        for (JsonObject v : deLaZona(p, area)) {
            items.add(publico(p.pais, v, false, p.param("payment_type")));
        }
        JsonObject data = items(items);
        data.add("events", new JsonArray());
        data.add("banner", p.servidor.banner != null ? p.servidor.banner.deepCopy() : JsonNull.INSTANCE);
        return data;
    }

    static JsonObject metadatosDe(Pais pais, JsonObject v, JsonObject area) {
        JsonObject m = new JsonObject();
        boolean abierto = pais.abierto(v);
        m.addProperty("is_opened", abierto);
        m.addProperty("has_discounts", lista(v, "discounts").size() > 0);
        m.addProperty("is_delivery_available", area == null || pais.reparteA(v, area));
        m.addProperty("is_pickup_available", logico(v, "_pickup"));
        m.addProperty("schedule", texto(v, "_schedule"));
        m.addProperty("timezone", pais.zona.getId());
        m.add("events", lista(v, "_events").deepCopy());
        return m;
    }

    private static Object metadatos(Peticion p) {
        JsonObject area = p.pais.areaDe(p);
        JsonArray items = new JsonArray();
        for (JsonObject v : deLaZona(p, area)) {
            JsonObject padre = new JsonObject();
            padre.addProperty("vendor_id", entero(v, "id", 0));
            padre.add("metadata", metadatosDe(p.pais, v, area));
            items.add(padre);
        }
        JsonObject data = items(items);
        data.add("events", new JsonArray());
        data.add("banner", p.servidor.banner != null ? p.servidor.banner.deepCopy() : JsonNull.INSTANCE);
        return data;
    }

    private static Object restaurante(Peticion p) {
        JsonObject v = p.pais.restaurante(Integer.parseInt(p.grupo(0)));
        return publico(p.pais, v, true, p.param("payment_type"));
    }

    /**
     * A chain's address page: the branches of its chain, each a link to the address the app
     * watches for (success-mobile-location) with the branch as vendorId.
     */
    private static Object paginaCadena(Peticion p) {
        JsonObject v = p.pais.restaurante(Integer.parseInt(p.grupo(0)));
        JsonObject cadena = v.has("chain") && v.get("chain").isJsonObject() ? v.getAsJsonObject("chain") : null;
        StringBuilder html = new StringBuilder("<html><body><h1>" + texto(v, "name") + "</h1><p>Choose the branch near you</p><ul>");
        for (JsonObject sucursal : p.pais.restaurantes.values()) {
            JsonObject suya = sucursal.has("chain") && sucursal.get("chain").isJsonObject() ? sucursal.getAsJsonObject("chain") : null;
            if (cadena != null && suya != null && entero(suya, "id", 0) == entero(cadena, "id", -1)
                    && texto(sucursal, "custom_location_url") == null) {
                html.append("<li><a href=\"").append(p.pais.url).append("/vendors/").append(entero(v, "id", 0))
                        .append("/success-mobile-location?vendorId=").append(entero(sucursal, "id", 0)).append("\">")
                        .append(texto(sucursal, "name")).append(", ").append(texto(sucursal, "address")).append("</a></li>");
            }
        }
        return Respuesta.html(html.append("</ul></body></html>").toString());
    }

    private static Object ofertas(Peticion p) {
        JsonObject area = p.pais.areaDe(p);
        JsonArray items = new JsonArray();
        for (JsonObject v : deLaZona(p, area)) {
            for (JsonElement d : lista(v, "discounts")) {
                items.add(d.deepCopy());
            }
        }
        return items(items);
    }

    private static Object resenas(Peticion p) {
        int restaurante = p.paramInt("vendor_id", 0);
        p.pais.restaurante(restaurante);
        int limite = Math.max(1, p.paramInt("limit", 10));
        int desde = Math.max(0, p.paramInt("offset", 0));
        List<JsonObject> todas = new ArrayList<>(p.pais.resenas.getOrDefault(restaurante, new ArrayList<>()));
        // newest first
        todas.sort((a, b) -> texto(b, "date").compareTo(texto(a, "date")));
        JsonArray pagina = new JsonArray();
        for (int i = desde; i < todas.size() && i < desde + limite; i++) {
            pagina.add(todas.get(i).deepCopy());
        }
        return items(pagina, todas.size());
    }

    /** A review of a delivered order of this vendor; one per order. */
    private static Object opinar(Peticion p) {
        JsonObject b = p.json();
        String codigo = texto(b, "order_code");
        Pais.Pedido pedido = codigo != null ? p.pais.pedidos.get(codigo) : null;
        if (pedido == null) {
            throw ErrorApi.noExiste("order_code " + codigo);
        }
        if (pedido.restauranteId != entero(b, "vendor_id", 0)) {
            throw ErrorApi.de(400, "ApiInvalidParameterException", "The order is not from this restaurant");
        }
        if (pedido.resena != null) {
            throw ErrorApi.de(400, "ReviewAlreadyExistsException", "You have already rated this order");
        }
        int e = pedido.estadoActual();
        if (e != 16 && e != 15) {
            throw ErrorApi.de(400, "ApiOrderNotDeliveredException", "You can rate the order once it is delivered");
        }
        int nota = entero(b, "rating", 0);
        Map<String, List<String>> errores = new LinkedHashMap<>();
        if (nota < 1 || nota > 5) {
            errores.put("rating", java.util.Collections.singletonList("Give from 1 to 5 stars"));
        }
        if (!errores.isEmpty()) {
            throw ErrorApi.campos(errores);
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", p.pais.nuevaResena());
        r.addProperty("customer_name", texto(b, "customer_name") != null ? texto(b, "customer_name") : "");
        r.addProperty("title", texto(b, "title") != null ? texto(b, "title") : "");
        r.addProperty("comment", texto(b, "comment") != null ? texto(b, "comment") : "");
        r.addProperty("rating", nota);
        r.addProperty("date", LocalDate.now(p.pais.zona).format(Pais.FECHA));
        p.pais.resenas.computeIfAbsent(pedido.restauranteId, k -> new ArrayList<>()).add(r);
        pedido.resena = r;
        return null;
    }

    /** Whether a voucher may be used now (by its dates). */
    static boolean vigente(Pais pais, JsonObject vale) {
        LocalDate hoy = LocalDate.now(pais.zona);
        String desde = texto(vale, "start_date");
        String hasta = texto(vale, "end_date");
        return (desde == null || !hoy.isBefore(LocalDate.parse(desde))) && (hasta == null || !hoy.isAfter(LocalDate.parse(hasta)));
    }

    static boolean valeVale(JsonObject vale, int restaurante) {
        JsonArray restaurantes = lista(vale, "_vendors");
        if (restaurantes.size() == 0) {
            return true;
        }
        for (JsonElement e : restaurantes) {
            if (e.getAsInt() == restaurante) {
                return true;
            }
        }
        return false;
    }

    /** The listed vouchers the customer has not used, valid now (and at the vendor, if named). */
    private static Object vales(Peticion p) {
        Pais.Cliente c = p.cliente();
        int restaurante = p.paramInt("vendor_id", 0);
        JsonArray items = new JsonArray();
        for (JsonObject vale : p.pais.vales.values()) {
            String codigo = texto(vale, "code");
            if (!logico(vale, "_listed") || !vigente(p.pais, vale) || c.valesUsados.contains(codigo.toUpperCase())
                    || restaurante > 0 && !valeVale(vale, restaurante)) {
                continue;
            }
            JsonObject push = new JsonObject();
            push.addProperty("voucher", codigo);
            push.addProperty("description", texto(vale, "description"));
            String hasta = texto(vale, "end_date");
            push.addProperty("expirationDate", hasta == null ? 0
                    : ZonedDateTime.of(LocalDate.parse(hasta).atTime(23, 59, 59), p.pais.zona).toInstant().toEpochMilli());
            push.addProperty("countryCode", p.pais.code);
            items.add(push);
        }
        return items(items);
    }
}
