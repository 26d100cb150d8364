package com.global.foodpanda.android.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.serverUtils.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

/**
 * Process-wide store of the selected country data (country, language, city, areas and the country
 * configuration), the customer's auth and profile per country, and the counters tracking needs.
 * Everything is kept in the default preferences as Gson JSON or plain values; the selected
 * country data is also held in memory and written back by saveConfiguration.
 */
public class ConfigurationStore {

    /**
     * Every key below lives in the same default preferences, so a new key must not clash with the
     * ones SharedPreferencesData uses.
     */
    private static final String CONFIGURATION = "configuration_local_data";
    /**
     * %s takes the country code, so each country keeps its own auth, profile and guest data. A
     * null code is formatted as "null", and all such calls share that one key.
     */
    private static final String CUSTOMER_AUTH = "customer_auth_%s";
    private static final String CUSTOMER_DATA = "customer_data_%s";
    private static final String GUEST_CUSTOMER_DATA = "guest_customer_data_%s";
    private static final String LAST_ORDER = "last_order";
    private static final String FIRST_ORDER_DONE = "first_order_done";
    private static final String PROSPECT = "is_prospect";
    private static final String SESSION_TIMESTAMP = "session_timestamp";
    private static final String AMOUNT_OF_SESSIONS = "amount_of_sessions";
    private static final String AMOUNT_OF_TRANSACTIONS = "amount_of_transactions";

    /**
     * The instance returned by getConfiguration is the one saveConfiguration writes, so callers
     * change it in place and then save.
     */
    private static CountryLocalData configuration;
    /**
     * The preferences the in-memory data was read from; when the store is opened on other
     * preferences (a new application instance), the data is read again from those.
     */
    private static SharedPreferences loadedFrom;

    private static SharedPreferences prefs() {
        return SharedPreferencesData.getPreferences();
    }

    /**
     * Never null: the stored data is read on first use, and an empty one is started when nothing
     * is stored (or it cannot be read).
     */
    public static synchronized CountryLocalData getConfiguration() {
        SharedPreferences preferences = prefs();
        // This compares the preferences objects themselves. Any other object makes this reload,
        // and unsaved changes to the in-memory copy are lost.
        if (configuration == null || preferences != loadedFrom) {
            loadedFrom = preferences;
            // Cleared first, so that a failed parse falls through to a fresh empty object instead
            // of keeping data read from the old preferences.
            configuration = null;
            String json = preferences.getString(CONFIGURATION, null);
            if (json != null) {
                try {
                    configuration = new Gson().fromJson(json, CountryLocalData.class);
                } catch (Exception ignored) {
                }
            }
            if (configuration == null) {
                configuration = new CountryLocalData();
            }
        }
        return configuration;
    }

    /**
     * Writes the in-memory country data to storage.
     */
    public static synchronized void saveConfiguration() {
        // Before the first getConfiguration, or after clearData, there is nothing to write.
        // Calling save at that point does not bring old data back.
        if (configuration != null) {
            try {
                prefs().edit().putString(CONFIGURATION, new Gson().toJson(configuration)).apply();
            } catch (Exception ignored) {
                // a configuration Gson cannot write keeps the last stored copy
            }
        }
    }

    /**
     * Drops the selected country data, in memory and stored; the next getConfiguration starts an
     * empty one.
     */
    public static synchronized void clearData() {
        // The removal is already visible to reads in this process even though apply() writes to
        // disk later, so the next getConfiguration starts empty.
        configuration = null;
        prefs().edit().remove(CONFIGURATION).apply();
    }

    /**
     * Forgets the chosen city, district, area and address; the country, its configuration and the
     * language stay.
     */
    public static synchronized void clearLocationData() {
        // This goes through getConfiguration so the stored copy is loaded first. Otherwise saving
        // would write a partly empty object over it.
        CountryLocalData data = getConfiguration();
        data.setCity(null);
        data.setMainArea(null);
        data.setSubArea(null);
        data.setAddressArea(null);
        saveConfiguration();
    }

    // region customer

    public static OAuthData getCustomerAuth(String countryCode) {
        return readJson(String.format(CUSTOMER_AUTH, countryCode), new TypeToken<OAuthData>() {
        });
    }

    /**
     * A null auth removes the stored one for that country.
     */
    public static void saveCustomerAuth(String countryCode, OAuthData oAuthData) {
        writeJson(String.format(CUSTOMER_AUTH, countryCode), oAuthData);
    }

    /**
     * Ends the customer session of the current country: the profile and the token are removed. The
     * guest data stays.
     */
    public static void userLoggedOut() {
        // Only the current country's profile is removed here. The stored customer_auth entry for
        // that country is left untouched.
        saveCustomerData(null);
        Network.setOAuthData(null);
    }

    /**
     * Logged in means a registered customer's profile is stored for the current country and a
     * token is held.
     */
    public static boolean isUserLoggedIn() {
        OAuthData auth = Network.getOAuthData();
        // A stored profile with an empty or missing token counts as logged out.
        return getCustomerData() != null && auth != null && !TextUtils.isEmpty(auth.getToken());
    }

