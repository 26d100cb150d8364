/*
 * TouchSample holds one touch sample: its kind, active flag, timestamp, duration, bounds, pointer
 * index and an optional list of short sample values. The constructor copies the sample array into
 * a list, and setters can replace any field except kind and index. isPrimary and isSecondary sort
 * kinds into two groups. toJson writes the fields, with bounds turned into left, top, width and
 * height.
 */
package unnamed;

import android.graphics.Rect;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a touch sample on the screen.
 */
class TouchSample {

	private TouchSampleType kind;
	private boolean active;
	/**
	 * Stays null when the constructor gets a null or empty array, and toJson then leaves it out.
	 */
	private List<Short> samples;
	private long timestamp;
	private long duration;
	private Rect bounds;
	// index of the pointer this sample belongs to
	private int index;

	public TouchSample(TouchSampleType kind, boolean active, short[] pressed, long timestamp, long duration, Rect bounds,
			int index) {
		this.kind = kind;
		this.active = active;
		this.timestamp = timestamp;
		this.duration = duration;
		this.bounds = bounds;
		this.index = index;

		if (null != pressed && pressed.length > 0) {
			this.samples = new ArrayList<Short>(pressed.length);

			for (short item : pressed)
				samples.add(item);
		}
	}

	public void setSamples(List<Short> samples) {
		this.samples = samples;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List<Short> getSamples() {
		return samples;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getDuration() {
		return duration;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * @return true if this sample is of one of the primary touch kinds
	 */
	public boolean isPrimary() {
		// Kinds in neither group make both isPrimary and isSecondary return false.
		return kind == TouchSampleType.TAP || kind == TouchSampleType.DOUBLE_TAP || kind == TouchSampleType.LONG_PRESS
				|| kind == TouchSampleType.SWIPE;
	}

	public boolean isSecondary() {
		return kind == TouchSampleType.PAN || kind == TouchSampleType.PINCH;
	}

	public TouchSampleType getKind() {
		return kind;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		// The kind is written by enum ordinal, so reordering TouchSampleType changes the
		// serialized values.
		json.put(AppseeBackgroundUploader.g(""), kind.ordinal());
		// The active flag is written as 1 or 0, not as a boolean.
		json.put(AppseeBackgroundUploader.g(""), active ? 1 : 0);
		json.put(AppseeBackgroundUploader.g(""), timestamp);
		json.put(AppseeBackgroundUploader.g(""), duration);

		if (null != samples && !samples.isEmpty())
			json.put(AppseeBackgroundUploader.g(""), new JSONArray(samples));

		// With null bounds, org.json's put removes the key, so the output has no bounds entry.
		json.put(AppseeBackgroundUploader.g(""), boundsToJson());

		return json;
	}

	private JSONObject boundsToJson() throws JSONException {
		if (null == bounds)
			return null;

		JSONObject json = new JSONObject();
		json.put(AppseeBackgroundUploader.g(""), bounds.left);
		json.put(AppseeBackgroundUploader.g(""), bounds.top);
		// Width and height are derived from the edges; for example, left 10 and right 110 give a
		// width of 100.
		json.put(AppseeBackgroundUploader.g(""), bounds.right - bounds.left);
		json.put(AppseeBackgroundUploader.g(""), bounds.bottom - bounds.top);

		return json;
	}
}
