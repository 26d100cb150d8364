/*
 * Holds one touch sample (position, pointer id, timestamp, kind and pressed state) and serializes
 * it to a JSON object.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import org.json.JSONException;
import org.json.JSONObject;

class TouchRecord
{
    private short x;
    private short y;
    private short pointerId;
    private long timestamp;
    private boolean pressed;
    private TouchType type;
    
    public TouchRecord(short x, short y, short id, long timestamp, TouchType type, boolean pressed)
    {
        this.x = x;
        this.y = y;
        this.pointerId = id;
        this.timestamp = timestamp;
        this.type = type;
        this.pressed = pressed;
    }

    public long getTimestamp() { return this.timestamp; }

    public TouchType getType() { return this.type; }

    public short getX() { return this.x; }

    public JSONObject toJson() throws JSONException
    {
        JSONObject result = new JSONObject();

        result.put(AppseeBackgroundUploader.g(""), this.x);
        // The enum ordinal is written rather than the name, so reordering the TouchType constants
        // changes the serialized values.
        result.put(AppseeBackgroundUploader.g(""), this.type.ordinal());
        result.put(AppseeBackgroundUploader.g(""), this.y);
        result.put(AppseeBackgroundUploader.g(""), this.pointerId);
        result.put(AppseeBackgroundUploader.g(""), this.timestamp);

        // The pressed entry is added only when true, with value 1; an unpressed record lacks that
        // key entirely.
        if(this.pressed == true)
            result.put(AppseeBackgroundUploader.g(""), 1);

        return result;
    }

}