    /**
     * The registered customer's profile for the current country, or null.
     */
    public static TreeMap<String, String> getCustomerData() {
        // The key follows the current country code, so changing country changes which profile is
        // seen.
        return readJson(String.format(CUSTOMER_DATA, SharedPreferencesData.getCountryCode()),
                new TypeToken<TreeMap<String, String>>() {
                });
    }

    /**
     * null removes the profile.
     */
    public static void saveCustomerData(TreeMap<String, String> customerData) {
        writeJson(String.format(CUSTOMER_DATA, SharedPreferencesData.getCountryCode()), customerData);
    }

    /**
     * The guest customer's data (checkout without an account) for the current country, or null.
     */
    public static TreeMap<String, String> getGuestCustomerData() {
        return readJson(String.format(GUEST_CUSTOMER_DATA, SharedPreferencesData.getCountryCode()),
                new TypeToken<TreeMap<String, String>>() {
                });
    }

    public static void saveGuestCustomerData(TreeMap<String, String> guestData) {
        writeJson(String.format(GUEST_CUSTOMER_DATA, SharedPreferencesData.getCountryCode()), guestData);
    }

    // endregion

    // region orders and settings

    public static LastOrder getLastOrder() {
        return readJson(LAST_ORDER, new TypeToken<LastOrder>() {
        });
    }

    /**
     * null forgets the last order.
     */
    public static void setLastOrder(LastOrder lastOrder) {
        writeJson(LAST_ORDER, lastOrder);
    }

    /**
     * Images are downloaded unless the user turned it off.
     */
    public static boolean shouldDownloadImagesConfiguration() {
        // No stored value means true.
        return prefs().getBoolean(SharedPreferencesData.SHARED_PREFERENCE_SHOULD_DOWNLOAD_IMAGES, true);
    }

    public static boolean canShowRateAppDialog() {
        return prefs().getBoolean(SharedPreferencesData.SHARED_PREFERENCE_CAN_SHOW_RATEDIALOG, true);
    }

    public static void setIfCanShowRateAppDialog(boolean canShow) {
        prefs().edit().putBoolean(SharedPreferencesData.SHARED_PREFERENCE_CAN_SHOW_RATEDIALOG, canShow).apply();
    }

    public static int getNumberOfOrders() {
        return SharedPreferencesData.getNumberOfOrders();
    }

    /**
     * True until the first order has been tracked.
     */
    public static boolean isFirstOrder() {
        // This is a negated flag, so a fresh install with no key counts as a first order.
        return !prefs().getBoolean(FIRST_ORDER_DONE, false);
    }

    public static void setFirstOrderDone() {
        prefs().edit().putBoolean(FIRST_ORDER_DONE, true).apply();
    }

    /**
     * A prospect has neither logged in nor registered yet on this install.
     */
    public static boolean isProspect() {
        // A fresh install with no stored value is a prospect.
        return prefs().getBoolean(PROSPECT, true);
    }

    public static void setProspect(boolean prospect) {
        prefs().edit().putBoolean(PROSPECT, prospect).apply();
    }

    public static boolean isAppInstalled() {
        return prefs().getBoolean(SharedPreferencesData.SHARED_PREFERENCE_APP_INSTALLED, false);
    }

    public static void setAppInstalled(boolean installed) {
        prefs().edit().putBoolean(SharedPreferencesData.SHARED_PREFERENCE_APP_INSTALLED, installed).apply();
    }

    // endregion

    // region tracking counters

    public static long getSessionTimestamp() {
        // 0 means no session has been recorded yet.
        return prefs().getLong(SESSION_TIMESTAMP, 0L);
    }

    public static void setSessionTimestamp(long timestamp) {
        prefs().edit().putLong(SESSION_TIMESTAMP, timestamp).apply();
    }

    public static int getAmountOfSessions() {
        return prefs().getInt(AMOUNT_OF_SESSIONS, 0);
    }

    public static void setAmountOfSessions(int amount) {
        prefs().edit().putInt(AMOUNT_OF_SESSIONS, amount).apply();
    }

    public static int getAmountOfTransactions() {
        return prefs().getInt(AMOUNT_OF_TRANSACTIONS, 0);
    }

    public static void setAmountOfTransactions(int amount) {
        prefs().edit().putInt(AMOUNT_OF_TRANSACTIONS, amount).apply();
    }

    // endregion

    private static <T> T readJson(String key, TypeToken<T> type) {
        String json = prefs().getString(key, null);
        if (json != null) {
            try {
                // Any Gson failure, for example stored JSON that no longer matches the class, is
                // treated the same as missing data.
                return new Gson().fromJson(json, type.getType());
            } catch (Exception ignored) {
                // unreadable data counts as none
            }
        }
        return null;
    }

    private static void writeJson(String key, Object value) {
        // null removes the key, so a later readJson returns null rather than parsing anything.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, new Gson().toJson(value)).apply();
        }
    }
}
