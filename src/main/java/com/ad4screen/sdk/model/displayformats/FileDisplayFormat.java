/*
 * A display format that carries file content as a string and converts it to and from JSON.
 * parseJSON and fromJSON both delegate to populateFromJSON, which fills this instance and returns
 * it. toJSON adds the type name and the content to the object built by the parent.
 */
package com.ad4screen.sdk.model.displayformats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File display format
 */
public class FileDisplayFormat extends DisplayFormat {
    /**
     * The same string is written under "type" by toJSON and returned by getTypeName.
     */
    private final String typeName = "com.ad4screen.sdk.model.displayformats.File";
    private final String contentKey = "content";

    /**
     * File content
     */
    public transient String content;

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
     * Populates this instance from JSON
     * 
     * @param json
     * 
     * @throws JSONException
     */
    public FileDisplayFormat populateFromJSON(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // isNull is true both for a missing key and for JSON null, so in either case content keeps
        // its current value.
        if(!jsonObject.isNull(contentKey)) {
            content = jsonObject.getString(contentKey);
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
        // org.json drops the key when the value is null, so null content is left out and a later
        // parse keeps whatever content it already had.
        jsonObject.put(contentKey, content);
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
