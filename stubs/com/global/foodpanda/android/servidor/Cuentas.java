/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): OAuth tokens
 * (client credentials and password grants), customers (register, read, edit, password, forgotten
 * password), guests, the address book, the mobile number and its SMS code, the newsletter and the
 * stored cards. Forms are checked against the country configuration's form elements.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the account endpoints of this in-memory API. registrar binds each method and path pattern
 * to a handler and its access level. Each handler reads the request through Peticion, changes the
 * country's state held in Pais (customers, sessions, addresses, cards, newsletter emails), and
 * either returns the body to send or throws ErrorApi. Customer and address forms are checked by
 * validar against the form_elements of the country configuration, so the accepted fields and their
 * patterns come from that data rather than from this class. A token is issued only for the one
 * fixed client id and secret, and the mobile confirmation code is only stored on the customer,
 * with nothing sending it.
 */
final class Cuentas {
    static final String CLIENT_ID = "android";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    static final int LARGO_MINIMO_CLAVE = 4;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PLANTILLA = Pattern.compile("\\{([a-z0-9_]+)\\}");

    private Cuentas() {
    }

    static void registrar(ServidorGlobal s) {
        s.ruta("POST", "oauth2/token", Acceso.LIBRE, Cuentas::token);
        s.ruta("GET", "customers/forgot_password/(.+)", Acceso.TOKEN, Cuentas::olvido);
        s.ruta("GET", "customers", Acceso.CLIENTE, p -> perfil(p.cliente()));
        s.ruta("POST", "customers", Acceso.TOKEN, Cuentas::registro);
        s.ruta("PUT", "customers", Acceso.CLIENTE, Cuentas::editar);
        s.ruta("PUT", "customers/password", Acceso.CLIENTE, Cuentas::cambiarClave);
        s.ruta("POST", "customers/create_guest", Acceso.TOKEN, Cuentas::invitado);
        s.ruta("GET", "customers/addresses", Acceso.CLIENTE, Cuentas::direcciones);
        s.ruta("POST", "customers/addresses", Acceso.CLIENTE, p -> guardarDireccion(p, p.cliente(), 0, p.json()));
        s.ruta("PUT", "customers/addresses/(\\d+)", Acceso.CLIENTE, p -> guardarDireccion(p, p.cliente(), Integer.parseInt(p.grupo(0)), p.json()));
        s.ruta("DELETE", "customers/addresses/(\\d+)", Acceso.CLIENTE, p -> {
            if (p.cliente().direcciones.remove(Integer.parseInt(p.grupo(0))) == null) {
                throw ErrorApi.noExiste("address " + p.grupo(0));
            }
            return null;
        });
        s.ruta("POST", "customers/confirmation", Acceso.CLIENTE, Cuentas::enviarSms);
        s.ruta("GET", "customers/verification", Acceso.CLIENTE, p -> verificacion(p.cliente()));
        s.ruta("POST", "customers/verification", Acceso.CLIENTE, Cuentas::verificar);
        s.ruta("PUT", "customers/mobilephone", Acceso.CLIENTE, Cuentas::cambiarMovil);
        s.ruta("POST", "newsletter/subscribe", Acceso.TOKEN, Cuentas::boletin);
        s.ruta("GET", "payments/adyen/cards", Acceso.CLIENTE, p -> {
            JsonArray tarjetas = new JsonArray();
            for (JsonObject t : p.cliente().tarjetas.values()) {
                tarjetas.add(t.deepCopy());
            }
            return items(tarjetas);
        });
        s.ruta("DELETE", "payments/adyen/cards/(\\d+)", Acceso.CLIENTE, p -> {
            if (p.cliente().tarjetas.remove(Long.parseLong(p.grupo(0))) == null) {
                throw ErrorApi.noExiste("card " + p.grupo(0));
            }
            return null;
        });
    }

    // ------------------------------------------------------------------ tokens

