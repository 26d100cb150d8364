/*
 * A display format for a landing page that holds how it opens (web view or system view) and a
 * DisplayConfig, converted to and from JSON. The DisplayConfig is stored as a string produced by
 * ObjectSerializer, so it is nested text rather than a nested JSON object. The constructor's
 * defaults, Webview and an empty DisplayConfig, stay in place for any key that is missing or null
 * in parsed JSON.
 */
package com.ad4screen.sdk.model.displayformats;

import com.ad4screen.sdk.common.persistence.ObjectSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing page display format
 */
public class LandingPageDisplayFormat extends DisplayFormat {
    private final String typeName = "com.ad4screen.sdk.model.displayformats.LandingPage";
    private final String openTypeKey = "openType";
    private final String displayKey = "display";

    /**
     * Open Type (Web or System View)
     */
    public OpenType openType;

    /**
     * Display config
     */
    public DisplayConfig display;

    public enum OpenType {
        /**
         * Open in a Web View
         */
        Webview,
        /**
         * Open in the System View
         */
        System
    }

    private ObjectSerializer serializer;

    public LandingPageDisplayFormat() {
        serializer = new ObjectSerializer();
        display = new DisplayConfig();
        openType = OpenType.Webview;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#parseJSON(java.lang.String)
     */
    @Override
    public DisplayFormat parseJSON(String json) throws JSONException {
        return populateFromJSON(json);
    }

    @Override
    public Object fromJSON(String json) throws JSONException {
        return populateFromJSON(json);
    }

    /**
     * Populate instance from JSON
     * 
     * @param json
     */
    public LandingPageDisplayFormat populateFromJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if(!jsonObject.isNull(displayKey)) {
            // The serializer fills a new DisplayConfig, which then replaces the previous one.
            display = serializer.deserialize(jsonObject.getString(displayKey), new DisplayConfig());
        }

        if(!jsonObject.isNull(openTypeKey)) {
            // The text must match a constant name exactly, for example "Webview" or "System"; any
            // other string makes valueOf throw IllegalArgumentException, not JSONException.
            openType = OpenType.valueOf(jsonObject.getString(openTypeKey));
        }
        return this;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#toJSON()
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("type", typeName);

        // An enum's toString gives its constant name, which is what valueOf expects when parsing.
        // openType must be non-null here.
        jsonObject.put(openTypeKey, openType.toString());
        // A null display is left out, so parsing the result back keeps the default DisplayConfig.
        if(display != null) {
            jsonObject.put(displayKey, serializer.serialize(display));
        }
        return jsonObject;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#getTypeName()
     */
    @Override
    public String getTypeName() {
        return typeName;
    }
}
