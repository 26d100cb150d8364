/*
 * Downloads the translations for a language and turns them into a map from upper-cased key to a
 * value ready for display. The map is stored under the language code in SharedPreferencesData and
 * then delivered. getValueParsed turns each value's placeholders into Java format specifiers,
 * URL-decodes the result and then resolves numeric HTML entities one at a time through
 * decodeHtmlEntity. startTimestamp holds the time of construction and is reset each time start
 * runs.
 */
package com.global.foodpanda.android.net.requests;

import android.text.Html;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.TranslationItem;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.ApiResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GetTranslationsRequest extends JsonRequest<HashMap<String, String>> {

    private final String languageCode;
    private long startTimestamp;

    public GetTranslationsRequest(String languageCode, Listeners.FPLoadingListener loadingListener, VolleyListener<HashMap<String, String>> volleyListener) {
        // The TypeToken describes a list of TranslationItem, the shape getData parses, while the
        // delivered result is the HashMap built in parseResponse.
        super(Request.Method.GET, APIUrls.getTranslationsUrl(), null, volleyListener, loadingListener, new TypeToken<ArrayList<TranslationItem>>() {}.getType());
        startTimestamp = System.currentTimeMillis();

        this.languageCode = languageCode;
    }

    /**
     * Replaces only the first "&#...;" entity. For "a&#38;b", startingIndex is 1 and the ";" is at
     * 4 within the substring, so endingIndex becomes 6; characters 1 to 5 go through Html.fromHtml
     * and are put back between "a" and "b".
     */
    private static String decodeHtmlEntity(String value) {
        int startingIndex = value.indexOf("&#");
        if (startingIndex >= 0) {
            String tempString = value.substring(startingIndex);
            int endingIndex = tempString.indexOf(";");
            // The substring starts with "&", so indexOf(";") is never 0. Without a ";" it stays -1
            // and the value comes back unchanged.
            if (endingIndex > 0) {
                endingIndex += startingIndex + 1;
            }

            if (endingIndex > 0) {
                String htmlEntity = value.substring(startingIndex, endingIndex);
                String htmlOutput = Html.fromHtml(htmlEntity).toString();
                value = value.substring(0, startingIndex) + htmlOutput + value.substring(endingIndex);
            }
        }
        return value;
    }

    public static String getValueParsed(String originalValue) {
        if (!TextUtils.isEmpty(originalValue)) {
            String value = originalValue;
            int j = 1;
            // Each "%@" becomes a numbered, URL-escaped specifier. "%@ and %@" turns into
            // "%251%24s and %252%24s", which decoding turns into "%1$s and %2$s".
            int i = value.indexOf("%@");
            while (i >= 0) {
                value = value.replaceFirst("%@", "%25" + j + "%24s");
                i = value.indexOf("%@");
                j++;
            }

            i = value.indexOf("%%");
            while (i >= 0) {
                // "%%" becomes "%25%25", which decodes back to "%%", a literal percent in a format
                // string.
                value = value.replaceFirst("%%", "%25%25");
                i = value.indexOf("%%");
                j++;
            }

            // Decoding is skipped if "%s" is present, since "%s" is not a valid escape; decode
            // errors keep the value as is, apart from the escapes inserted above. A "+" is kept, not
            // decoded to a space.
            if (!value.contains("%s")) {
                try {
                    // The "+" is escaped first, since URLDecoder would otherwise turn it into a
                    // space.
                    value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
                } catch (Exception e) {
                    // On a decode error, only the inserted escapes are undone, so "%251%24s"
                    // becomes "%1$s".
                    value = value.replace("%25", "%").replace("%24", "$");
                }
            }
            // Entities are resolved one per pass. The loop stops when a pass changes nothing, for
            // example on "&#" with no ";".
            while (value.contains("&#")) {
                String tempValue = decodeHtmlEntity(value);
                if (TextUtils.equals(value, tempValue)) {
                    return value;
                }
                value = tempValue;
            }
            return value;
        } else {
            return originalValue;
        }
    }

    @Override
    protected JsonRequest<HashMap<String, String>> copy() {
        return new GetTranslationsRequest(languageCode, mLoadingListener, mVolleyListener);
    }

    @Override
    protected Response<HashMap<String, String>> parseResponse(NetworkResponse response) {
        Response<HashMap<String, String>> fpResponse;
        if (!ApiResponse.isValid(response)) {
            fpResponse = Response.error(new ApiError(response));
        } else {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                ArrayList<TranslationItem> list = (ArrayList<TranslationItem>) getData(jsonString);

                HashMap<String, String> hashmap = new HashMap<>();
                if (list != null) {
                    for (TranslationItem item : list) {
                        // Keys are upper-cased, so a later item whose upper-cased key matches an
                        // earlier one overwrites it.
                        hashmap.put(item.getKey().toUpperCase(new Locale("en_US")), getValueParsed(item.getValue()));
                    }
                }

                // Stored before delivery. A null list still stores and delivers an empty map.
                SharedPreferencesData.setTranslatedStrings(languageCode, hashmap);
                fpResponse = Response.success(hashmap, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                fpResponse = Response.error(new ParseError(e));
            }
        }

        return fpResponse;
    }

    @Override
    public void start() {
        // Reset so that getStartTimestamp measures from the latest start, including on a copy, not
        // from construction.
        startTimestamp = System.currentTimeMillis();
        super.start();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING_LANGUAGES;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }
}
