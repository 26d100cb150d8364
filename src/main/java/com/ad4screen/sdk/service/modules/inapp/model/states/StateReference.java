package com.ad4screen.sdk.service.modules.inapp.model.states;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a named state with its current id. It is stored in the live state map and is also used as
 * an exact-match condition.
 */
public final class StateReference extends State
{
    /**
     * My Name
     */
    public String name;

    /**
     * My current state
     */
    public String id;

    public StateReference()
    {

    }

    public StateReference(String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public boolean matches2(Map<String, StateReference> states)
    {
        //If we don't have the state referenced, no match
        StateReference checkRef = states.get(name);
        if (checkRef == null)
            return false;

        //If we have a null state, no match
        if (name == null || id == null)
            return false;

        //If we have a different state, no match
        if (!name.equals(checkRef.name))
            return false;

        //Now just check if my ID equals the state's ID, ignoring case
        return id.equalsIgnoreCase(checkRef.id);
    }

    @Override
    public State parse(String json) throws JSONException
    {
        return parseJson(json);
    }

    @Override
    public Object fromJSON(String json) throws JSONException
    {
        return parseJson(json);
    }

    public StateReference parseJson(String json) throws JSONException
    {
        // The JSON key is the base State class name, not StateReference, and toJSON writes the
        // same key, so both sides must change together.
        JSONObject js = new JSONObject(json).getJSONObject("com.ad4screen.sdk.service.modules.inapp.model.states.State");
        // This fills and returns this instance instead of a new one. A second parse on the same
        // object overwrites the first result.
        this.name = js.getString("name");
        this.id = js.getString("id");
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject ret = new JSONObject();

        JSONObject args = new JSONObject();
        args.put("name", name);
        args.put("id", id);
        ret.put("com.ad4screen.sdk.service.modules.inapp.model.states.State", args);

        return ret;
    }

    @Override
    public String getStateType()
    {
        return "com.ad4screen.sdk.service.modules.inapp.model.states.State";
    }
}
