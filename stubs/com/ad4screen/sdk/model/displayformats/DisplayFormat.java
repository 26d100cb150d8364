// Stand-in for the Ad4Screen (Accengage) SDK's base of the in-app display formats (File, LandingPage,
// LaunchActivity, Webservice, ...). Each format has an id and reads and writes itself as JSON.
package com.ad4screen.sdk.model.displayformats;

import com.ad4screen.sdk.common.persistence.JSONDeserializable;
import com.ad4screen.sdk.common.persistence.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DisplayFormat implements JSONSerializable, JSONDeserializable
{
    public String id;

    public abstract DisplayFormat parseJSON(String json) throws JSONException;

    /**
     * The JSON "type" a format writes.
     */
    public abstract String getTypeName();

    /**
     * The part every format shares; subclasses add their type and fields to it.
     */
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return jsonObject;
    }
}
