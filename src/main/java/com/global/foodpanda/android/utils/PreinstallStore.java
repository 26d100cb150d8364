/*
 * Stores a preinstallation key and an update flag in the app's private SharedPreferences, and
 * keeps the key cached in a static field. initWithContext must run first, because every other
 * method reads the static preferences it sets. The key is written at most once: a key already
 * stored wins over the parameter.
 */
package com.global.foodpanda.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.global.foodpanda.android.R;

public class PreinstallStore
{

    private static SharedPreferences preferences;
    private static String  preinstallationKey = null;

    public static void initWithContext(Context context, String preinstalationKeyParam)
    {
        preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences_tag), Context.MODE_PRIVATE);
        loadPreinstallationKey();
        // An empty or null parameter is never saved, and a later call cannot replace a key that
        // was already stored.
        if (preinstallationKey == null && !TextUtils.isEmpty(preinstalationKeyParam))
        {
            savePreinstallationKey(preinstalationKeyParam);
        }
    }

    private static void loadPreinstallationKey()
    {
        preinstallationKey = preferences.getString("preinstalation_key", null);
    }

    private static void savePreinstallationKey(String key)
    {
        preferences.edit().putString("preinstalation_key", key).apply();
        preinstallationKey = key;
    }

    public static void saveIsUpdate(boolean isUpdate)
    {
        preferences.edit().putBoolean("isUpdate", isUpdate).apply();
    }

    public static boolean IsUpdate()
    {
        return preferences.getBoolean("isUpdate", false);
    }

    public static String getPreinstalationKey()
    {
        return preinstallationKey;
    }
}
