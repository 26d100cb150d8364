/*
 * Holds a named, timestamped success flag with an EventType and serializes them into one JSON
 * object; after construction only the timestamp can change.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedEvent {
	private String name;
	private long timestamp;
	private boolean success;
	private EventType type;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The type is written as its ordinal, so reordering EventType constants changes the stored
	 * numbers, and a null type throws NullPointerException here.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject res = new JSONObject();
		res.put(AppseeBackgroundUploader.g(""), name);
		res.put(AppseeBackgroundUploader.g(""), success);
		res.put(AppseeBackgroundUploader.g(""), type.ordinal());
		res.put(AppseeBackgroundUploader.g(""), timestamp);
		return res;
	}

	public TimedEvent(String name, long timestamp, boolean success, EventType type) {
		this.name = name;
		this.timestamp = timestamp;
		this.success = success;
		this.type = type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getName() {
		return name;
	}
}
