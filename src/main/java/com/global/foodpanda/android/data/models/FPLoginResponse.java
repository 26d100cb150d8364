/*
 * Turns a login response JSON object into an FPLoginResponse through a custom Gson deserializer.
 * Every primitive top-level value is kept as a string in a key-sorted map, and a non-primitive
 * "token" entry becomes OAuthData marked as logged in. Other nested objects, arrays and JSON nulls
 * are dropped, and input that is not a JSON object yields an empty response.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FPLoginResponse {

    @SerializedName("token")
    private OAuthData oauthData;

    /**
     * Key-sorted because it is a TreeMap; holds every top-level primitive as text, so 42 is stored
     * as "42" and true as "true".
     */
    private TreeMap<String, String> data;

    public FPLoginResponse() {
        data = new TreeMap<>();
    }

    public TreeMap<String, String> getData() {
        return data;
    }

    public OAuthData getOauthData() {
        return oauthData;
    }

    public static JsonDeserializer<FPLoginResponse> getDeserializer() {
        return new JsonDeserializer<FPLoginResponse>() {
            @Override
            public FPLoginResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return parseResponse(json, typeOfT, context);
            }

            public FPLoginResponse parseResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                FPLoginResponse result = new FPLoginResponse();
                if (json instanceof JsonObject) {
                    JsonObject jsonObject = json.getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();

                    for (Map.Entry<String, JsonElement> entry : entries) {
                        JsonElement value = entry.getValue();
                        // A primitive "token" lands here in data, not in oauthData, because only
                        // non-primitive entries reach the token branch.
                        if (value instanceof JsonPrimitive) {
                            String key = entry.getKey();
                            String stringValue = value.getAsString();
                            result.data.put(key, stringValue);
                        } else {
                            String key = entry.getKey();
                            if (key.equals("token")) {
                                result.oauthData = context.deserialize(entry.getValue(), OAuthData.class);
                                // The login flag is set only when the nested token deserialized to
                                // a non-null object.
                                if(result.oauthData != null) {
                                    result.oauthData.setIsLogedIn(true);
                                }
                            }
                        }
                    }
                }
                return result;
            }
        };
    }

}
