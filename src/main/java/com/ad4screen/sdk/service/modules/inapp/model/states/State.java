/*
 * Base of the in-app state conditions: it answers matches2 with false and serializes to null. Its
 * parse sends a JSON object to the concrete state type whose key that object contains. Subclasses
 * override the type key, the matching and the JSON handling.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states;

import com.ad4screen.sdk.common.persistence.JSONDeserializable;
import com.ad4screen.sdk.common.persistence.JSONSerializable;
import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.service.modules.inapp.model.states.composites.AllState;
import com.ad4screen.sdk.service.modules.inapp.model.states.composites.AnyState;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class State implements JSONSerializable, JSONDeserializable
{
    private ObjectSerializer serializer = new ObjectSerializer();

    public String getStateType()
    {
        return null;
    }

    public boolean matches2(Map<String, StateReference> states)
    {
        return false;
    }

    @Override
    public Object fromJSON(String json) throws JSONException
    {
        return parse(json);
    }

    public State parse(String json) throws JSONException
    {
        // Candidates are tried in this order, and the first whose type key is present and non-null
        // wins, so an object carrying several keys is read as the earliest one.
        State[] subStates = new State[] {new RegexState(), new StateReference(), new AllState(), new AnyState()};
        //Check if this json is a state
        JSONObject obj = new JSONObject(json);
        for (int i = 0; i < subStates.length; i++)
        {
            if (!obj.isNull(subStates[i].getStateType()))
            {
                //This can be deserialized by the description in subStates[i]
                return serializer.deserialize(obj.toString(), subStates[i]);
            }
        }

        // No known key was found, so the receiver is returned and an unrecognised object becomes a
        // state that never matches.
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        return null;
    }
}
