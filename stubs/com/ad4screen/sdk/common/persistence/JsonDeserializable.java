// Stand-in for the Ad4Screen (Accengage) SDK's persistence contract: an object that reads itself from JSON
// and returns the result (itself or an instance it made).
package com.ad4screen.sdk.common.persistence;

import org.json.JSONException;

public interface JsonDeserializable
{
    Object fromJSON(String json) throws JSONException;
}