    /** The raw OAuth answer {"access_token", "token_type", "expires_in", "state"}, not wrapped. */
    private static Object token(Peticion p) {
        Map<String, String> f = p.form();
        if (!CLIENT_ID.equals(f.get("client_id")) || !CLIENT_SECRET.equals(f.get("client_secret"))) {
            return errorOauth(401, "invalid_client", "Unknown client");
        }
        Pais.Sesion sesion;
        String concesion = f.get("grant_type");
        if ("client_credentials".equals(concesion)) {
            sesion = p.pais.nuevaSesion(Pais.Sesion.Tipo.APP, 0);
        } else if ("password".equals(concesion)) {
            Pais.Cliente c = p.pais.clientePorEmail(f.get("username"));
            if (c == null || c.password == null || !c.password.equals(f.get("password"))) {
                return errorOauth(400, "invalid_grant", "The email or the password is not correct");
            }
            sesion = p.pais.nuevaSesion(Pais.Sesion.Tipo.CLIENTE, c.id);
        } else {
            return errorOauth(400, "unsupported_grant_type", "Unsupported grant type " + concesion);
        }
        JsonObject r = new JsonObject();
        r.addProperty("access_token", sesion.token);
        r.addProperty("token_type", "bearer");
        r.addProperty("expires_in", 86400);
        r.addProperty("scope", f.get("scope"));
        r.addProperty("state", f.get("state"));
        return Respuesta.json(200, r);
    }

