/*
 * Stand-in for the com.global app's REST API server (the delivery service's back end, which can't
 * be had). A small HTTP server (com.sun.net.httpserver) on 127.0.0.1:8090 answers every API path
 * the app's requests build, under /api/v5/<country code>/ (each country's "url" points there),
 * in the envelopes the app reads ({"status_code", "data"}, errors with exception_type or field
 * items). All state (accounts, tokens, addresses, orders, group orders, reviews, SMS codes) lives
 * in memory and starts from the seed files beside this class.
 *
 * The app's fixed https names (the country list, the update settings, the static vouchers) are
 * served by an HTTPS server of its own with a test certificate, reached through a CONNECT proxy on
 * 127.0.0.1:8091 that the JVM uses by its own settings (-Dhttps.proxyHost/-Dhttps.proxyPort and
 * -Djavax.net.ssl.trustStore=.../confianza.p12): the URLs in the code stay as written.
 *
 * Card payments answer unpaid ("refused") unless a test calls aceptarPagos(true).
 */
package com.global.foodpanda.android.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorGlobal {
    /** The API port: each country's url is http://127.0.0.1:8090/api/v5/<code>. */
    public static final int PUERTO = 8090;
    /** The CONNECT proxy the test JVM's https.proxyPort names. */
    public static final int PUERTO_PROXY = 8091;
    public static final String HOST_PAISES = "api.delivery-service.example";
    public static final String HOST_VALES = "api.shop.example";
    static final String PREFIJO = "/api/v5/";
    private static final String CLAVE_ALMACEN = "standin";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Who may call a route. */
    enum Acceso {
        /** no token needed */
        LIBRE,
        /** any token the server issued: client, guest or customer */
        TOKEN,
        /** a logged-in customer's token */
        CLIENTE
    }

    /** One API call: returns the "data" to wrap, a Respuesta for a whole answer, or throws ErrorApi. */
    interface Accion {
        Object atender(Peticion p) throws Exception;
    }

    private static class Ruta {
        final String metodo;
        final Pattern patron;
        final Acceso acceso;
        final Accion accion;

        Ruta(String metodo, String patron, Acceso acceso, Accion accion) {
            this.metodo = metodo;
            this.patron = Pattern.compile(patron);
            this.acceso = acceso;
            this.accion = accion;
        }
    }

    /** What a handler sees of a request. */
    static class Peticion {
        final String metodo;
        final String ruta;
        final Map<String, String> query;
        final String cuerpo;
        final List<String> grupos = new ArrayList<>();
        final Pais pais;
        final Pais.Sesion sesion;
        final ServidorGlobal servidor;

        Peticion(String metodo, String ruta, Map<String, String> query, String cuerpo, Pais pais, Pais.Sesion sesion, ServidorGlobal servidor) {
            this.metodo = metodo;
            this.ruta = ruta;
            this.query = query;
            this.cuerpo = cuerpo;
            this.pais = pais;
            this.sesion = sesion;
            this.servidor = servidor;
        }

        /** A query parameter, or null. */
        String param(String nombre) {
            String v = query.get(nombre);
            return v == null || v.isEmpty() ? null : v;
        }

        int paramInt(String nombre, int porDefecto) {
            String v = param(nombre);
            if (v == null) {
                return porDefecto;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw ErrorApi.de(400, "ApiInvalidParameterException", "Invalid " + nombre + ": " + v);
            }
        }

        /** The JSON body as an object; an empty object when there is none. */
        JsonObject json() {
            if (cuerpo == null || cuerpo.trim().isEmpty()) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(cuerpo);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw ErrorApi.de(400, "ApiInvalidJsonException", "The request body is not JSON");
            }
        }

        /** The form-urlencoded body. */
        Map<String, String> form() {
            return parsearQuery(cuerpo);
        }

        String grupo(int i) {
            return grupos.get(i);
        }

        /** The language the app asked for (language_id), or the country's default. */
        int idioma() {
            return paramInt("language_id", pais.idiomaPorDefecto());
        }

        Pais.Cliente cliente() {
            return sesion != null ? pais.clientes.get(sesion.clienteId) : null;
        }
    }

    /** A whole answer: HTTP status, body and content type. */
    static class Respuesta {
        final int http;
        final byte[] cuerpo;
        final String tipo;

        Respuesta(int http, byte[] cuerpo, String tipo) {
            this.http = http;
            this.cuerpo = cuerpo;
            this.tipo = tipo;
        }

        Respuesta(int http, String cuerpo, String tipo) {
            this(http, cuerpo.getBytes(StandardCharsets.UTF_8), tipo);
        }

        static Respuesta json(int http, JsonElement cuerpo) {
            return new Respuesta(http, GSON.toJson(cuerpo), "application/json; charset=utf-8");
        }

        static Respuesta html(String cuerpo) {
            return new Respuesta(200, cuerpo, "text/html; charset=utf-8");
        }
    }

    /** An error answer in the ApiError envelope. */
    static class ErrorApi extends RuntimeException {
        final int http;
        final JsonObject cuerpo;

        private ErrorApi(int http, JsonObject cuerpo, String texto) {
            super(texto);
            this.http = http;
            this.cuerpo = cuerpo;
        }

        /** {"status_code", "data": {"message", "developer_message", "exception_type"}} */
        static ErrorApi de(int http, String tipo, String mensaje) {
            return de(http, tipo, mensaje, mensaje);
        }

        static ErrorApi de(int http, String tipo, String mensaje, String paraDesarrollador) {
            JsonObject data = new JsonObject();
            data.addProperty("message", mensaje);
            data.addProperty("developer_message", paraDesarrollador);
            data.addProperty("exception_type", tipo);
            JsonObject cuerpo = new JsonObject();
            cuerpo.addProperty("status_code", http);
            cuerpo.add("data", data);
            return new ErrorApi(http, cuerpo, tipo + ": " + mensaje);
        }

        /** Field errors: {"data": {"items": [{"field_name", "violation_messages": [...]}]}} */
        static ErrorApi campos(Map<String, List<String>> errores) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, List<String>> e : errores.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("field_name", e.getKey());
                JsonArray mensajes = new JsonArray();
                for (String m : e.getValue()) {
                    mensajes.add(m);
                }
                item.add("violation_messages", mensajes);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            JsonObject cuerpo = new JsonObject();
            cuerpo.addProperty("status_code", 400);
            cuerpo.add("data", data);
            return new ErrorApi(400, cuerpo, "field errors " + errores.keySet());
        }

        /** The token is missing or unknown, or not a customer's where one is needed. */
        static ErrorApi oauth(String mensaje) {
            return de(401, "ApiOAuthFailedException", mensaje);
        }

        static ErrorApi noExiste(String que) {
            return de(404, "ApiObjectDoesNotExistException", "Not found: " + que, que + " does not exist");
        }
    }

    private final int puerto;
    private final List<Ruta> rutas = new ArrayList<>();
    private final Map<String, Pais> paises = new LinkedHashMap<>();
    private final JsonObject fijos;
    private HttpServer http;
    private HttpsServer https;
    private TunelConnect tunel;
    private ExecutorService hilos;

    /** When set, card payments with valid card data are authorised (a test's own call). */
    volatile boolean pagosAceptados;
    /** When set, card payments ask for 3-D Secure first (the country must enable it). */
    volatile boolean secure3D;
    /** Seconds between automatic order status steps; 0 = only on a test's call. */
    volatile int segundosPorPaso = 90;
    /** The banner over the vendor lists (set by banner(...)); none by default. */
    volatile JsonObject banner;

    private ServidorGlobal(int puerto) {
        this.puerto = puerto;
        JsonArray lista = Semilla.leer("paises.json").getAsJsonArray();
        for (JsonElement e : lista) {
            JsonObject meta = e.getAsJsonObject();
            String code = meta.get("code").getAsString();
            paises.put(code, new Pais(meta, Semilla.leer("pais-" + code + ".json").getAsJsonObject(),
                    Semilla.leer("restaurantes-" + code + ".json").getAsJsonObject(), urlBase(puerto, code)));
        }
        fijos = Semilla.leer("fijos.json").getAsJsonObject();
        Ubicacion.registrar(this);
        Restaurantes.registrar(this);
        Cuentas.registrar(this);
        Pedidos.registrar(this);
    }

    /** A fresh server on the usual ports, its state read anew from the seed. */
    public static ServidorGlobal arrancar() throws IOException {
        return arrancar(PUERTO, PUERTO_PROXY);
    }

    public static ServidorGlobal arrancar(int puerto, int puertoProxy) throws IOException {
        ServidorGlobal s = new ServidorGlobal(puerto);
        s.iniciar(puertoProxy);
        return s;
    }

    private void iniciar(int puertoProxy) throws IOException {
        hilos = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "global-standin");
            t.setDaemon(true);
            return t;
        });
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, puerto), 50);
        http.createContext("/", this::atenderApi);
        http.setExecutor(hilos);
        http.start();
        try {
            https = HttpsServer.create(new InetSocketAddress(local, 0), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
            https.createContext("/", this::atenderFijos);
            https.setExecutor(hilos);
            https.start();
            tunel = new TunelConnect(puertoProxy, new HashSet<>(Arrays.asList(HOST_PAISES, HOST_VALES)), https.getAddress().getPort());
        } catch (IOException | RuntimeException e) {
            parar();
            throw e;
        }
    }

    public void parar() {
        if (tunel != null) {
            tunel.parar();
        }
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
        if (hilos != null) {
            hilos.shutdownNow();
        }
    }

    static String urlBase(int puerto, String pais) {
        return "http://127.0.0.1:" + puerto + PREFIJO + pais;
    }

    // ------------------------------------------------------------------ what a test may do

    /** The country with this code (its accounts, orders, outbox...). */
    public Pais pais(String code) {
        Pais p = paises.get(code);
        if (p == null) {
            throw new IllegalArgumentException("No seed country " + code);
        }
        return p;
    }

    /** Card payments with valid card data are paid from now on (true) or refused (false). */
    public void aceptarPagos(boolean aceptar) {
        pagosAceptados = aceptar;
    }

    /** Card payments go through a 3-D Secure page first. */
    public void pedir3DSecure(boolean pedir) {
        secure3D = pedir;
    }

    /** The customer has one more saved card, as a paid order that keeps a new card leaves it. */
    public void guardarTarjeta(String code, String email, String numero, String titular) {
        Pais p = pais(code);
        synchronized (p) {
            Pedidos.guardarTarjeta(p, p.clientePorEmail(email), numero, titular);
        }
    }

    /** Seconds between automatic status steps of the orders; 0 stops them. */
    public void segundosPorPaso(int segundos) {
        segundosPorPaso = segundos;
    }

    /**
     * The app settings of the update check (uploads/update.json): the lowest app versions that may
     * go on without updating ("force_update") or without being asked to ("should_update"); "" = none.
     */
    public void versionesMinimas(String forzar, String sugerir) {
        JsonObject update = new JsonObject();
        update.addProperty("force_update", forzar);
        update.addProperty("should_update", sugerir);
        fijos.add("update", update);
    }

    /** The country's service closes (is_opened false) until the given time text, or null. */
    public void cerrarPais(String code, String abreA) {
        Pais p = pais(code);
        synchronized (p) {
            p.configuracion.addProperty("is_opened", false);
            p.configuracion.addProperty("opens_at", abreA);
        }
    }

    /** The vendor gets an event with this message (shown to whom opens the vendor). */
    public void anunciar(String code, int restaurante, String mensaje) {
        Pais p = pais(code);
        synchronized (p) {
            JsonObject accion = new JsonObject();
            accion.addProperty("type", "message");
            accion.addProperty("message", mensaje);
            JsonArray acciones = new JsonArray();
            acciones.add(accion);
            JsonObject evento = new JsonObject();
            evento.add("actions", acciones);
            JsonObject v = p.restaurante(restaurante);
            if (!v.has("_events") || !v.get("_events").isJsonArray()) {
                v.add("_events", new JsonArray());
            }
            v.getAsJsonArray("_events").add(evento);
        }
    }

    /** The vendor lists show this banner from now on; its deeplink is a link query ("v=1&a=101"). */
    public void banner(String titulo, String subtitulo, String enlace) {
        JsonObject b = new JsonObject();
        b.addProperty("title", titulo);
        b.addProperty("subtitle", subtitulo);
        b.add("url", JsonNull.INSTANCE);
        b.addProperty("deeplink", enlace);
        banner = b;
    }

    /** Moves the order one status on (as the restaurant and the rider would), in any country. */
    public void avanzarPedido(String codigo) {
        buscarPedido(codigo).avanzar(true);
    }

    /** The order's current status code (2 site, 4 payment, 11 accepted, 14 on the way, 16 delivered...). */
    public int estadoPedido(String codigo) {
        return buscarPedido(codigo).estadoActual();
    }

    /** The restaurant declines the order (13). */
    public void rechazarPedido(String codigo) {
        buscarPedido(codigo).cancelar(13);
    }

    /** The last SMS code "sent" to this customer, or null. */
    public String ultimoSms(String email) {
        for (Pais p : paises.values()) {
            Pais.Cliente c = p.clientePorEmail(email);
            if (c != null && c.codigoSms != null) {
                return c.codigoSms;
            }
        }
        return null;
    }

    /** The mails "sent" (password resets, order confirmations), oldest first. */
    public List<String> correos(String email) {
        List<String> r = new ArrayList<>();
        for (Pais p : paises.values()) {
            List<String> m = p.buzon.get(email.toLowerCase());
            if (m != null) {
                r.addAll(m);
            }
        }
        return r;
    }

    private Pais.Pedido buscarPedido(String codigo) {
        for (Pais p : paises.values()) {
            Pais.Pedido pedido = p.pedidos.get(codigo);
            if (pedido != null) {
                return pedido;
            }
        }
        throw new IllegalArgumentException("No order " + codigo);
    }

    // ------------------------------------------------------------------ routing

    void ruta(String metodo, String patron, Acceso acceso, Accion accion) {
        rutas.add(new Ruta(metodo, patron, acceso, accion));
    }

    private void atenderApi(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            r = despachar(ex);
        } catch (ErrorApi e) {
            r = Respuesta.json(e.http, e.cuerpo);
        } catch (Exception e) {
            e.printStackTrace();
            r = Respuesta.json(500, ErrorApi.de(500, "ApiException", "Internal error").cuerpo);
        }
        enviar(ex, r);
    }

    private Respuesta despachar(HttpExchange ex) throws Exception {
        String camino = ex.getRequestURI().getRawPath();
        if (!camino.startsWith(PREFIJO)) {
            throw ErrorApi.noExiste("path " + camino);
        }
        String resto = camino.substring(PREFIJO.length());
        int barra = resto.indexOf('/');
        String code = barra < 0 ? resto : resto.substring(0, barra);
        Pais pais = paises.get(code);
        if (pais == null) {
            throw ErrorApi.noExiste("country " + code);
        }
        String ruta = barra < 0 ? "" : decodificar(resto.substring(barra + 1));
        String metodo = ex.getRequestMethod();
        Map<String, String> query = parsearQuery(ex.getRequestURI().getRawQuery());
        String cuerpo = leer(ex.getRequestBody());
        boolean rutaConocida = false;
        for (Ruta r : rutas) {
            Matcher m = r.patron.matcher(ruta);
            if (!m.matches()) {
                continue;
            }
            rutaConocida = true;
            if (!r.metodo.equals(metodo)) {
                continue;
            }
            Pais.Sesion sesion = sesion(ex, pais, r.acceso);
            Peticion p = new Peticion(metodo, ruta, query, cuerpo, pais, sesion, this);
            for (int i = 1; i <= m.groupCount(); i++) {
                p.grupos.add(m.group(i));
            }
            Object data;
            synchronized (pais) {
                data = r.accion.atender(p);
            }
            if (data instanceof Respuesta) {
                return (Respuesta) data;
            }
            JsonObject sobre = new JsonObject();
            sobre.addProperty("status_code", "POST".equals(metodo) ? 201 : 200);
            sobre.add("data", data == null ? JsonNull.INSTANCE : (JsonElement) data);
            return Respuesta.json(200, sobre);
        }
        if (rutaConocida) {
            throw ErrorApi.de(405, "MethodNotAllowedHttpException", "Method " + metodo + " not allowed on /" + ruta);
        }
        throw ErrorApi.noExiste("path /" + ruta);
    }

    /** The caller's session from "Authorization: Bearer", checked against what the route needs. */
    private static Pais.Sesion sesion(HttpExchange ex, Pais pais, Acceso acceso) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Pais.Sesion s = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            s = pais.sesiones.get(auth.substring(7).trim());
        }
        if (acceso == Acceso.TOKEN && s == null) {
            throw ErrorApi.oauth(auth == null ? "An access token is required" : "The access token is not valid");
        }
        if (acceso == Acceso.CLIENTE && (s == null || s.tipo != Pais.Sesion.Tipo.CLIENTE)) {
            throw ErrorApi.oauth(s == null ? "A customer login is required" : "This call needs a logged-in customer");
        }
        return s;
    }

    /** The fixed https names: the country list, the update settings, the static vouchers. */
    private void atenderFijos(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String camino = ex.getRequestURI().getPath();
        Respuesta r;
        if (HOST_PAISES.equals(host) && "/configuration/getmobilecountries".equals(camino)) {
            JsonArray lista = new JsonArray();
            for (Pais p : paises.values()) {
                lista.add(p.paraLista());
            }
            JsonObject sobre = new JsonObject();
            sobre.addProperty("status_code", 200);
            sobre.add("data", lista);
            r = Respuesta.json(200, sobre);
        } else if (HOST_PAISES.equals(host) && "/uploads/update.json".equals(camino)) {
            JsonObject sobre = new JsonObject();
            sobre.addProperty("status", true);
            sobre.add("data", fijos.get("update"));
            r = Respuesta.json(200, sobre);
        } else if (HOST_VALES.equals(host) && "/uploads/voucher.json".equals(camino)) {
            JsonObject sobre = new JsonObject();
            sobre.addProperty("status", true);
            sobre.add("data", fijos.get("static_vouchers"));
            r = Respuesta.json(200, sobre);
        } else {
            r = Respuesta.json(404, ErrorApi.noExiste(host + camino).cuerpo);
        }
        enviar(ex, r);
    }

    private static void enviar(HttpExchange ex, Respuesta r) throws IOException {
        byte[] bytes = r.cuerpo;
        ex.getResponseHeaders().set("Content-Type", r.tipo);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        // no keep-alive: a test's next server is a new process-side socket
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(r.http, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    // ------------------------------------------------------------------ helpers

    private static SSLContext contextoTls() throws IOException {
        try {
            KeyStore almacen = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(almacenTls())) {
                almacen.load(in, CLAVE_ALMACEN.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(almacen, CLAVE_ALMACEN.toCharArray());
            // the first provider's TLS: under Robolectric that is Conscrypt, as on the client side
            SSLContext contexto = SSLContext.getInstance("TLS");
            contexto.init(kmf.getKeyManagers(), null, null);
            return contexto;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS set-up of the stand-in failed", e);
        }
    }

    /** The server keystore lies beside the trust store the JVM was given (confianza.p12). */
    private static File almacenTls() {
        String confianza = System.getProperty("javax.net.ssl.trustStore");
        if (confianza != null) {
            File f = new File(new File(confianza).getParentFile(), "servidor-https.p12");
            if (f.isFile()) {
                return f;
            }
        }
        return new File("stubs/com/global/foodpanda/android/servidor/servidor-https.p12");
    }

    static String leer(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }

    static Map<String, String> parsearQuery(String crudo) {
        Map<String, String> m = new LinkedHashMap<>();
        if (crudo == null || crudo.isEmpty()) {
            return m;
        }
        for (String par : crudo.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String k = decodificar(igual < 0 ? par : par.substring(0, igual));
            String v = igual < 0 ? "" : decodificar(par.substring(igual + 1));
            m.put(k, v);
        }
        return m;
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // small JSON helpers shared by the endpoint classes

    static String texto(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int entero(JsonObject o, String k, int porDefecto) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) {
            return porDefecto;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            try {
                return (int) Double.parseDouble(e.getAsString().trim());
            } catch (RuntimeException ex2) {
                return porDefecto;
            }
        }
    }

    static double decimal(JsonObject o, String k, double porDefecto) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) {
            return porDefecto;
        }
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return porDefecto;
        }
    }

    static boolean logico(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString()) || "1".equals(e.getAsString()));
    }

    static JsonArray lista(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static double redondear(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** {"items": [...], "total_count", "available_count", "returned_count"} */
    static JsonObject items(JsonArray items) {
        return items(items, items.size());
    }

    static JsonObject items(JsonArray items, int total) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("total_count", total);
        data.addProperty("available_count", total);
        data.addProperty("returned_count", items.size());
        return data;
    }

    static JsonPrimitive si(boolean v) {
        return new JsonPrimitive(v);
    }
}
