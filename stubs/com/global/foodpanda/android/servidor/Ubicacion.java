/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): the country
 * configuration, translations, cities, areas and geocoding (area countries and polygon
 * countries), CMS pages, and the pictures the seed names (plain one-colour PNGs).
 */
package com.global.foodpanda.android.servidor;

import static com.global.foodpanda.android.servidor.ServidorGlobal.decimal;
import static com.global.foodpanda.android.servidor.ServidorGlobal.entero;
import static com.global.foodpanda.android.servidor.ServidorGlobal.items;
import static com.global.foodpanda.android.servidor.ServidorGlobal.texto;

import com.global.foodpanda.android.servidor.ServidorGlobal.Acceso;
import com.global.foodpanda.android.servidor.ServidorGlobal.ErrorApi;
import com.global.foodpanda.android.servidor.ServidorGlobal.Peticion;
import com.global.foodpanda.android.servidor.ServidorGlobal.Respuesta;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Ubicacion {
    private Ubicacion() {
    }

    static void registrar(ServidorGlobal s) {
        s.ruta("GET", "configuration", Acceso.LIBRE, p -> p.pais.configuracion.deepCopy());
        s.ruta("GET", "translations", Acceso.LIBRE, Ubicacion::traducciones);
        s.ruta("GET", "cities", Acceso.LIBRE, Ubicacion::ciudades);
        s.ruta("GET", "areas/geocoding", Acceso.LIBRE, Ubicacion::areas);
        s.ruta("GET", "areas/geocoding_reverse", Acceso.LIBRE, Ubicacion::areaInversa);
        s.ruta("GET", "addresses/geocoding", Acceso.LIBRE, Ubicacion::direcciones);
        s.ruta("GET", "addresses/extended_details", Acceso.LIBRE, Ubicacion::detalles);
        s.ruta("GET", "addresses/geocoding_reverse", Acceso.LIBRE, Ubicacion::direccionInversa);
        s.ruta("GET", "cms", Acceso.LIBRE, p -> items(p.pais.cms.deepCopy()));
        s.ruta("GET", "images/([a-z0-9-]+)\\.png", Acceso.LIBRE, p -> new Respuesta(200, png(p.grupo(0)), "image/png"));
    }

    private static Object traducciones(Peticion p) {
        JsonObject t = p.pais.traducciones != null ? p.pais.traducciones.getAsJsonObject(String.valueOf(p.idioma())) : null;
        JsonArray lista = new JsonArray();
        if (t != null) {
            for (Map.Entry<String, JsonElement> e : t.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("label_key", e.getKey());
                item.addProperty("translation", e.getValue().getAsString());
                lista.add(item);
            }
        }
        return items(lista);
    }

    private static Object ciudades(Peticion p) {
        JsonArray lista = new JsonArray();
        for (JsonObject c : p.pais.ciudades.values()) {
            JsonObject ciudad = new JsonObject();
            ciudad.addProperty("id", entero(c, "id", 0));
            ciudad.addProperty("name", texto(c, "name"));
            ciudad.add("main_areas", c.has("main_areas") ? c.get("main_areas").deepCopy() : new JsonArray());
            ciudad.addProperty("is_top_city", ServidorGlobal.logico(c, "is_top_city"));
            lista.add(ciudad);
        }
        return items(lista);
    }

    /** An area as the app reads it (without the seed's radius and polygon). */
    static JsonObject area(JsonObject a) {
        JsonObject r = new JsonObject();
        r.addProperty("id", entero(a, "id", 0));
        r.addProperty("name", texto(a, "name"));
        r.addProperty("post_code", texto(a, "post_code"));
        r.addProperty("latitude", decimal(a, "latitude", 0));
        r.addProperty("longitude", decimal(a, "longitude", 0));
        r.addProperty("city_id", entero(a, "city_id", 0));
        r.addProperty("city", texto(a, "city"));
        r.add("sub_areas", JsonNull.INSTANCE);
        return r;
    }

    /** The areas of a city (or of all cities), optionally those matching a post code or name. */
    private static Object areas(Peticion p) {
        Integer ciudad = p.param("city_id") != null ? p.paramInt("city_id", 0) : null;
        if (ciudad != null) {
            p.pais.ciudad(ciudad);
        }
        String nombre = p.param("name");
        String buscado = nombre != null ? nombre.trim().toLowerCase(Locale.ROOT) : null;
        JsonArray lista = new JsonArray();
        for (JsonObject a : p.pais.areas.values()) {
            if (ciudad != null && entero(a, "city_id", 0) != ciudad) {
                continue;
            }
            if (buscado != null && !buscado.isEmpty()) {
                String cp = texto(a, "post_code");
                boolean porCodigo = cp != null && cp.startsWith(buscado);
                boolean porNombre = texto(a, "name").toLowerCase(Locale.ROOT).contains(buscado);
                if (!porCodigo && !porNombre) {
                    continue;
                }
            }
            lista.add(area(a));
        }
        return items(lista);
    }

    private static double[] coordenadas(Peticion p) {
        try {
            return new double[]{Double.parseDouble(p.param("latitude")), Double.parseDouble(p.param("longitude"))};
        } catch (RuntimeException e) {
            throw ErrorApi.de(400, "ApiInvalidParameterException", "latitude and longitude are required");
        }
    }

    /** The area (and its city) at a point, as {"city", "area"} items. */
    private static Object areaInversa(Peticion p) {
        double[] c = coordenadas(p);
        JsonArray lista = new JsonArray();
        JsonObject a = p.pais.areaEn(c[0], c[1]);
        if (a != null) {
            JsonObject ciudad = new JsonObject();
            ciudad.addProperty("id", entero(a, "city_id", 0));
            ciudad.addProperty("name", texto(a, "city"));
            JsonObject item = new JsonObject();
            item.add("city", ciudad);
            item.add("area", area(a));
            lista.add(item);
        }
        return items(lista);
    }

    /** A street address of the seed as an Area: street, number, coordinates and its delivery area. */
    static JsonObject direccion(Pais pais, JsonObject calle) {
        double lat = decimal(calle, "latitude", 0);
        double lon = decimal(calle, "longitude", 0);
        JsonObject area = pais.areaEn(lat, lon);
        JsonObject ciudad = pais.ciudades.get(entero(calle, "city_id", 0));
        String nombreCiudad = ciudad != null ? texto(ciudad, "name") : "";
        JsonObject r = new JsonObject();
        r.addProperty("id", 0);
        r.addProperty("street", texto(calle, "street"));
        r.addProperty("house_number", texto(calle, "house_number"));
        r.addProperty("post_code", texto(calle, "post_code"));
        r.addProperty("city", nombreCiudad);
        r.addProperty("district", area != null ? texto(area, "name") : null);
        r.addProperty("latitude", lat);
        r.addProperty("longitude", lon);
        r.addProperty("city_id", entero(calle, "city_id", 0));
        r.addProperty("area_id", area != null ? entero(area, "id", 0) : 0);
        r.addProperty("name", texto(calle, "street") + " " + texto(calle, "house_number"));
        r.addProperty("short_formatted_address", texto(calle, "street") + " " + texto(calle, "house_number"));
        r.addProperty("formatted_address", texto(calle, "street") + " " + texto(calle, "house_number") + ", "
                + texto(calle, "post_code") + " " + nombreCiudad);
        r.addProperty("extended_details_id", texto(calle, "id"));
        return r;
    }

    /** Street addresses whose text holds every word searched, in the city (and area) given. */
    private static Object direcciones(Peticion p) {
        String nombre = p.param("name");
        if (nombre == null || nombre.trim().isEmpty()) {
            throw ErrorApi.campos(java.util.Collections.singletonMap("name", java.util.Collections.singletonList("Type a street")));
        }
        String[] palabras = normal(nombre).split("[\\s,]+");
        Integer ciudad = p.param("city_id") != null ? p.paramInt("city_id", 0) : null;
        int areaId = p.paramInt("area_id", 0);
        JsonArray lista = new JsonArray();
        for (JsonObject calle : p.pais.calles) {
            if (ciudad != null && entero(calle, "city_id", 0) != ciudad) {
                continue;
            }
            String todo = normal(texto(calle, "street") + " " + texto(calle, "house_number") + " " + texto(calle, "post_code"));
            boolean todas = true;
            for (String w : palabras) {
                if (!w.isEmpty() && !todo.contains(w)) {
                    todas = false;
                    break;
                }
            }
            if (!todas) {
                continue;
            }
            JsonObject d = direccion(p.pais, calle);
            if (areaId > 0 && entero(d, "area_id", 0) != areaId) {
                continue;
            }
            lista.add(d);
        }
        return items(lista);
    }

    private static Object detalles(Peticion p) {
        String id = p.param("extended_details_id");
        for (JsonObject calle : p.pais.calles) {
            if (texto(calle, "id").equals(id)) {
                return direccion(p.pais, calle);
            }
        }
        throw ErrorApi.noExiste("extended_details_id " + id);
    }

    /** The nearest seed address within 300 m, else the bare point when it lies in a delivery area. */
    private static Object direccionInversa(Peticion p) {
        double[] c = coordenadas(p);
        JsonArray lista = new JsonArray();
        JsonObject mejor = null;
        double mejorKm = 0.3;
        for (JsonObject calle : p.pais.calles) {
            double km = Pais.distanciaKm(c[0], c[1], decimal(calle, "latitude", 0), decimal(calle, "longitude", 0));
            if (km <= mejorKm) {
                mejor = calle;
                mejorKm = km;
            }
        }
        if (mejor != null) {
            lista.add(direccion(p.pais, mejor));
        } else {
            JsonObject area = p.pais.areaEn(c[0], c[1]);
            if (area != null) {
                JsonObject r = new JsonObject();
                r.addProperty("id", 0);
                r.addProperty("latitude", c[0]);
                r.addProperty("longitude", c[1]);
                r.addProperty("city", texto(area, "city"));
                r.addProperty("city_id", entero(area, "city_id", 0));
                r.addProperty("area_id", entero(area, "id", 0));
                String texto = String.format(Locale.ROOT, "%.5f, %.5f", c[0], c[1]);
                r.addProperty("formatted_address", texto);
                r.addProperty("short_formatted_address", texto);
                lista.add(r);
            }
        }
        return items(lista);
    }

    private static String normal(String s) {
        String sinTildes = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return sinTildes.toLowerCase(Locale.ROOT);
    }

    /** A 48x48 PNG of one colour taken from the name. */
    static byte[] png(String nombre) throws IOException {
        int h = nombre.hashCode();
        byte r = (byte) (0x60 + (h & 0x7f));
        byte g = (byte) (0x60 + ((h >> 8) & 0x7f));
        byte b = (byte) (0x60 + ((h >> 16) & 0x7f));
        int lado = 48;
        ByteArrayOutputStream filas = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(filas)) {
            for (int y = 0; y < lado; y++) {
                z.write(0);
                for (int x = 0; x < lado; x++) {
                    z.write(new byte[]{r, g, b});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(lado).putInt(lado).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        trozo(png, "IHDR", ihdr.array());
        trozo(png, "IDAT", filas.toByteArray());
        trozo(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void trozo(ByteArrayOutputStream out, String tipo, byte[] datos) throws IOException {
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(datos.length).array());
        out.write(t);
        out.write(datos);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
