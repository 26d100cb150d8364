/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): reads the seed
 * files that lie beside these classes (copied to the class path from stubs/).
 */
package com.global.foodpanda.android.servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

final class Semilla {
    private Semilla() {
    }

    static JsonElement leer(String nombre) {
        try (InputStream in = Semilla.class.getResourceAsStream(nombre)) {
            if (in == null) {
                throw new IllegalStateException("Seed file missing from the class path: " + nombre);
            }
            return JsonParser.parseString(ServidorGlobal.leer(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
