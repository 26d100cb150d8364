/*
 * Event2 holds an event name, a time and an optional property map. toJson writes the name and
 * time, and it adds a nested object of the properties only when the map is non-null and non-empty.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an event with a name, a time and optional properties, serializable to JSON.
 */
class Event2 {
	private String name;
	private long time;
	private Map<String, Object> properties;

	public Event2(String name, long time, Map<String, Object> properties) {
		this.name = name;
		this.time = time;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put(AppseeBackgroundUploader.g(""), getName());
		json.put(AppseeBackgroundUploader.g(""), getTime());

		// A null or empty map leaves out the properties key altogether rather than writing an
		// empty object.
		if (null != properties && !properties.isEmpty()) {
			JSONObject jsonProperties = new JSONObject();

			// Values are put as they are, so any value org.json cannot accept makes toJson throw
			// JSONException.
			for (Map.Entry<String, Object> property : properties.entrySet())
				jsonProperties.put(property.getKey(), property.getValue());

			json.put(AppseeBackgroundUploader.g(""), jsonProperties);
		}

		return json;
	}
}
