/*
 * Converts a JSON string into a Date for Gson by trying a fixed list of patterns in order. The
 * first pattern that parses wins; if none does, it throws a JsonParseException naming the input
 * and every pattern.
 */
package com.global.foodpanda.android.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer
        implements JsonDeserializer<Date> {

    /**
     * Order matters: SimpleDateFormat.parse need not consume the whole string, so a date-only
     * pattern placed first would accept a full timestamp and drop its time.
     */
    private static final String FORMATS[] = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "HH:mm"};

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        for (String format: DateDeserializer.FORMATS) {
            try {
                // A new formatter on each attempt means no SimpleDateFormat state is shared
                // between calls, and the US locale keeps parsing independent of the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                return sdf.parse(json.getAsString());
            } catch (ParseException e) {
                //failed, next try
            }
        }
        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                + "\". Supported formats: " + Arrays.toString(DateDeserializer.FORMATS));
    }
}
