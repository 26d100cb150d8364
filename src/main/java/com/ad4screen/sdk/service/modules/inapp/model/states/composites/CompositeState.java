/*
 * Shared base for the All and Any state conditions: it keeps an ordered list of child states and
 * converts that list to and from JSON, leaving the combining logic to subclasses. The JSON form is
 * one object whose key is the subclass type name and whose value is an array of child state
 * objects. Each child is written through an ObjectSerializer and read by handing its JSON and a
 * new plain State to it.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states.composites;

import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.service.modules.inapp.model.states.State;
import com.ad4screen.sdk.service.modules.inapp.model.states.StateReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositeState extends State
{
    /**
     * Children are kept in JSON order; the subclasses' matches2 walks this list.
     */
    public List<State> states = new ArrayList<State>();
    private ObjectSerializer serializer2 = new ObjectSerializer();

    @Override
    public String getStateType()
    {
        return null;
    }

    @Override
    public boolean matches2(Map<String, StateReference> states)
    {
        return false;
    }

    @Override
    public State parse(String json) throws JSONException
    {
        // Both composite keys are checked whatever the receiver's own class, so children found
        // under either key land in this list.
        CompositeState[] compositeStates = new CompositeState[] {new AllState(), new AnyState() };
        //Check if this json is a composite state
        JSONObject obj = new JSONObject(json);
        for (int i = 0; i < compositeStates.length; i++)
        {
            //If this json can be parsed by composite state "i"
            if (!obj.isNull(compositeStates[i].getStateType()))
            {
                //Extract the array that was found in the json
                JSONArray array = obj.getJSONArray(compositeStates[i].getStateType());

                //Parse all states in this array, and put them in this composite's states list
                for (int iArray = 0; iArray < array.length(); iArray++)
                {
                    JSONObject subObj = array.getJSONObject(iArray);
                    // Parsed children are appended, so parsing into an instance that already has
                    // children keeps the old ones.
                    states.add(serializer2.deserialize(subObj.toString(), new State()));
                }
            }
        }

        return this;
    }

    @Override
    public Object fromJSON(String json) throws JSONException
    {
        return parse(json);
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject ret = new JSONObject();

        JSONArray sub = new JSONArray();
        for (State s : states)
        {
            sub.put(serializer2.serialize(s));
        }
        // An empty list still writes its key, with an empty array.
        ret.put(getStateType(), sub);

        return ret;
    }

}
