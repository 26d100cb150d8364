/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): baskets priced from
 * the menu (variations, choices and toppings, deals, vouchers, delivery fee, service fee, VAT,
 * minimum order), orders placed by customers and guests, their status and history, card payments
 * (card data decrypted and checked; paid only when a test has called aceptarPagos(true)), 3-D
 * Secure, and group orders.
 */
package com.global.foodpanda.android.servidor;

import static com.global.foodpanda.android.servidor.ServidorGlobal.decimal;
import static com.global.foodpanda.android.servidor.ServidorGlobal.entero;
import static com.global.foodpanda.android.servidor.ServidorGlobal.items;
import static com.global.foodpanda.android.servidor.ServidorGlobal.lista;
import static com.global.foodpanda.android.servidor.ServidorGlobal.logico;
import static com.global.foodpanda.android.servidor.ServidorGlobal.redondear;
import static com.global.foodpanda.android.servidor.ServidorGlobal.texto;

import com.global.foodpanda.android.servidor.ServidorGlobal.Acceso;
import com.global.foodpanda.android.servidor.ServidorGlobal.ErrorApi;
import com.global.foodpanda.android.servidor.ServidorGlobal.Peticion;
import com.global.foodpanda.android.servidor.ServidorGlobal.Respuesta;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Pedidos {
    private Pedidos() {
    }

    static void registrar(ServidorGlobal s) {
        s.ruta("POST", "orders/calculate", Acceso.TOKEN, p -> calcular(p, p.json(), p.cliente()).respuesta);
        s.ruta("POST", "orders", Acceso.CLIENTE, p -> pedir(p, p.cliente()));
        s.ruta("POST", "orders/guest_order", Acceso.TOKEN, p -> pedir(p, invitadoDe(p)));
        // a guest's token reads the guest's own orders (the order history page after a guest checkout)
        s.ruta("GET", "orders/order_history", Acceso.TOKEN, Pedidos::historial);
        s.ruta("GET", "orders/([^/]+)/info", Acceso.TOKEN, p -> info(p, pedido(p, p.grupo(0)), incluyeCarrito(p)));
        s.ruta("GET", "orders/([^/]+)/status", Acceso.LIBRE, p -> info(p, pedido(p, p.grupo(0)), false));
        s.ruta("GET", "orders/([^/]+)/payment", Acceso.TOKEN, Pedidos::comprobarPago);
        s.ruta("POST", "payments/adyen/payment_one_click", Acceso.CLIENTE, p -> pagar(p, p.cliente()));
        s.ruta("POST", "payments/adyen/payment_one_click_guest", Acceso.TOKEN, p -> pagar(p, invitadoDe(p)));
        s.ruta("GET", "payments/adyen/3ds/([^/]+)", Acceso.LIBRE, Pedidos::pagina3ds);
        s.ruta("GET", "payments/adyen/3d-secure-complete-redirect", Acceso.LIBRE,
                p -> Respuesta.html("<html><body><p>Card verified. Returning to the app.</p></body></html>"));
        s.ruta("POST", "group_orders", Acceso.TOKEN, Pedidos::crearGrupo);
        s.ruta("POST", "group_orders/([^/]+)/participants", Acceso.TOKEN, Pedidos::unirse);
        s.ruta("PUT", "group_orders/([^/]+)/participants/([^/]+)/cart", Acceso.TOKEN, Pedidos::carritoDeGrupo);
        s.ruta("GET", "group_orders/([^/]+)/cart", Acceso.TOKEN, Pedidos::verGrupo);
        s.ruta("DELETE", "group_orders/([^/]+)/participants/([^/]+)", Acceso.TOKEN, Pedidos::salirDeGrupo);
        s.ruta("GET", "group_orders/([^/]+)/join", Acceso.LIBRE, Pedidos::invitacion);
    }

    // ------------------------------------------------------------------ basket

    /** A priced basket: the answer the app reads and what the order needs from it. */
    static class Calculo {
        JsonObject respuesta;
        JsonObject restaurante;
        JsonObject area;
        String expedicion;
        double total;
        double gastosEnvio;
        double diferenciaMinimo;
        JsonObject vale;
        JsonArray productos;
    }

    private static ErrorApi invalido(String tipo, String mensaje) {
        return ErrorApi.de(400, tipo, mensaje);
    }

    /** One basket line priced from the vendor's menu, with its options checked against the groups. */
    static JsonObject linea(JsonObject restaurante, JsonObject linea, List<Integer> ids) {
        int variacionId = entero(linea, "variation_id", 0);
        JsonObject[] hallado = Pais.variacion(restaurante, variacionId);
        if (hallado == null) {
            throw ErrorApi.de(404, "ApiObjectDoesNotExistException", "A dish of your basket is no longer on the menu",
                    "Unknown variation_id " + variacionId);
        }
        JsonObject producto = hallado[2];
        JsonObject variacion = hallado[3];
        int cantidad = entero(linea, "quantity", 1);
        if (cantidad < 1 || cantidad > 99) {
            throw invalido("ApiInvalidParameterException", "Invalid quantity of " + texto(producto, "name"));
        }
        Map<Integer, Double> porGrupo = new LinkedHashMap<>();
        double extras = 0;
        JsonArray toppings = new JsonArray();
        JsonArray choices = new JsonArray();
        for (String clave : new String[]{"toppings", "choices"}) {
            JsonArray grupos = lista(variacion, clave);
            for (JsonElement e : lista(linea, clave)) {
                JsonObject elegido = e.getAsJsonObject();
                int opcionId = entero(elegido, "id", 0);
                String lado = texto(elegido, "type") != null ? texto(elegido, "type") : "full";
                JsonObject grupo = null;
                JsonObject opcion = null;
                for (JsonElement g : grupos) {
                    for (JsonElement o : lista(g.getAsJsonObject(), "options")) {
                        if (entero(o.getAsJsonObject(), "id", -1) == opcionId) {
                            grupo = g.getAsJsonObject();
                            opcion = o.getAsJsonObject();
                        }
                    }
                }
                if (opcion == null) {
                    throw invalido("ApiInvalidProductOptionException", "An option of " + texto(producto, "name") + " is not available");
                }
                double parte = "full".equals(lado) ? 1.0 : 0.5;
                double precio = redondear(decimal(opcion, "price", 0) * parte);
                extras += precio;
                porGrupo.merge(entero(grupo, "id", 0), parte, Double::sum);
                JsonObject o = new JsonObject();
                o.addProperty("id", opcionId);
                o.addProperty("name", texto(opcion, "name"));
                o.addProperty("price", precio);
                o.addProperty("price_before_discount", precio);
                o.addProperty("position", lado);
                o.addProperty("is_available", true);
                ("toppings".equals(clave) ? toppings : choices).add(o);
            }
            for (JsonElement g : grupos) {
                JsonObject grupo = g.getAsJsonObject();
                double n = porGrupo.getOrDefault(entero(grupo, "id", 0), 0.0);
                int maximo = entero(grupo, "quantity_maximum", 0);
                int minimo = entero(grupo, "quantity_minimum", 0);
                if (maximo > 0 && n > maximo) {
                    throw invalido("ApiProductChoiceException", "Choose at most " + maximo + " of " + texto(grupo, "name"));
                }
                if (n < minimo) {
                    throw invalido("ApiProductChoiceException", "Choose " + minimo + " of " + texto(grupo, "name") + " for " + texto(producto, "name"));
                }
            }
        }
        boolean disponible = !producto.has("is_available") || logico(producto, "is_available");
        double unidad = decimal(variacion, "price", 0) + extras;
        double antes = decimal(variacion, "price_before_discount", decimal(variacion, "price", 0)) + extras;
        JsonObject r = new JsonObject();
        r.addProperty("product_variation_id", variacionId);
        r.addProperty("total_price", disponible ? redondear(unidad * cantidad) : 0);
        r.addProperty("total_price_before_discount", disponible ? redondear(antes * cantidad) : 0);
        r.addProperty("quantity", cantidad);
        r.addProperty("name", texto(producto, "name"));
        r.addProperty("variation_name", texto(variacion, "name"));
        r.addProperty("is_available", disponible);
        r.add("toppings", toppings);
        r.add("choices", choices);
        if (texto(linea, "group_order_user_code") != null) {
            r.addProperty("group_order_user_code", texto(linea, "group_order_user_code"));
            r.addProperty("group_order_user_name", texto(linea, "group_order_user_name"));
        }
        if (ids != null) {
            ids.add(entero(hallado[0], "id", 0));
            ids.add(entero(hallado[1], "id", 0));
            ids.add(entero(producto, "id", 0));
            ids.add(variacionId);
        }
        return r;
    }

    /** Prices the app's cart JSON (ShoppingCart.toJson) for the customer (null for none). */
    static Calculo calcular(Peticion p, JsonObject carrito, Pais.Cliente cliente) {
        Pais pais = p.pais;
        Calculo k = new Calculo();
        JsonObject lugar = carrito.has("location") && carrito.get("location").isJsonObject() ? carrito.getAsJsonObject("location") : null;
        if (lugar != null) {
            if ("area".equals(texto(lugar, "location_type"))) {
                k.area = pais.area(entero(lugar, "area_id", 0));
            } else if (lugar.has("latitude") && lugar.has("longitude")) {
                k.area = pais.areaEn(decimal(lugar, "latitude", 0), decimal(lugar, "longitude", 0));
            }
        }
        k.expedicion = texto(carrito, "expedition_type") != null ? texto(carrito, "expedition_type") : "delivery";
        JsonArray productos = lista(carrito, "products");
        if (productos.size() == 0) {
            throw invalido("ApiEmptyCartException", "Your basket is empty");
        }
        int restauranteId = entero(productos.get(0).getAsJsonObject(), "vendor_id", 0);
        JsonObject v = pais.restaurante(restauranteId);
        k.restaurante = v;
        JsonArray lineas = new JsonArray();
        List<int[]> idsPorLinea = new ArrayList<>();
        double subtotal = 0;
        double subtotalAntes = 0;
        double deGrupo = 0;
        for (JsonElement e : productos) {
            JsonObject l = e.getAsJsonObject();
            if (entero(l, "vendor_id", restauranteId) != restauranteId) {
                throw invalido("ApiInvalidParameterException", "A basket holds dishes of one restaurant only");
            }
            List<Integer> ids = new ArrayList<>();
            JsonObject r = linea(v, l, ids);
            lineas.add(r);
            idsPorLinea.add(new int[]{ids.get(0), ids.get(1), ids.get(2), ids.get(3)});
            subtotal += decimal(r, "total_price", 0);
            subtotalAntes += decimal(r, "total_price", 0);
            if (texto(l, "group_order_user_code") != null) {
                deGrupo += decimal(r, "total_price", 0);
            }
        }
        k.productos = productos;
        subtotal = redondear(subtotal);

        // deals of the vendor
        double descuento = 0;
        List<String> nombres = new ArrayList<>();
        for (JsonElement d : lista(v, "discounts")) {
            JsonObject oferta = d.getAsJsonObject();
            if (subtotal < decimal(oferta, "minimum_order_value", 0)) {
                continue;
            }
            String condicion = texto(oferta, "condition_type");
            int objeto = entero(oferta, "condition_object", 0);
            int nivel = condicion == null ? -1 : Math.max(-1, java.util.Arrays.asList("menu", "menucategory", "product", "productvariation")
                    .indexOf(condicion.toLowerCase(Locale.ROOT)));
            double base = 0;
            for (int i = 0; i < lineas.size(); i++) {
                if (nivel < 0 || idsPorLinea.get(i)[nivel] == objeto) {
                    base += decimal(lineas.get(i).getAsJsonObject(), "total_price", 0);
                }
            }
            if (base <= 0) {
                continue;
            }
            double dto = "percentage".equals(texto(oferta, "discount_type"))
                    ? base * decimal(oferta, "discount_amount", 0) / 100.0 : Math.min(decimal(oferta, "discount_amount", 0), base);
            descuento += redondear(dto);
            nombres.add(texto(oferta, "name"));
        }
        descuento = redondear(Math.min(descuento, subtotal));
        double trasDescuento = redondear(subtotal - descuento);

        // delivery
        double envio = 0;
        if ("delivery".equals(k.expedicion)) {
            if (k.area != null && !pais.reparteA(v, k.area)) {
                throw invalido("ApiVendorNotDeliveringException", texto(v, "name") + " does not deliver to " + texto(k.area, "name"));
            }
            envio = pais.gastosEnvio(v, k.area);
        } else if ("pickup".equals(k.expedicion)) {
            if (!logico(v, "_pickup")) {
                throw invalido("ApiPickupNotAvailableException", texto(v, "name") + " has no pickup");
            }
        } else {
            throw invalido("ApiInvalidParameterException", "Unknown expedition type " + k.expedicion);
        }
        k.gastosEnvio = envio;

        // voucher
        double valeTotal = 0;
        double descuentoEnvio = 0;
        JsonArray vales = new JsonArray();
        JsonArray codigos = lista(carrito, "vouchers");
        if (codigos.size() > 0 && !codigos.get(0).isJsonNull() && !codigos.get(0).getAsString().trim().isEmpty()) {
            JsonObject vale = vale(pais, codigos.get(0).getAsString().trim(), cliente, v, trasDescuento);
            k.vale = vale;
            String tipo = texto(vale, "type");
            if ("percentage".equals(tipo)) {
                valeTotal = redondear(trasDescuento * decimal(vale, "value", 0) / 100.0);
            } else if ("delivery_fee".equals(tipo)) {
                descuentoEnvio = envio;
                valeTotal = envio;
            } else {
                valeTotal = Math.min(decimal(vale, "value", 0), trasDescuento);
            }
            JsonObject salida = new JsonObject();
            salida.addProperty("id", entero(vale, "id", 0));
            salida.addProperty("code", texto(vale, "code"));
            salida.addProperty("type", tipo);
            salida.addProperty("value_type", tipo);
            salida.addProperty("value", String.valueOf(decimal(vale, "value", 0)));
            salida.addProperty("customer_code", cliente != null ? String.valueOf(cliente.id) : null);
            salida.addProperty("start_date", texto(vale, "start_date"));
            salida.addProperty("end_date", texto(vale, "end_date"));
            salida.addProperty("minimum_order_value", decimal(vale, "minimum_order_value", 0));
            vales.add(salida);
        }

        double tarifa = logico(v, "is_service_fee_enabled") ? redondear(trasDescuento * decimal(v, "service_fee_percentage_amount", 0) / 100.0) : 0;
        double tasa = logico(v, "is_service_tax_enabled") ? redondear(trasDescuento * decimal(v, "service_tax_percentage_amount", 0) / 100.0) : 0;
        double valeSinEnvio = valeTotal - descuentoEnvio;
        double total = redondear(Math.max(0, trasDescuento - valeSinEnvio + envio - descuentoEnvio + tarifa + tasa));
        double iva = logico(v, "is_vat_disabled") ? 0 : redondear(total - total / (1 + decimal(v, "vat_percentage_amount", 0) / 100.0));
        k.total = total;
        k.diferenciaMinimo = redondear(Math.max(0, decimal(v, "minimum_order_amount", 0) - trasDescuento));

        JsonObject cuenta = new JsonObject();
        cuenta.addProperty("subtotal", subtotal);
        cuenta.addProperty("subtotal_before_discount", redondear(subtotalAntes));
        cuenta.addProperty("subtotal_after_discount", trasDescuento);
        cuenta.addProperty("subtotal_after_discount_and_delivery_fee", redondear(trasDescuento + envio - descuentoEnvio));
        cuenta.addProperty("subtotal_after_discount_and_service_fee", redondear(trasDescuento + tarifa));
        cuenta.addProperty("subtotal_after_discount_and_delivery_fee_and_service_fee", redondear(trasDescuento + envio - descuentoEnvio + tarifa));
        cuenta.addProperty("total_value", total);
        cuenta.addProperty("container_charge", 0.0);
        cuenta.addProperty("delivery_fee", envio);
        cuenta.addProperty("vat_total", iva);
        cuenta.addProperty("voucher_total", valeTotal);
        cuenta.addProperty("discount_total", descuento);
        cuenta.addProperty("delivery_fee_discount", descuentoEnvio);
        cuenta.addProperty("service_tax_total", tasa);
        cuenta.addProperty("service_fee_total", tarifa);

        JsonObject delRestaurante = cuenta.deepCopy();
        delRestaurante.add("products", lineas);
        delRestaurante.addProperty("minimum_order_amount_difference", k.diferenciaMinimo);
        delRestaurante.addProperty("vendor_id", restauranteId);
        delRestaurante.addProperty("minimum_order_amount", decimal(v, "minimum_order_amount", 0));
        delRestaurante.addProperty("discount_text", nombres.isEmpty() ? null : String.join(", ", nombres));
        JsonArray porRestaurante = new JsonArray();
        porRestaurante.add(delRestaurante);

        k.respuesta = cuenta;
        cuenta.addProperty("group_joiner_total", redondear(deGrupo));
        cuenta.add("vendor_cart", porRestaurante);
        cuenta.add("voucher", vales);
        return k;
    }

    /** The voucher of a code, if it may be used on this basket; else the error the app shows. */
    static JsonObject vale(Pais pais, String codigo, Pais.Cliente cliente, JsonObject restaurante, double importe) {
        JsonObject vale = pais.vales.get(codigo.toUpperCase());
        if (vale == null) {
            throw invalido("ApiVoucherNotFoundException", "The voucher code " + codigo + " is not valid");
        }
        if (!Restaurantes.vigente(pais, vale)) {
            throw invalido("ApiVoucherExpiredException", "The voucher " + codigo + " has expired");
        }
        if (!logico(restaurante, "is_voucher_enabled") || !Restaurantes.valeVale(vale, entero(restaurante, "id", 0))) {
            throw invalido("ApiVoucherVendorException", "The voucher " + codigo + " is not valid at " + texto(restaurante, "name"));
        }
        if (logico(vale, "_customers_only") && (cliente == null || cliente.invitado)) {
            throw invalido("ApiVoucherCustomerRequiredException", "Log in to use the voucher " + codigo);
        }
        if (cliente != null && cliente.valesUsados.contains(codigo.toUpperCase())) {
            throw invalido("ApiVoucherUsedException", "You have already used the voucher " + codigo);
        }
        double minimo = decimal(vale, "minimum_order_value", 0);
        if (importe < minimo) {
            throw invalido("ApiVoucherMinimumOrderValueException",
                    String.format(Locale.ROOT, "The voucher %s needs an order of %.2f", codigo, minimo));
        }
        return vale;
    }

    // ------------------------------------------------------------------ orders

    /** The guest of a guest token, or the guest named by customer_id. */
    private static Pais.Cliente invitadoDe(Peticion p) {
        Pais.Cliente c = p.cliente();
        if (c == null) {
            c = p.pais.clientes.get(entero(p.json(), "customer_id", 0));
        }
        if (c == null) {
            throw ErrorApi.oauth("Create the guest customer first");
        }
        return c;
    }

    private static Object pedir(Peticion p, Pais.Cliente c) {
        Pais pais = p.pais;
        JsonObject b = p.json();
        int clienteDelCuerpo = entero(b, "customer_id", c.id);
        if (clienteDelCuerpo != c.id) {
            throw invalido("ApiInvalidParameterException", "The customer does not match the login");
        }
        Calculo k = calcular(p, b, c);
        JsonObject v = k.restaurante;
        if (!logico(pais.configuracion, "is_opened")) {
            throw invalido("ApiCountryClosedException", "We are closed now");
        }
        if (!pais.abierto(v)) {
            throw invalido("ApiVendorClosedException", texto(v, "name") + " is closed now");
        }
        if ("deny_bellow_minimum".equalsIgnoreCase(texto(pais.configuracion, "minimum_order_value")) && k.diferenciaMinimo > 0) {
            throw invalido("ApiMinimumOrderValueException", String.format(Locale.ROOT,
                    "The minimum order at %s is %.2f", texto(v, "name"), decimal(v, "minimum_order_amount", 0)));
        }
        JsonObject tipoPago = null;
        int tipoPagoId = entero(b, "payment_type_id", 0);
        for (JsonElement t : lista(v, "payment_types")) {
            if (entero(t.getAsJsonObject(), "id", -1) == tipoPagoId) {
                tipoPago = t.getAsJsonObject();
            }
        }
        if (tipoPago == null) {
            throw invalido("ApiPaymentTypeNotAvailableException", "Choose a way to pay");
        }
        String codigoPago = texto(tipoPago, "payment_type_code");
        boolean online = "adyen".equalsIgnoreCase(codigoPago) || "adyen_hpp".equalsIgnoreCase(codigoPago) || logico(tipoPago, "isHosted");
        if (b.has("change_for") && !b.get("change_for").isJsonNull()) {
            double cambio = leerImporte(texto(b, "change_for"));
            // 0: no change asked for.
            if (cambio > 0 && cambio < k.total) {
                throw ErrorApi.campos(Collections.singletonMap("change_for", Collections.singletonList("The change must be at least the total")));
            }
        }
        String direccion = texto(v, "address");
        if ("delivery".equals(k.expedicion)) {
            JsonObject d = c.direcciones.get(entero(b, "customer_address_id", 0));
            if (d == null) {
                throw ErrorApi.de(404, "ApiObjectDoesNotExistException", "Choose a delivery address", "Unknown customer_address_id");
            }
            if (!pais.reparteA(v, pais.areas.get(entero(d, "area_id", 0)))) {
                throw invalido("ApiAddressNotDeliverableException", texto(v, "name") + " does not deliver to this address");
            }
            direccion = texto(d, "formatted_customer_address");
        }
        if (b.has("expected_total_amount") && Math.abs(decimal(b, "expected_total_amount", k.total) - k.total) > 0.009) {
            throw invalido("ApiExpectedTotalAmountException", "The prices have changed, please check your basket");
        }
        Pais.Grupo grupo = grupoDe(pais, k.productos);
        if (grupo != null) {
            if (!grupo.abierto()) {
                throw invalido("ApiGroupClosedException", "The group order is closed");
            }
            if (b.has("group_order_version") && entero(b, "group_order_version", 0) != grupo.version) {
                throw invalido("ApiGroupOrderVersionException", "The group basket has changed, please check it again");
            }
        }
        boolean sms = !c.invitado && logico(pais.configuracion, "has_customer_sms_confirmation") && !c.movilConfirmado;
        String codigo = pais.code + "-" + Pais.aleatorio(4) + "-" + Pais.aleatorio(4);
        Pais.Pedido pedido = new Pais.Pedido(pais, pais.nuevoPedido(), codigo, c.id, entero(v, "id", 0), k.respuesta, b,
                k.expedicion, direccion, tipoPago, online, sms, k.vale != null ? texto(k.vale, "code") : null,
                "pickup".equals(k.expedicion) ? entero(v, "minimum_pickup_time", 15) : entero(v, "minimum_delivery_time", 30));
        pais.pedidos.put(codigo, pedido);
        if (k.vale != null) {
            c.valesUsados.add(texto(k.vale, "code").toUpperCase());
        }
        if (grupo != null) {
            grupo.cerrado = true;
        }
        if (c.email() != null) {
            pais.enviarCorreo(c.email(), String.format(Locale.ROOT, "Order %s at %s: %.2f", codigo, texto(v, "name"), k.total));
        }
        int pedidosDelCliente = 0;
        for (Pais.Pedido x : pais.pedidos.values()) {
            if (x.clienteId == c.id) {
                pedidosDelCliente++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", codigo);
        r.addProperty("total_value", k.total);
        r.addProperty("delivery_fee", k.gastosEnvio);
        r.addProperty("gross_profit", 0.0);
        r.addProperty("expected_delivery_duration", pedido.minutosEntrega);
        r.addProperty("number_of_orders", pedidosDelCliente);
        r.add("external_payment_url", JsonNull.INSTANCE);
        r.add("customer", c.json());
        r.add("hosted_payment_page_redirect", JsonNull.INSTANCE);
        r.addProperty("sms_verification_needed", sms);
        return r;
    }

    /** "12,50" or "12.50" as a number; -1 when it is no amount. */
    private static double leerImporte(String s) {
        if (s == null) {
            return -1;
        }
        String limpio = s.replaceAll("[^0-9,.]", "");
        int coma = limpio.lastIndexOf(',');
        int punto = limpio.lastIndexOf('.');
        if (coma > punto) {
            limpio = limpio.replace(".", "").replace(',', '.');
        } else {
            limpio = limpio.replace(",", "");
        }
        try {
            return Double.parseDouble(limpio);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Pais.Pedido pedido(Peticion p, String codigo) {
        Pais.Pedido pedido = p.pais.pedidos.get(codigo);
        if (pedido == null) {
            throw ErrorApi.noExiste("order " + codigo);
        }
        pedido.actualizar(p.servidor.segundosPorPaso);
        return pedido;
    }

    private static boolean incluyeCarrito(Peticion p) {
        String incluir = p.param("include");
        return incluir != null && incluir.contains("vendor_cart");
    }

    /** OrderStatusDetailsResponse (and the base fields of the history items). */
    private static JsonObject info(Peticion p, Pais.Pedido pedido, boolean conCarrito) {
        Pais pais = p.pais;
        JsonObject v = pais.restaurantes.get(pedido.restauranteId);
        int idioma = p.idioma();
        int estado = pedido.estadoActual();
        JsonObject r = new JsonObject();
        r.add("status_history", pedido.estados(idioma));
        r.add("ordered_at", pais.fecha(pedido.pedidoEn));
        r.add("confirmed_delivery_time", pais.fecha(pedido.pedidoEn + pedido.minutosEntrega * 60000L));
        r.addProperty("order_address", pedido.direccion);
        r.add("order_rating", pedido.resena != null ? pedido.resena.deepCopy() : JsonNull.INSTANCE);
        r.addProperty("sms_verification_needed", estado == 1);
        r.addProperty("order_id", pedido.id);
        r.addProperty("order_code", pedido.codigo);
        r.addProperty("voucher", pedido.vale);
        r.addProperty("has_been_reported_late", false);
        r.addProperty("internal_status_code", Pais.Pedido.codigoInterno(estado));
        r.addProperty("is_vendor_available", v != null && pais.abierto(v));
        r.addProperty("is_order_repeatable", v != null && pais.abierto(v));
        r.addProperty("is_order_repeatable_message", v != null && pais.abierto(v) ? null : "The restaurant is closed now");
        r.add("error_message", JsonNull.INSTANCE);
        r.addProperty("is_reviewable", (estado == 16 || estado == 15) && pedido.resena == null);
        r.addProperty("expedition_type", pedido.expedicion);
        if (conCarrito) {
            r.add("order_cart", pedido.calculo.deepCopy());
        }
        return r;
    }

    private static Object historial(Peticion p) {
        Pais.Cliente c = p.cliente();
        if (c == null) {
            throw ErrorApi.oauth("A customer login is required");
        }
        int limite = Math.max(1, p.paramInt("limit", 10));
        int desde = Math.max(0, p.paramInt("offset", 0));
        List<Pais.Pedido> suyos = new ArrayList<>();
        for (Pais.Pedido x : p.pais.pedidos.values()) {
            if (x.clienteId == c.id) {
                x.actualizar(p.servidor.segundosPorPaso);
                suyos.add(0, x);
            }
        }
        JsonArray pagina = new JsonArray();
        for (int i = desde; i < suyos.size() && i < desde + limite; i++) {
            Pais.Pedido x = suyos.get(i);
            JsonObject item = info(p, x, false);
            JsonObject v = p.pais.restaurantes.get(x.restauranteId);
            JsonObject restaurante = new JsonObject();
            for (String k : new String[]{"id", "code", "name", "logo", "is_vat_disabled", "is_vat_visible", "is_service_tax_enabled",
                    "is_service_tax_visible", "is_service_fee_enabled", "service_tax_percentage_amount", "vat_percentage_amount",
                    "service_fee_percentage_amount"}) {
                if (v.has(k)) {
                    restaurante.add(k, v.get(k).deepCopy());
                }
            }
            item.add("vendor", restaurante);
            item.add("current_status", x.estados(p.idioma()).get(0));
            item.addProperty("total_value", decimal(x.calculo, "total_value", 0));
            item.addProperty("subtotal", decimal(x.calculo, "subtotal", 0));
            item.addProperty("delivery_fee", decimal(x.calculo, "delivery_fee", 0));
            item.addProperty("order_already_rated", x.resena != null);
            item.add("order_cart", x.calculo.deepCopy());
            pagina.add(item);
        }
        return items(pagina, suyos.size());
    }

    // ------------------------------------------------------------------ card payments

    /** Luhn check of a card number. */
    static boolean luhn(String numero) {
        int suma = 0;
        boolean doble = false;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int d = numero.charAt(i) - '0';
            if (doble) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            suma += d;
            doble = !doble;
        }
        return suma % 10 == 0;
    }

    static String marca(String numero) {
        if (numero.startsWith("4")) {
            return "visa";
        }
        if (numero.matches("^(5[1-5]|2[2-7]).*")) {
            return "mc";
        }
        if (numero.matches("^3[47].*")) {
            return "amex";
        }
        return "card";
    }

    private static Object pagar(Peticion p, Pais.Cliente c) {
        Pais pais = p.pais;
        JsonObject b = p.json();
        Pais.Pedido pedido = pais.pedidos.get(texto(b, "order_code"));
        if (pedido == null) {
            throw ErrorApi.noExiste("order " + texto(b, "order_code"));
        }
        if (pedido.clienteId != c.id) {
            throw invalido("ApiInvalidParameterException", "This order belongs to another customer");
        }
        if (c.invitado && texto(b, "customer_email") != null && !texto(b, "customer_email").equalsIgnoreCase(c.email())) {
            throw invalido("ApiInvalidParameterException", "The email does not match the order");
        }
        if (!pedido.online) {
            throw invalido("ApiPaymentException", "This order is not paid by card");
        }
        if (pedido.pagado) {
            throw invalido("ApiPaymentException", "This order is already paid");
        }
        double total = decimal(pedido.calculo, "total_value", 0);
        if (Math.abs(decimal(b, "amount", -1) - total) > 0.009) {
            throw invalido("ApiPaymentAmountException", "The amount does not match the order");
        }
        String cifrado = texto(b, "encrypted_payment_data");
        JsonObject tarjeta = null;
        if (cifrado != null) {
            String claro = Cifrado.descifrar(cifrado);
            if (claro == null) {
                throw invalido("ApiPaymentException", "The card data could not be read");
            }
            tarjeta = JsonParser.parseString(claro).getAsJsonObject();
        }
        String guardadaId = texto(b, "credit_card_id");
        JsonObject guardada = null;
        if (guardadaId != null) {
            try {
                guardada = c.tarjetas.get(Long.parseLong(guardadaId));
            } catch (NumberFormatException e) {
                guardada = null;
            }
            if (guardada == null) {
                throw ErrorApi.noExiste("credit card " + guardadaId);
            }
            String cvc = texto(tarjeta, "cvc");
            if (cvc != null && !cvc.matches("^[0-9]{3,4}$")) {
                throw invalido("ApiPaymentException", "The security code is not valid");
            }
        } else {
            revisarTarjeta(tarjeta);
        }
        if (p.servidor.secure3D && logico(pais.configuracion, "is_adyen3_d_s_enabled")) {
            pedido.esperando3DS = true;
            JsonObject r = new JsonObject();
            r.addProperty("status", "3d-secure");
            r.addProperty("html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"get\" action=\""
                    + pais.url + "/payments/adyen/3ds/" + pedido.codigo + "\"><noscript><button>Continue</button></noscript></form></body></html>");
            return r;
        }
        boolean guardar = guardada == null && !c.invitado && logico(b, "is_credit_card_store_active");
        return estadoPago(autorizar(p, pedido, c, guardar ? tarjeta : null));
    }

    /** A new card: number (Luhn), expiry not past, security code, holder. */
    private static void revisarTarjeta(JsonObject tarjeta) {
        if (tarjeta == null) {
            throw invalido("ApiPaymentException", "Card data is missing");
        }
        String numero = texto(tarjeta, "number") != null ? texto(tarjeta, "number").replaceAll("[\\s-]", "") : "";
        if (!numero.matches("^[0-9]{12,19}$") || !luhn(numero)) {
            throw invalido("ApiPaymentException", "The card number is not valid");
        }
        try {
            int mes = Integer.parseInt(texto(tarjeta, "expiryMonth"));
            int anio = Integer.parseInt(texto(tarjeta, "expiryYear"));
            if (mes < 1 || mes > 12 || YearMonth.of(anio, mes).isBefore(YearMonth.now())) {
                throw invalido("ApiPaymentException", "The card has expired");
            }
        } catch (NumberFormatException | NullPointerException e) {
            throw invalido("ApiPaymentException", "The expiry date is not valid");
        }
        String cvc = texto(tarjeta, "cvc");
        if (cvc == null || !cvc.matches(numero.matches("^3[47].*") ? "^[0-9]{4}$" : "^[0-9]{3}$")) {
            throw invalido("ApiPaymentException", "The security code is not valid");
        }
        String titular = texto(tarjeta, "holderName");
        if (titular == null || titular.trim().isEmpty()) {
            throw invalido("ApiPaymentException", "The card holder's name is missing");
        }
    }

    /** Pays the order when payments are accepted (a test's call), storing a new card if asked. */
    private static boolean autorizar(Peticion p, Pais.Pedido pedido, Pais.Cliente c, JsonObject tarjetaAGuardar) {
        if (!p.servidor.pagosAceptados) {
            return false;
        }
        pedido.pagado = true;
        pedido.actualizar(p.servidor.segundosPorPaso);
        if (tarjetaAGuardar != null) {
            guardarTarjeta(p.pais, c, texto(tarjetaAGuardar, "number"), texto(tarjetaAGuardar, "holderName"));
        }
        return true;
    }

    /** The customer's saved cards get this one (its last digits and brand). */
    static void guardarTarjeta(Pais pais, Pais.Cliente c, String numero, String titular) {
        numero = numero.replaceAll("[\\s-]", "");
        JsonObject guardada = new JsonObject();
        long id = pais.nuevaTarjeta();
        guardada.addProperty("id", id);
        guardada.addProperty("holder_name", titular);
        guardada.addProperty("end_number", numero.substring(numero.length() - 4));
        guardada.addProperty("brand", marca(numero));
        c.tarjetas.put(id, guardada);
    }

    private static JsonObject estadoPago(boolean pagado) {
        JsonObject r = new JsonObject();
        r.addProperty("status", pagado ? "successful" : "refused");
        r.add("html", JsonNull.INSTANCE);
        return r;
    }

    /** After the 3-D Secure page: paid or refused. */
    private static Object comprobarPago(Peticion p) {
        Pais.Pedido pedido = pedido(p, p.grupo(0));
        Pais.Cliente c = p.cliente();
        if (c == null || pedido.clienteId != c.id) {
            throw invalido("ApiInvalidParameterException", "This order belongs to another customer");
        }
        if (!pedido.pagado && pedido.esperando3DS) {
            pedido.esperando3DS = false;
            autorizar(p, pedido, c, null);
        }
        return estadoPago(pedido.pagado);
    }

    /** The bank's check page; its button leads to the address the app watches for. */
    private static Object pagina3ds(Peticion p) {
        Pais.Pedido pedido = p.pais.pedidos.get(p.grupo(0));
        if (pedido == null) {
            throw ErrorApi.noExiste("order " + p.grupo(0));
        }
        String vuelta = p.pais.url + "/payments/adyen/3d-secure-complete-redirect?order_code=" + pedido.codigo;
        return Respuesta.html("<html><body><h1>Card check</h1><p>Order " + pedido.codigo + "</p>"
                + "<form method=\"get\" action=\"" + vuelta + "\"><button>Confirm</button></form></body></html>");
    }

    // ------------------------------------------------------------------ group orders

    private static Pais.Grupo grupo(Peticion p, String codigo) {
        Pais.Grupo g = p.pais.grupos.get(codigo.toUpperCase());
        if (g == null) {
            throw ErrorApi.noExiste("group order " + codigo);
        }
        return g;
    }

    /** The group whose participants' lines the basket holds, or null. */
    private static Pais.Grupo grupoDe(Pais pais, JsonArray productos) {
        for (JsonElement e : productos) {
            String usuario = texto(e.getAsJsonObject(), "group_order_user_code");
            if (usuario != null) {
                for (Pais.Grupo g : pais.grupos.values()) {
                    if (g.participantes.containsKey(usuario)) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject grupoJson(Pais pais, Pais.Grupo g, String usuario, boolean dueno) {
        JsonObject r = new JsonObject();
        r.addProperty("group_code", g.codigo);
        if (dueno) {
            r.addProperty("owner_code", g.codigoDueno);
        }
        r.addProperty("user_code", usuario);
        r.addProperty("deeplink", g.enlace);
        r.addProperty("landing_page", pais.url + "/group_orders/" + g.codigo + "/join");
        r.addProperty("expires_at", g.caduca);
        r.addProperty("group_name", g.nombre);
        return r;
    }

    private static Object crearGrupo(Peticion p) {
        if (!logico(p.pais.configuracion, "is_group_order_enabled")) {
            throw invalido("ApiGroupOrderDisabledException", "Group orders are not available here");
        }
        JsonObject b = p.json();
        JsonObject v = p.pais.restaurante(entero(b, "vendor_id", 0));
        String nombre = texto(b, "group_name");
        if (nombre == null || nombre.trim().isEmpty()) {
            throw ErrorApi.campos(Collections.singletonMap("group_name", Collections.singletonList("Give the group a name")));
        }
        String codigo;
        do {
            codigo = Pais.aleatorio(6).toUpperCase(Locale.ROOT);
        } while (p.pais.grupos.containsKey(codigo));
        Pais.Cliente c = p.cliente();
        String usuario = Pais.aleatorio(10);
        String enlace = texto(b, "deeplink");
        Pais.Grupo g = new Pais.Grupo(codigo, Pais.aleatorio(16), usuario, entero(v, "id", 0), texto(v, "name"),
                enlace != null ? enlace : "", nombre.trim(), Pais.ahora() / 1000 + 3 * 3600);
        g.participantes.put(usuario, c != null && c.datos.get("first_name") != null ? c.datos.get("first_name") : "Owner");
        p.pais.grupos.put(codigo, g);
        return grupoJson(p.pais, g, usuario, true);
    }

    private static Object unirse(Peticion p) {
        Pais.Grupo g = grupo(p, p.grupo(0));
        if (!g.abierto()) {
            throw invalido("ApiGroupClosedException", "This group order is closed");
        }
        String nombre = texto(p.json(), "user_name");
        if (nombre == null || nombre.trim().isEmpty()) {
            throw ErrorApi.campos(Collections.singletonMap("user_name", Collections.singletonList("Tell the group your name")));
        }
        String usuario = Pais.aleatorio(10);
        g.participantes.put(usuario, nombre.trim());
        return grupoJson(p.pais, g, usuario, false);
    }

    private static Object carritoDeGrupo(Peticion p) {
        Pais.Grupo g = grupo(p, p.grupo(0));
        String usuario = p.grupo(1);
        if (!g.abierto()) {
            throw invalido("ApiGroupClosedException", "This group order is closed");
        }
        if (!g.participantes.containsKey(usuario)) {
            throw ErrorApi.noExiste("participant " + usuario);
        }
        JsonObject v = p.pais.restaurante(g.restauranteId);
        JsonArray guardados = new JsonArray();
        for (JsonElement e : lista(p.json(), "products")) {
            JsonObject l = e.getAsJsonObject();
            if (entero(l, "vendor_id", g.restauranteId) != g.restauranteId) {
                throw invalido("ApiInvalidParameterException", "The group orders at " + g.restauranteNombre);
            }
            linea(v, l, null);
            JsonObject copia = new JsonObject();
            copia.addProperty("quantity", entero(l, "quantity", 1));
            copia.addProperty("variation_id", entero(l, "variation_id", 0));
            copia.addProperty("group_order_user_code", usuario);
            copia.addProperty("group_order_user_name", g.participantes.get(usuario));
            copia.addProperty("vendor_id", g.restauranteId);
            copia.add("choices", lista(l, "choices").deepCopy());
            copia.add("toppings", lista(l, "toppings").deepCopy());
            guardados.add(copia);
        }
        g.carritos.put(usuario, guardados);
        g.version++;
        return null;
    }

    private static Object verGrupo(Peticion p) {
        Pais.Grupo g = grupo(p, p.grupo(0));
        if (!g.codigoDueno.equals(p.param("owner_code"))) {
            throw invalido("ApiInvalidOwnerCodeException", "Only the owner sees the group basket");
        }
        JsonArray productos = new JsonArray();
        for (JsonArray l : g.carritos.values()) {
            for (JsonElement e : l) {
                productos.add(e.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("group_order_version", g.version);
        r.add("products", productos);
        return r;
    }

    private static Object salirDeGrupo(Peticion p) {
        Pais.Grupo g = grupo(p, p.grupo(0));
        String usuario = p.grupo(1);
        if (g.cerrado) {
            throw invalido("ApiGroupClosedException", "This group order is closed");
        }
        // the owner leaves with the owner code (what the app sends for the owner): that closes the group
        if (!g.participantes.containsKey(usuario) && !usuario.equals(g.codigoDueno)) {
            throw ErrorApi.noExiste("participant " + usuario);
        }
        if (usuario.equals(g.usuarioDueno) || usuario.equals(g.codigoDueno)) {
            g.cerrado = true;
        } else {
            g.participantes.remove(usuario);
            g.carritos.remove(usuario);
            g.version++;
        }
        return null;
    }

    private static Object invitacion(Peticion p) {
        Pais.Grupo g = grupo(p, p.grupo(0));
        return Respuesta.html("<html><body><h1>" + g.nombre + "</h1><p>Join the group order at " + g.restauranteNombre
                + " with the code <b>" + g.codigo + "</b>.</p></body></html>");
    }
}
