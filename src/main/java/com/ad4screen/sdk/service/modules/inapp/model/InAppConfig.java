/*
 * Holds in-app rules and messages keyed by string, stores them as JSON under one root key, and
 * resolves display formats from keys whose segments are separated by '#'. parse fills the rules
 * array and the messages map from the layout that toJSON writes: a root object holding a rules
 * array and an array of key/message pairs. Each element passes through the shared
 * ObjectSerializer. copyFrom merges a newer config while keeping message objects that already
 * exist. getDisplayFormat picks a message by the first key segment, then walks down through
 * getChildFormat one segment at a time.
 */
package com.ad4screen.sdk.service.modules.inapp.model;

import com.ad4screen.sdk.common.StringUtils;
import com.ad4screen.sdk.common.persistence.JsonDeserializable;
import com.ad4screen.sdk.common.persistence.JsonSerializable;
import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.model.displayformats.DisplayFormat;
import com.ad4screen.sdk.model.displayformats.GroupFormat;
import com.ad4screen.sdk.model.displayformats.WrapperFormat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class InAppConfig implements JsonDeserializable, JsonSerializable {
	private final String rootKey = "com.ad4screen.sdk.service.modules.inapp.model.InAppConfig";
	private final String rulesKey = "rules";
	private final String messagesKey = "messages";

	private ObjectSerializer serializer = new ObjectSerializer();

	public InAppRule[] rules = new InAppRule[0];
	public HashMap<String, InAppMessage> messages = new HashMap<String, InAppMessage>();

	@Override
	public Object fromJSON(String message) throws JSONException {
		return parse(message);
	}

	/**
	 * The rules array is shared by reference with config, not copied. The new map holds only
	 * config's keys, so messages missing from config are dropped. A message already held under the
	 * same key keeps its other fields and only takes the new display format.
	 */
	public void copyFrom(InAppConfig config) {
		// Copy configuration from another config
		rules = config.rules;
		HashMap<String, InAppMessage> messagesNew = new HashMap<String, InAppMessage>();
		for (String key : config.messages.keySet()) {
			// Keep the existing message object when one exists, updating its display format
			InAppMessage m = messages.get(key);
			if (m == null) {
				m = config.messages.get(key);
			} else {
				m.displayFormat = config.messages.get(key).displayFormat;
			}
			// Re-key the message by its display format id
			messagesNew.put(m.displayFormat.id, m);
		}
		messages = messagesNew;
	}

	public InAppMessage getMessage(String key) {
		InAppMessage message = null;
		if (key == null) {
			return null;
		}
		// For example, "m1#0" splits to ["m1","0"] and looks up "m1". String.split drops trailing
		// empty strings, so "m1#" yields one segment and is looked up whole as "m1#".
		String[] displayFormatKeys = key.split("#");
		if (displayFormatKeys.length > 1) {
			message = messages.get(displayFormatKeys[0]);
		} else {
			message = messages.get(key);
		}
		return message;
	}

	/*
	 * If the display format is in a message then the display format key is : "messageKey#dfChildKey1#dfChildKey2#..."
	 */
	public DisplayFormat getDisplayFormat(String key) {

		if (key == null) {
			return null;
		}

		// Split the root key (message key) for multiple display format
		String[] displayFormatKeys = key.split("#");

		// Nested key: walk down from the message's display format through each key prefix
		if (displayFormatKeys.length > 1) {
			DisplayFormat displayFormat = null;
			InAppMessage message = messages.get(displayFormatKeys[0]);
			if (message == null) {
				return null;
			} else {
				displayFormat = message.displayFormat;
			}
			// The key is rebuilt as a growing prefix. For "g#0#1", step 1 asks for "g#0" and step
			// 2 asks for "g#0#1". The loop stops as soon as a level returns null, and that null is
			// returned.
			for (int i = 1; (i < displayFormatKeys.length) && (displayFormat != null); ++i) {
				String[] partialKey = new String[i + 1];
				System.arraycopy(displayFormatKeys, 0, partialKey, 0, i + 1);
				key = StringUtils.join("#", partialKey);
				displayFormat = getChildFormat(displayFormat, key);
			}
			return displayFormat;
		} else {
			InAppMessage message = messages.get(key);
			if (message == null) {
				return null;
			}
			return message.displayFormat;
		}

	}

	// Returns the direct child of parent whose key matches, or null
	public DisplayFormat getChildFormat(DisplayFormat parent, String key) {
		if (parent == null) {
			return null;
		}
		// A wrapper child matches only when the whole key equals the child's id. A group item
		// matches its group id, '#' and its index, so item 2 of group "g" is "g#2". Any other
		// format type yields null.
		if (parent instanceof WrapperFormat) {
			WrapperFormat wrapperParent = (WrapperFormat) parent;
			if (key.equals(wrapperParent.child.id)) {
				return wrapperParent.child;
			}
		} else if (parent instanceof GroupFormat) {
			GroupFormat groupParent = (GroupFormat) parent;
			for (int i = 0; i < groupParent.items.length; ++i) {
				if (key.equals(groupParent.id + "#" + i)) {
					return groupParent.items[i].format;
				}
			}
		}
		return null;
	}

	/**
	 * Rules are replaced outright, but messages are added into the existing map without clearing
	 * it, so entries from earlier stay unless a parsed key overwrites them. A missing root, array
	 * or field makes org.json throw JSONException.
	 */
	public InAppConfig parse(String message) throws JSONException {
		JSONObject in = new JSONObject(message);

		JSONObject inAppConfigJSON = in.getJSONObject(rootKey);
		int i = 0;
		JSONArray rulesArray = inAppConfigJSON.getJSONArray(rulesKey);
		rules = new InAppRule[rulesArray.length()];
		for (i = 0; i < rulesArray.length(); ++i) {
			InAppRule inAppRuleTmp = new InAppRule();
			rules[i] = serializer.deserialize(rulesArray.getString(i), inAppRuleTmp);
		}

		JSONArray messagesArray = inAppConfigJSON.getJSONArray(messagesKey);
		for (i = 0; i < messagesArray.length(); ++i) {
			JSONObject itemArray = messagesArray.getJSONObject(i);
			InAppMessage inAppMessageTmp = new InAppMessage();
			messages.put(itemArray.getString("key"), serializer.deserialize(itemArray.getString("message"), inAppMessageTmp));
		}
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject out = new JSONObject();

		JSONObject root = new JSONObject();
		JSONArray jsonRules = new JSONArray();
		for (InAppRule rule : rules) {
			jsonRules.put(serializer.serialize(rule));
		}

		JSONArray jsonMessages = new JSONArray();
		// Pairs are written in HashMap iteration order, which is not stable between runs.
		for (String key : messages.keySet()) {
			JSONObject message = new JSONObject();
			message.put("key", key);
			message.put("message", serializer.serialize(messages.get(key)));
			jsonMessages.put(message);
		}

		root.put(rulesKey, jsonRules);
		root.put(messagesKey, jsonMessages);
		out.put(rootKey, root);
		return out;
	}
}
