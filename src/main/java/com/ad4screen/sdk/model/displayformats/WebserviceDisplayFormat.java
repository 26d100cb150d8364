/*
 * A display format that holds a single web service URL and converts it to and from JSON. toJSON
 * adds the type name and url to the parent's object. parseJSON and fromJSON both call
 * populateFromJSON, which sets url only when the key is present and not null, then returns this
 * instance.
 */
package com.ad4screen.sdk.model.displayformats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webservice display format.
 */
public class WebserviceDisplayFormat extends DisplayFormat {
    private final String typeName = "com.ad4screen.sdk.model.displayformats.Webservice";
    private final String urlKey = "url";
    
    /**
     * URL
     */
    public String url;
    
    /* (non-Javadoc)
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

    public WebserviceDisplayFormat() {
    }

    /* (non-Javadoc)
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#toJSON()
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("type", typeName);
        // org.json removes the key when url is null, so the output then carries only the type and
        // the parent's fields.
        jsonObject.put(urlKey, url);
        return jsonObject;
    }
    
    /**
     * Parses JSON and updates current instance
     * 
     * @param json
     * 
     * @throws JSONException
     */
    public WebserviceDisplayFormat populateFromJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing or JSON-null url key keeps the current url, so parsing into an existing
        // instance never clears it.
        if(!jsonObject.isNull(urlKey)) {
            url = jsonObject.getString(urlKey);
        }
        return this;
    }

    /* (non-Javadoc)
     * @see com.ad4screen.sdk.model.displayformats.DisplayFormat#getTypeName()
     */
    @Override
    public String getTypeName() {
        // This matches the "type" value written by toJSON.
        return typeName;
    }
}
