package com.ad4screen.sdk.common.persistence.adapters;

import org.json.JSONException;

/**
 * Base for the JSON readers. The adapters here extend it raw, so their deserialize returns Object.
 */
public abstract class Deserializer<T>
{

    /**
     * Deserialize data to an Object.
     */
    public abstract T deserialize(String input) throws JSONException;

}
