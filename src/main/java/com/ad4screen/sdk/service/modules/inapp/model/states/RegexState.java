/*
 * Holds a named state condition whose expected value is a regular expression, tests it against a
 * map of current state references, and converts itself to and from JSON. The JSON form is one
 * object keyed by the class's full name, wrapping a name and the regex source.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegexState extends State
{
    /**
     * My Name
     */
    public String name;

    /**
     * My pattern
     */
    public Pattern pattern;

    public RegexState()
    {

    }

    public RegexState(String name, String pattern)
    {
        this.name = name;
        // Compiled case-insensitively, so the pattern "home.*" accepts an id of "HOME_screen".
        this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }

    @Override
    public boolean matches2(Map<String, StateReference> states)
    {
        // The map is looked up by this state's name, and the entry found must also carry that same
        // name.
        StateReference checkRef = states.get(name);
        if (checkRef == null)
            return false;
        if (name == null)
            return false;
        if (!name.equals(checkRef.name))
            return false;
        if (pattern != null)
        {
            Matcher m = pattern.matcher(checkRef.id);
            // matches() needs the whole id to fit the pattern, not just a substring of it.
            return m.matches();
        }

        return false;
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

    /**
     * Builds and returns a fresh instance; the receiver itself is left unchanged.
     */
    public RegexState parseJson(String json) throws JSONException
    {
        JSONObject js = new JSONObject(json).getJSONObject("com.ad4screen.sdk.service.modules.inapp.model.states.RegexState");
        return new RegexState(js.getString("name"), js.getString("regex"));
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject ret = new JSONObject();
        JSONObject args = new JSONObject();
        args.put("name", name);
        args.put("regex", pattern.pattern());
        ret.put("com.ad4screen.sdk.service.modules.inapp.model.states.RegexState", args);

        return ret;
    }

    @Override
    public String getStateType()
    {
        return "com.ad4screen.sdk.service.modules.inapp.model.states.RegexState";
    }
}
