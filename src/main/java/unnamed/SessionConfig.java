/*
 * Holds one process-wide set of session settings, reached through getInstance, which creates the
 * single instance lazily under the class lock. loadFromJson fills the settings from a JSON object,
 * with help from loadRules, loadOverrides and the array setters that copy JSON arrays into string
 * lists, and then calls Refresher.refresh. Other code reads the settings back through accessors
 * after loading. getCustomProperties and getFeatureFlags derive their results on each call instead
 * of only returning the stored field, and generateSessionId produces an identifier without storing
 * it.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionConfig {
	/**
	 * Set on the first getInstance call and never reassigned afterwards.
	 */
	private static SessionConfig instance;

	private boolean gpsEnabled;
	private int frameCount;
	private String apiKey;
	private List<String> eventNames;
	private boolean autoStart;
	private String serverUrl;
	private int batchSize;
	private boolean videoEnabled;
	private boolean touchEnabled;
	private double ratio;
	private List<String> excludedScreens;
	private boolean locationEnabled;
	private boolean fullScreen;
	private boolean wifiOnly;
	private boolean uploadEnabled;
	private int sessionLimit;
	private boolean recordingEnabled;
	private int maxEvents;
	private String deviceId;
	private boolean logEnabled;
	private boolean recordOnLaunch;
	private List<TaggedValue> rules;
	private boolean encryptionEnabled;
	private boolean stateful;
	private boolean gesturesEnabled;
	private boolean dataCollection;
	private String sessionId;
	private boolean anonymized;
	private boolean diagnosticsEnabled;
	private int priority;
	/**
	 * Stays null until loadOverrides runs; getCustomProperties turns null into an empty list for
	 * callers.
	 */
	private List<CodecInfo> customProperties = null;
	private JSONArray rawConfig;
	private boolean keyboardTracking;
	private boolean sensorsEnabled;
	/**
	 * Except for bgUpload, each field from here down keeps its declared default through
	 * loadFromJson unless the JSON contains that field's key.
	 */
	private boolean debugMode = false;
	private QualityLevel quality = QualityLevel.DEFAULT;
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, kept unless loadFromJson finds a replacement value.
	 */
	private int maxStorageBytes = 50 * 1024 * 1024;
	private boolean enabled = true;
	private boolean reportEnabled = true;
	private boolean captureEnabled = true;
	/**
	 * Bit mask turned into flags on each getFeatureFlags call; it stays 0 unless loadFromJson
	 * finds its key.
	 */
	private long featureMask = 0;
	private boolean optedOut = false;
	private boolean bgUpload = false;
	private boolean multiWindow = false;
	private boolean mediaCapture = false;
	private boolean scrollTracking = false;

	/**
	 * Private so getInstance is the only way to obtain an instance; the three flags set here start
	 * out false.
	 */
	private SessionConfig() {
		gpsEnabled = false;
		sensorsEnabled = false;
		keyboardTracking = false;
	}

	public boolean isRecordOnLaunch() {
		return recordOnLaunch;
	}

	public boolean isStateful() {
		return stateful;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/**
	 * The unguarded calls use org.json opt accessors, so an absent key resets its field: strings
	 * become empty, booleans false, ints 0, and ratio 0 through its explicit default. For example,
	 * JSON without the ratio key sets ratio to 0.0 even if it held 1.5 before. A missing array
	 * comes back as null, which setExcludedScreens and setEventNames ignore, keeping their earlier
	 * lists, while setRawConfig stores the null and loadRules clears rules.
	 */
	public void loadFromJson(JSONObject obj) throws JSONException {
		setServerUrl(obj.optString(AppseeBackgroundUploader.g("")));
		setApiKey(obj.optString(AppseeBackgroundUploader.g("")));
		setGesturesEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setGpsEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setWifiOnly(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setUploadEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setFrameCount(obj.optInt(AppseeBackgroundUploader.g("")));
		setBatchSize(obj.optInt(AppseeBackgroundUploader.g("")));
		setRatio(obj.optDouble(AppseeBackgroundUploader.g(""), 0));
		setMaxEvents(obj.optInt(AppseeBackgroundUploader.g("")));
		setSessionLimit(obj.optInt(AppseeBackgroundUploader.g("")));
		setFullScreen(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setVideoEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setExcludedScreens(obj.optJSONArray(AppseeBackgroundUploader.g("")));
		setEncryptionEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setDeviceId(obj.optString(AppseeBackgroundUploader.g("")));
		setRecordOnLaunch(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setAutoStart(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setTouchEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setAnonymized(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setLocationEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setRecordingEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setStateful(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setRawConfig(obj.optJSONArray(AppseeBackgroundUploader.g("")));
		loadRules(obj.optJSONArray(AppseeBackgroundUploader.g("")));
		setEventNames(obj.optJSONArray(AppseeBackgroundUploader.g("")));
		setDataCollection(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setLogEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setPriority(obj.optInt(AppseeBackgroundUploader.g("")));
		setSensorsEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setKeyboardTracking(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setDiagnosticsEnabled(obj.optBoolean(AppseeBackgroundUploader.g("")));
		setBgUpload(obj.optBoolean(AppseeBackgroundUploader.g("")));
		// Keys guarded by has keep the current value when absent; the get accessors throw
		// JSONException when a value can't be converted, which ends the load with earlier fields
		// already changed.
		if (obj.has(AppseeBackgroundUploader.g(""))) setMaxStorageBytes(obj.getInt(AppseeBackgroundUploader.g("")));
		// The integer is used as an index into QualityLevel.values(), so a value outside 0 to
		// length minus 1 throws ArrayIndexOutOfBoundsException.
		if (obj.has(AppseeBackgroundUploader.g(""))) setQuality(QualityLevel.values()[obj.getInt(AppseeBackgroundUploader.g(""))]);
		if (obj.has(AppseeBackgroundUploader.g(""))) setEnabled(obj.getBoolean(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setReportEnabled(obj.getBoolean(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setCaptureEnabled(obj.getBoolean(AppseeBackgroundUploader.g("")));
		// Replaces customProperties wholesale with the entries of the nested object.
		if (obj.has(AppseeBackgroundUploader.g(""))) loadOverrides(obj.getJSONObject(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setDebugMode(obj.getBoolean(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setFeatureMask(obj.getLong(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setOptedOut(obj.getBoolean(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setMultiWindow(obj.getBoolean(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setMediaCapture(obj.getBoolean(AppseeBackgroundUploader.g("")));
		if (obj.has(AppseeBackgroundUploader.g(""))) setScrollTracking(obj.getBoolean(AppseeBackgroundUploader.g("")));
		// Runs only after every field has been assigned, and is skipped if any earlier step
		// throws.
		Refresher.refresh();
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	public double getRatio() {
		return ratio;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Stores the array reference as given, including null when the key was absent.
	 */
	public void setRawConfig(JSONArray rawConfig) {
		this.rawConfig = rawConfig;
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized SessionConfig getInstance() {
		if (instance == null) {
			instance = new SessionConfig();
		}
		return instance;
	}

	public void setMaxEvents(int maxEvents) {
		this.maxEvents = maxEvents;
	}

	public void setEncryptionEnabled(boolean encryptionEnabled) {
		this.encryptionEnabled = encryptionEnabled;
	}

	public void setRecordingEnabled(boolean recordingEnabled) {
		this.recordingEnabled = recordingEnabled;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setVideoEnabled(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	/**
	 * Derived from featureMask by FeatureFlag.fromMask on every call, so it always follows the
	 * latest setFeatureMask with no cached copy.
	 */
	public EnumSet<FeatureFlag> getFeatureFlags() {
		return FeatureFlag.fromMask(featureMask);
	}

	/**
	 * With no overrides loaded, each call returns a fresh empty list, so anything a caller adds to
	 * it is lost; otherwise the stored list itself is returned and changes to it persist.
	 */
	public List<CodecInfo> getCustomProperties() {
		return customProperties == null ? new ArrayList<CodecInfo>() : customProperties;
	}

	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	public void setDataCollection(boolean dataCollection) {
		this.dataCollection = dataCollection;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setMediaCapture(boolean mediaCapture) {
		this.mediaCapture = mediaCapture;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setOptedOut(boolean optedOut) {
		this.optedOut = optedOut;
	}

	/**
	 * Null before the first loadFromJson; after that never null, since loadRules always assigns a
	 * list.
	 */
	public List<TaggedValue> getRules() {
		return rules;
	}

	/**
	 * Takes a random UUID string, removes every occurrence of the given substring, logs the result
	 * and returns it; sessionId is left unchanged, so callers must pass the value to setSessionId
	 * to keep it.
	 */
	public String generateSessionId() {
		String sessionId = UUID.randomUUID().toString().replace(AppseeBackgroundUploader.g(""), "");
		Log2.log(AppseeBackgroundUploader.g("")+sessionId, 2);
		return sessionId;
	}

	/**
	 * A null array leaves the previous list in place; otherwise the list is rebuilt from scratch,
	 * with non-string elements stored as their string form, so the number 3 becomes "3".
	 */
	public void setEventNames(JSONArray eventNames) {
		if (eventNames != null) {
			this.eventNames = new ArrayList<String>();
			for (int i = 0; i < eventNames.length(); i++) {
				this.eventNames.add(eventNames.optString(i));
			}
		}
	}

	public void setGesturesEnabled(boolean gesturesEnabled) {
		this.gesturesEnabled = gesturesEnabled;
	}

	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public boolean isAnonymized() {
		return anonymized;
	}

	public void setSensorsEnabled(boolean sensorsEnabled) {
		this.sensorsEnabled = sensorsEnabled;
	}

	public boolean isDataCollection() {
		return dataCollection;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isKeyboardTracking() {
		return keyboardTracking;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Each key becomes one CodecInfo whose name is the key and whose colorFormat is its integer
	 * value, in the object's iteration order. An empty object yields an empty, non-null list. A
	 * non-numeric value makes getInt throw JSONException, leaving customProperties partly filled
	 * because the list is assigned before the loop.
	 */
	public void loadOverrides(JSONObject obj) throws JSONException {
		customProperties = new ArrayList<>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			CodecInfo info = new CodecInfo();
			info.name = keys.next();
			info.colorFormat = obj.getInt(info.name);
			customProperties.add(info);
		}
	}

	public void setMultiWindow(boolean multiWindow) {
		this.multiWindow = multiWindow;
	}

	public boolean isReportEnabled() {
		return reportEnabled;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isRecordingEnabled() {
		return recordingEnabled;
	}

	/**
	 * Always replaces rules with a new list, which stays empty when conditions is null. Elements
	 * that are not JSON objects are skipped, so an array of three items with one string yields two
	 * rules. Each rule takes two strings, empty when absent, and an array that may be null.
	 */
	public void loadRules(JSONArray conditions) throws JSONException {
		rules = new ArrayList<TaggedValue>();
		if (conditions != null) {
			for (int i = 0; i < conditions.length(); i++) {
				JSONObject rule = conditions.optJSONObject(i);
				if (rule != null) {
					rules.add(new TaggedValue(rule.optString(AppseeBackgroundUploader.g("")), rule.optString(AppseeBackgroundUploader.g("")), rule.optJSONArray(AppseeBackgroundUploader.g(""))));
				}
			}
		}
	}

	public boolean isMultiWindow() {
		return multiWindow;
	}

	public void setSessionLimit(int sessionLimit) {
		this.sessionLimit = sessionLimit;
	}

	public void setStateful(boolean stateful) {
		this.stateful = stateful;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFeatureMask(long featureMask) {
		this.featureMask = featureMask;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public boolean isOptedOut() {
		return optedOut;
	}

	public void setBgUpload(boolean bgUpload) {
		this.bgUpload = bgUpload;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setScrollTracking(boolean scrollTracking) {
		this.scrollTracking = scrollTracking;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public boolean isBgUpload() {
		return bgUpload;
	}

	public List<String> getExcludedScreens() {
		return excludedScreens;
	}

	public QualityLevel getQuality() {
		return quality;
	}

	public void setReportEnabled(boolean reportEnabled) {
		this.reportEnabled = reportEnabled;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setKeyboardTracking(boolean keyboardTracking) {
		this.keyboardTracking = keyboardTracking;
	}

	public void setRecordOnLaunch(boolean recordOnLaunch) {
		this.recordOnLaunch = recordOnLaunch;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public int getMaxStorageBytes() {
		return maxStorageBytes;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUploadEnabled(boolean uploadEnabled) {
		this.uploadEnabled = uploadEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public int getSessionLimit() {
		return sessionLimit;
	}

	public void setQuality(QualityLevel quality) {
		this.quality = quality;
	}

	public List<String> getEventNames() {
		return eventNames;
	}

	public boolean isUploadEnabled() {
		return uploadEnabled;
	}

	public String getApiKey() {
		return apiKey;
	}

	/**
	 * Sole setter for sessionId; generateSessionId does not call it.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	/**
	 * Follows the same copy rule as setEventNames: null keeps the earlier list, so
	 * getExcludedScreens returns null only if no array was ever supplied.
	 */
	public void setExcludedScreens(JSONArray excludedScreens) {
		if (excludedScreens != null) {
			this.excludedScreens = new ArrayList<String>();
			for (int i = 0; i < excludedScreens.length(); i++) {
				this.excludedScreens.add(excludedScreens.optString(i));
			}
		}
	}

	public boolean isDiagnosticsEnabled() {
		return diagnosticsEnabled;
	}

	public boolean isMediaCapture() {
		return mediaCapture;
	}

	public boolean isGesturesEnabled() {
		return gesturesEnabled;
	}

	public void setAnonymized(boolean anonymized) {
		this.anonymized = anonymized;
	}

	public void setDiagnosticsEnabled(boolean diagnosticsEnabled) {
		this.diagnosticsEnabled = diagnosticsEnabled;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public boolean isEncryptionEnabled() {
		return encryptionEnabled;
	}

	public boolean isCaptureEnabled() {
		return captureEnabled;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setMaxStorageBytes(int maxStorageBytes) {
		this.maxStorageBytes = maxStorageBytes;
	}

	public JSONArray getRawConfig() {
		return rawConfig;
	}

	public void setCaptureEnabled(boolean captureEnabled) {
		this.captureEnabled = captureEnabled;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public boolean isSensorsEnabled() {
		return sensorsEnabled;
	}

	public boolean isScrollTracking() {
		return scrollTracking;
	}

	public boolean isVideoEnabled() {
		return videoEnabled;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public int getMaxEvents() {
		return maxEvents;
	}
}
