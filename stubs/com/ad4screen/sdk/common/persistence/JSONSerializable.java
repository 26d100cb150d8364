// Stand-in for the Ad4Screen (Accengage) SDK's persistence contract: an object that writes itself as JSON.
package com.ad4screen.sdk.common.persistence;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONSerializable
{
    JSONObject toJSON() throws JSONException;
}