    private static Respuesta errorOauth(int http, String error, String descripcion) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        r.addProperty("error_description", descripcion);
        return Respuesta.json(http, r);
    }

    // ------------------------------------------------------------------ forms

    /** The form elements of a configuration form ("customer_configuration"...). */
    static JsonArray elementos(Pais pais, String formulario) {
        JsonObject f = pais.configuracion.getAsJsonObject(formulario);
        return lista(f, "form_elements");
    }

    /**
     * Checks the text fields of a form (picker fields are checked by the caller): required ones
     * filled, each value matching its pattern. With parcial, absent fields are not required.
     */
    static Map<String, List<String>> validar(JsonArray elementos, JsonObject datos, boolean parcial) {
        Map<String, List<String>> errores = new LinkedHashMap<>();
        for (JsonElement e : elementos) {
            JsonObject el = e.getAsJsonObject();
            if (texto(el, "picker_type") != null) {
                continue;
            }
            String campo = texto(el, "field_name");
            String valor = texto(datos, campo);
            boolean vacio = valor == null || valor.trim().isEmpty();
            if (vacio) {
                if (logico(el, "is_required") && !(parcial && !datos.has(campo))) {
                    errores.put(campo, Collections.singletonList("This field is required"));
                }
                continue;
            }
            String patron = texto(el, "validation");
            if (patron != null && !Pattern.compile(patron).matcher(valor.trim()).matches()) {
                errores.put(campo, Collections.singletonList("Please check " + texto(el, "label")));
            }
        }
        return errores;
    }

    /** Copies the form's text fields from datos into the customer. */
    private static void copiar(JsonArray elementos, JsonObject datos, Pais.Cliente c) {
        for (JsonElement e : elementos) {
            JsonObject el = e.getAsJsonObject();
            String campo = texto(el, "field_name");
            if (texto(el, "picker_type") == null && datos.has(campo) && !datos.get(campo).isJsonNull()) {
                c.datos.put(campo, datos.get(campo).getAsString().trim());
            }
        }
    }

    // ------------------------------------------------------------------ customers

    /** The customer as the app keeps it, and whether a password is set (Facebook accounts have none). */
    private static JsonObject perfil(Pais.Cliente c) {
        JsonObject o = c.json();
        o.addProperty("has_password", c.password != null);
        return o;
    }

    private static Object registro(Peticion p) {
        JsonObject b = p.json();
        Map<String, List<String>> errores = validar(elementos(p.pais, "customer_configuration"), b, false);
        String clave = texto(b, "password");
        if (clave == null || clave.length() < LARGO_MINIMO_CLAVE) {
            errores.put("password", Collections.singletonList("The password needs at least " + LARGO_MINIMO_CLAVE + " characters"));
        }
        if (!errores.isEmpty()) {
            throw ErrorApi.campos(errores);
        }
        if (p.pais.clientePorEmail(texto(b, "email")) != null) {
            throw ErrorApi.de(400, "ApiCustomerAlreadyExistsException", "An account with this email already exists");
        }
        Pais.Cliente c = new Pais.Cliente(p.pais.nuevoCliente(), false);
        c.password = clave;
        copiar(elementos(p.pais, "customer_configuration"), b, c);
        c.datos.put("email", c.email().toLowerCase());
        p.pais.clientes.put(c.id, c);
        p.pais.enviarCorreo(c.email(), "Welcome, " + c.datos.get("first_name") + "! Your account is ready.");
        return perfil(c);
    }

    private static Object editar(Peticion p) {
        Pais.Cliente c = p.cliente();
        JsonObject b = p.json();
        Map<String, List<String>> errores = validar(elementos(p.pais, "customer_configuration"), b, true);
        if (!errores.isEmpty()) {
            throw ErrorApi.campos(errores);
        }
        String email = texto(b, "email");
        if (email != null) {
            Pais.Cliente otro = p.pais.clientePorEmail(email);
            if (otro != null && otro.id != c.id) {
                throw ErrorApi.de(400, "ApiCustomerAlreadyExistsException", "An account with this email already exists");
            }
        }
        String movil = c.datos.get("mobile_number");
        String prefijo = c.datos.get("mobile_country_code");
        copiar(elementos(p.pais, "customer_configuration"), b, c);
        if (!java.util.Objects.equals(movil, c.datos.get("mobile_number")) || !java.util.Objects.equals(prefijo, c.datos.get("mobile_country_code"))) {
            c.movilConfirmado = false;
            c.codigoSms = null;
        }
        return perfil(c);
    }

    private static Object cambiarClave(Peticion p) {
        Pais.Cliente c = p.cliente();
        JsonObject b = p.json();
        Map<String, List<String>> errores = new LinkedHashMap<>();
        if (!java.util.Objects.equals(c.password, texto(b, "current_password"))) {
            errores.put("current_password", Collections.singletonList("The current password is not correct"));
        }
        String nueva = texto(b, "password");
        if (nueva == null || nueva.length() < LARGO_MINIMO_CLAVE) {
            errores.put("password", Collections.singletonList("The password needs at least " + LARGO_MINIMO_CLAVE + " characters"));
        }
        if (!errores.isEmpty()) {
            throw ErrorApi.campos(errores);
        }
        c.password = nueva;
        return perfil(c);
    }

    private static Object olvido(Peticion p) {
        String email = p.grupo(0).trim();
        Pais.Cliente c = p.pais.clientePorEmail(email);
        if (c == null) {
            throw ErrorApi.de(404, "ApiObjectDoesNotExistException", "There is no account with this email", "Unknown customer email");
        }
        String enlace = p.pais.url + "/reset_password/" + Pais.aleatorio(24);
        p.pais.enviarCorreo(c.email(), "Reset your password: " + enlace);
        return null;
    }

    /** A guest customer with one address, and a token that orders as this guest. */
    private static Object invitado(Peticion p) {
        JsonObject b = p.json();
        JsonObject datos = b.has("customer") && b.get("customer").isJsonObject() ? b.getAsJsonObject("customer") : new JsonObject();
        JsonObject direccion = b.has("customer_address") && b.get("customer_address").isJsonObject()
                ? b.getAsJsonObject("customer_address") : new JsonObject();
        Map<String, List<String>> errores = validar(elementos(p.pais, "customer_configuration"), datos, false);
        errores.putAll(erroresDireccion(p.pais, direccion));
        if (!errores.isEmpty()) {
            throw ErrorApi.campos(errores);
        }
        if (p.pais.clientePorEmail(texto(datos, "email")) != null) {
            throw ErrorApi.de(400, "ApiCustomerAlreadyExistsException", "An account with this email already exists, please log in");
        }
        Pais.Cliente c = new Pais.Cliente(p.pais.nuevoCliente(), true);
        copiar(elementos(p.pais, "customer_configuration"), datos, c);
        p.pais.clientes.put(c.id, c);
        JsonObject guardada = direccionNueva(p.pais, 0, direccion);
        c.direcciones.put(entero(guardada, "id", 0), guardada);
        Pais.Sesion sesion = p.pais.nuevaSesion(Pais.Sesion.Tipo.INVITADO, c.id);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", sesion.token);
        r.add("customer", c.json());
        r.add("customer_address", plano(guardada));
        return r;
    }

    /** Only the primitive values (the guest's maps are String to String). */
    private static JsonObject plano(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                r.add(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    // ------------------------------------------------------------------ addresses

    private static Object direcciones(Peticion p) {
        int restaurante = p.paramInt("vendor_id", 0);
        JsonObject v = restaurante > 0 ? p.pais.restaurante(restaurante) : null;
        JsonArray r = new JsonArray();
        for (JsonObject d : p.cliente().direcciones.values()) {
            JsonObject copia = d.deepCopy();
            boolean reparte = v == null || p.pais.reparteA(v, p.pais.areas.get(entero(d, "area_id", 0)));
            copia.addProperty("is_delivery_available", reparte);
            r.add(copia);
        }
        return items(r);
    }

    /** The address form's checks: its text fields, the city, and the area or the coordinates. */
    static Map<String, List<String>> erroresDireccion(Pais pais, JsonObject d) {
        Map<String, List<String>> errores = validar(elementos(pais, "customer_address_configuration"), d, false);
        int ciudad = entero(d, "city_id", 0);
        if (!pais.ciudades.containsKey(ciudad)) {
            errores.put("city", Collections.singletonList("Choose a city"));
        }
        boolean conAreas = logico(pais.configuracion, "location_has_area");
        if (conAreas) {
            JsonObject area = pais.areas.get(entero(d, "area_id", 0));
            if (area == null || entero(area, "city_id", 0) != ciudad) {
                errores.put("area", Collections.singletonList("Choose an area of the city"));
            }
        } else if (decimal(d, "latitude", 0) == 0 && decimal(d, "longitude", 0) == 0) {
            errores.put("address_line1", Collections.singletonList("Choose the address on the list"));
        }
        return errores;
    }

    private static Object guardarDireccion(Peticion p, Pais.Cliente c, int id, JsonObject d) {
        if (id > 0 && !c.direcciones.containsKey(id)) {
            throw ErrorApi.noExiste("address " + id);
        }
        Map<String, List<String>> errores = erroresDireccion(p.pais, d);
        if (!errores.isEmpty()) {
            throw ErrorApi.campos(errores);
        }
        JsonObject guardada = direccionNueva(p.pais, id, d);
        c.direcciones.put(entero(guardada, "id", 0), guardada);
        return guardada.deepCopy();
    }

    private static JsonObject direccionNueva(Pais pais, int id, JsonObject d) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                r.add(e.getKey(), e.getValue());
            }
        }
        r.addProperty("id", id > 0 ? id : pais.nuevaDireccion());
        completarDireccion(pais, r);
        return r;
    }

    /**
     * Fills what the server works out: numeric ids, the city and area names under the form's picker
     * field names, the coordinates (the area's centre when none were given, the area from them when
     * given), and the formatted address from the form's list template.
     */
    static void completarDireccion(Pais pais, JsonObject d) {
        int ciudadId = entero(d, "city_id", 0);
        d.addProperty("city_id", ciudadId);
        JsonObject area = pais.areas.get(entero(d, "area_id", 0));
        double lat = decimal(d, "latitude", 0);
        double lon = decimal(d, "longitude", 0);
        if (area == null && (lat != 0 || lon != 0)) {
            area = pais.areaEn(lat, lon);
        }
        if (area != null && lat == 0 && lon == 0) {
            lat = decimal(area, "latitude", 0);
            lon = decimal(area, "longitude", 0);
        }
        d.addProperty("area_id", area != null ? entero(area, "id", 0) : 0);
        d.addProperty("latitude", lat);
        d.addProperty("longitude", lon);
        JsonObject ciudad = pais.ciudades.get(ciudadId);
        for (JsonElement e : elementos(pais, "customer_address_configuration")) {
            JsonObject el = e.getAsJsonObject();
            String tipo = texto(el, "picker_type");
            if ("city".equals(tipo) && ciudad != null) {
                d.addProperty(texto(el, "field_name"), texto(ciudad, "name"));
            } else if ("area".equals(tipo) && area != null) {
                d.addProperty(texto(el, "field_name"), texto(area, "name"));
            }
        }
        if (!d.has("postcode") && area != null) {
            d.addProperty("postcode", texto(area, "post_code"));
        }
        String plantilla = texto(pais.configuracion.getAsJsonObject("customer_address_configuration"), "list_template");
        StringBuffer sb = new StringBuffer();
        Matcher m = PLANTILLA.matcher(plantilla != null ? plantilla : "{address_line1}");
        while (m.find()) {
            String v = texto(d, m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : ""));
        }
        m.appendTail(sb);
        d.addProperty("formatted_customer_address", sb.toString().replaceAll("(, )+$", "").replaceAll("^(, )+", "").replace(", , ", ", "));
        d.addProperty("is_delivery_available", true);
    }

    // ------------------------------------------------------------------ mobile number

    private static JsonObject verificacion(Pais.Cliente c) {
        JsonObject r = new JsonObject();
        r.addProperty("is_mobile_confirmed", c.movilConfirmado);
        return r;
    }

    /** "Sends" a 4-digit code to the customer's mobile; a test reads it with ServidorGlobal.ultimoSms. */
    private static Object enviarSms(Peticion p) {
        Pais.Cliente c = p.cliente();
        String numero = c.datos.get("mobile_number");
        if (numero == null || numero.isEmpty()) {
            throw ErrorApi.campos(Collections.singletonMap("mobile_number", Collections.singletonList("Add your mobile number first")));
        }
        c.codigoSms = Pais.digitos(4);
        return null;
    }

    private static Object verificar(Peticion p) {
        Pais.Cliente c = p.cliente();
        String codigo = texto(p.json(), "confirmation_code");
        if (c.codigoSms == null || codigo == null || !c.codigoSms.equals(codigo.trim())) {
            throw ErrorApi.de(400, "ApiInvalidVerificationCodeException", "The code is not correct");
        }
        c.movilConfirmado = true;
        for (Pais.Pedido pedido : p.pais.pedidos.values()) {
            if (pedido.clienteId == c.id) {
                pedido.actualizar(p.servidor.segundosPorPaso);
            }
        }
        return verificacion(c);
    }

    private static Object cambiarMovil(Peticion p) {
        Pais.Cliente c = p.cliente();
        JsonObject b = p.json();
        JsonObject datos = new JsonObject();
        datos.add("mobile_country_code", b.has("mobile_country_code") ? b.get("mobile_country_code") : new JsonPrimitive(""));
        datos.add("mobile_number", b.has("mobile_number") ? b.get("mobile_number") : new JsonPrimitive(""));
        JsonArray soloMovil = new JsonArray();
        for (JsonElement e : elementos(p.pais, "customer_configuration")) {
            String campo = texto(e.getAsJsonObject(), "field_name");
            if ("mobile_country_code".equals(campo) || "mobile_number".equals(campo)) {
                soloMovil.add(e);
            }
        }
        Map<String, List<String>> errores = validar(soloMovil, datos, false);
        if (!errores.isEmpty()) {
            throw ErrorApi.campos(errores);
        }
        copiar(soloMovil, datos, c);
        c.movilConfirmado = false;
        c.codigoSms = null;
        return perfil(c);
    }

    private static Object boletin(Peticion p) {
        JsonObject b = p.json();
        String email = texto(b, "email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw ErrorApi.campos(Collections.singletonMap("email", Collections.singletonList("Please check the email")));
        }
        boolean nuevo = p.pais.boletin.add(email.trim().toLowerCase());
        if (nuevo) {
            p.pais.enviarCorreo(email.trim(), "You are subscribed to our newsletter.");
        }
        return new JsonPrimitive(nuevo ? "You are now subscribed to our newsletter" : "You were already subscribed");
    }
}
