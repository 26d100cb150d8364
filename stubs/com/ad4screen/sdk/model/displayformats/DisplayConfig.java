// Stand-in for the Ad4Screen (Accengage) SDK's display settings of a landing page. None of its settings are
// used here, so it writes an empty JSON object and reads nothing.
package com.ad4screen.sdk.model.displayformats;

import com.ad4screen.sdk.common.persistence.JSONDeserializable;
import com.ad4screen.sdk.common.persistence.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayConfig implements JSONSerializable, JSONDeserializable
{
    public DisplayConfig()
    {
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        return new JSONObject();
    }

    @Override
    public Object fromJSON(String json) throws JSONException
    {
        return this;
    }
}
