/*
 * Decides whether a backend body counts as a success regardless of the HTTP status, and
 * JsonRequest uses the answer to choose between parsing data and building an ApiError.
 */
package com.global.foodpanda.android.net.base;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class ApiResponse {

    /**
     * Returns true when the body's status_code is 200 or 201, otherwise when status is true;
     * {"status_code":404,"status":true} passes through the fallback. A decode failure, a
     * non-object body or a body lacking both fields gives false.
     */
    public static boolean isValid(NetworkResponse networkResponse) {

        try {
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
            //Check if response is 200 or 201:
            if (json.has("status_code") && (json.get("status_code").getAsInt() == 200 || json.get("status_code").getAsInt() == 201)) {
                return true;
            }
            //Fall back to the boolean status flag:
            if (json.has("status") && json.get("status").getAsBoolean()) {
                return true;
            }

        } catch (UnsupportedEncodingException | JsonSyntaxException | NoClassDefFoundError | IllegalStateException | OutOfMemoryError ignored) {

        }
        return false;
    }
}
