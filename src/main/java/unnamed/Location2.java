/*
 * Holds a rectangle as an x and y position plus a width and height, and writes those four numbers
 * into a JSON object.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class Location2
{
    private double x;
    private double y;
    private float width;
    private float height;
    
    public Location2(double x, double y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Each field goes under its own key from g; put throws JSONException if a value is NaN or
     * infinite.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject result = new JSONObject();

        result.put(AppseeBackgroundUploader.g(""), this.x);
        result.put(AppseeBackgroundUploader.g(""), this.y);
        result.put(AppseeBackgroundUploader.g(""), this.width);
        result.put(AppseeBackgroundUploader.g(""), this.height);

        return result;
    }
}
