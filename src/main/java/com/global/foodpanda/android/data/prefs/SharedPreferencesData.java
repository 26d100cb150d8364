/*
 * Wraps Android SharedPreferences in static helpers that read and write app settings, carts,
 * translations, checkout data and counters across five preference files. initiate must run first:
 * it opens the default preferences plus separate files for abandoned carts, the saved cart,
 * translations and reload settings, then moves legacy cart and translation entries out of the
 * default file once. Carts, translations and checkout responses are stored as Gson JSON strings
 * and parsed back, with parse failures turned into null. Many keys are format strings filled with
 * a country code, so those values are kept separately per country.
 */
package com.global.foodpanda.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class SharedPreferencesData {

    /**
     * All five handles stay null until initiate runs; getPreferences can also set this one.
     * Methods that skip the null check need one of those calls first.
     */
    private static SharedPreferences defaultPreferences;
    private static SharedPreferences abandonedCartsPreferences;
    private static SharedPreferences savedCartPreferences;
    private static SharedPreferences translationsPreferences;
    private static SharedPreferences reloadConfigurationPreferences;

    public static final String SHARED_PREFERENCE_SHOULD_DOWNLOAD_IMAGES = "should_download_images";
    public static final String SHARED_PREFERENCE_APP_INSTALLED = "app_installed";
    public static final String SHARED_PREFERENCE_CAN_SHOW_RATEDIALOG = "can_show_rate_dialog";
    public static final String SHARED_PREFERENCE_NUMBER_OF_ORDERS = "number_of_orders";
    private static final String CLEANED_PREFERENCES = "cleaned_prefs";
    private static final String TRANSLATED_STRINGS_LANGUAGE_PREF = "translated_strings_language_%s";
    private static final String SAVED_CART_PREF = "saved_cart";
    private static final String SAVED_CART_LANGUAGE_PREF = "saved_cart_%s";
    private static final String FULL_RELOAD_CONFIGURATION = "full_reload_configuration_%s";
    private static final String LOCATION_RELOAD_CONFIGURATION = "location_reload_configuration_%s";
    private static final String IS_FRESH_INSTALL = "is_installed_configuration";
    private static final String SHOULD_TRACK_APPSE_ENABLED = "should_track_appse_enabled";
    private static final String SHOULD_TRACK_APPSE_CHECKED = "should_track_appse_checked";
    private static final String CHECKOUT_RESPONSE_PREF = "order_checkout_%s";
    private static final String CHECKOUT_RESPONSE_TIME_PREF = "order_checkout_time_%s";
    private static final String FP_SHARED_PREFERENCE_ORDERS_MADE = "ordersNotSeen_%s";

    /* Moves entries out of the default preferences:
        - put abandoned carts inside separate preferences
        - put saved cart inside separate preferences
        - put translations inside separate preferences
     */
    private static void migrateLegacyPreferences() {
        // The cleaned_prefs flag makes the migration run once. It is set only after every matching
        // entry has been copied and queued for removal.
        if (!defaultPreferences.getBoolean(CLEANED_PREFERENCES, false)) {
            Map<String, ?> keys = defaultPreferences.getAll();
            ArrayList<String> toRemove = new ArrayList<>();
            for (Map.Entry<String, ?> pref : keys.entrySet()) {

                String key = pref.getKey();
                // Dropping the last four characters yields translated_strings_languag, a prefix
                // that every key built from TRANSLATED_STRINGS_LANGUAGE_PREF contains.
                String languagePrefix = TRANSLATED_STRINGS_LANGUAGE_PREF.substring(0, TRANSLATED_STRINGS_LANGUAGE_PREF.length() - 4);
                // Any key containing saved_cart is a cart. The bare key saved_cart is the current
                // cart and goes to the saved-cart file, while keys like saved_cart_de are
                // per-country abandoned carts.
                if (key != null && key.contains(SAVED_CART_PREF)) { // save cart
                    toRemove.add(key);
                    SharedPreferences preferencesToSave = abandonedCartsPreferences;
                    if (key.equals(SAVED_CART_PREF)) {
                        preferencesToSave = savedCartPreferences;
                    }
                    // Each value is copied to its new file first. Removal from the default file
                    // waits for one batch edit after the loop.
                    preferencesToSave.edit().putString(key, (String) pref.getValue()).apply();
                } else if (key != null && key.contains(languagePrefix)) { // save translations
                    toRemove.add(key);
                    translationsPreferences.edit().putString(key, (String) pref.getValue()).apply();

                }
            }

            // clear default preferences
            if (toRemove.size() > 0) {
                SharedPreferences.Editor editor = defaultPreferences.edit();
                for (String key : toRemove) {
                    editor.remove(key);
                }
                editor.apply();
            }
            defaultPreferences.edit().putBoolean(CLEANED_PREFERENCES, true).apply();
        }
    }

	public static void initiate(Context context) {
		defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// MODE_PRIVATE keeps each file readable only by this app.
		abandonedCartsPreferences = context.getSharedPreferences("abandonedCarts", Context.MODE_PRIVATE);
		savedCartPreferences = context.getSharedPreferences("savedCart", Context.MODE_PRIVATE);
        translationsPreferences = context.getSharedPreferences("translations", Context.MODE_PRIVATE);
        reloadConfigurationPreferences = context.getSharedPreferences("reloadConfiguration", Context.MODE_PRIVATE);

        // Runs after every handle is assigned, because the migration writes into the
        // abandoned-cart, saved-cart and translation files.
        migrateLegacyPreferences();
	}

    /**
     * Clears four of the files with commit, which writes synchronously; the reload-configuration
     * file is left as is. Clearing also drops cleaned_prefs, so the next initiate runs the
     * migration again over the now empty default file.
     */
    public static void forceCleanPreferences(Context context) {
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        abandonedCartsPreferences = context.getSharedPreferences("abandonedCarts", Context.MODE_PRIVATE);
        savedCartPreferences = context.getSharedPreferences("savedCart", Context.MODE_PRIVATE);
        translationsPreferences = context.getSharedPreferences("translations", Context.MODE_PRIVATE);

        defaultPreferences.edit().clear().commit();
        abandonedCartsPreferences.edit().clear().commit();
        savedCartPreferences.edit().clear().commit();
        translationsPreferences.edit().clear().commit();
    }

	/**
	 * Returns null both before initiate and when no country has been chosen.
	 */
	public static String getCountryCode() {
		if (defaultPreferences != null) {
			return defaultPreferences.getString("selected_country_code", null);
		}
		return null;
	}

	/**
	 * Unlike getCountryCode, this falls back to an empty string rather than null.
	 */
	public static String getCountryUrl() {
		if (defaultPreferences == null) {
			return "";
		}
		return defaultPreferences.getString("selected_country_url", "");
	}

	public static void updateCountryData(final String countryCode, final String countryUrl) {
		if (defaultPreferences != null) {
			defaultPreferences.edit().putString("selected_country_code", countryCode).putString("selected_country_url", countryUrl).apply();
		}
	}

	/**
	 * Translations are a JSON object mapping string to string, keyed per country, for example
	 * translated_strings_language_de. Returns null when none are stored or before initiate.
	 */
	public static HashMap<String, String> getTranslatedStrings(final String countryCode) {
		if (translationsPreferences != null) {
			String key = String.format(TRANSLATED_STRINGS_LANGUAGE_PREF, countryCode);
			String languageKeys = translationsPreferences.getString(key, null);
            if (languageKeys != null) {
                return new Gson().fromJson(languageKeys, new TypeToken<HashMap<String, String>>() {
                }.getType());
            }
		}
		return null;
	}

    /**
     * Stores under saved_cart_<countryCode>. A null code formats as saved_cart_null.
     */
    public static void putLastAbandonedCart(final String countryCode, final ShoppingCart cart) {
        String KEY = String.format(SAVED_CART_LANGUAGE_PREF, countryCode);
        saveCartToPreferences(KEY, cart, abandonedCartsPreferences);
    }

    /**
     * Reload settings are keyed by the current country and read as 0 when absent. The handle is
     * used without a null check, so initiate must have run.
     */
    public static int getFullReloadConfiguration() {
        String key = String.format(FULL_RELOAD_CONFIGURATION, SharedPreferencesData.getCountryCode());
        return reloadConfigurationPreferences.getInt(key, 0);
    }

    public static int getLocationReloadConfiguration() {
        String key = String.format(LOCATION_RELOAD_CONFIGURATION, SharedPreferencesData.getCountryCode());
        return reloadConfigurationPreferences.getInt(key, 0);
    }

    public static void saveLocationReloadConfiguration(int reloadConfiguration) {
        String key = String.format(LOCATION_RELOAD_CONFIGURATION, SharedPreferencesData.getCountryCode());
        reloadConfigurationPreferences.edit().putInt(key, reloadConfiguration).apply();
    }

    public static void saveFullReloadConfiguration(int reloadConfiguration) {
        String key = String.format(FULL_RELOAD_CONFIGURATION, SharedPreferencesData.getCountryCode());
        reloadConfigurationPreferences.edit().putInt(key, reloadConfiguration).apply();
    }

    public static void saveIsFreshInstall(boolean isFresh) {
        // These flags are written with commit, so the write completes before the method returns,
        // unlike the apply calls elsewhere.
        reloadConfigurationPreferences.edit().putBoolean(IS_FRESH_INSTALL, isFresh).commit();
    }

    public static boolean isFreshInstall() {
        return reloadConfigurationPreferences.getBoolean(IS_FRESH_INSTALL, false);
    }

    public static boolean isAppseeTrackingEnabled() {
        return reloadConfigurationPreferences.getBoolean(SHOULD_TRACK_APPSE_ENABLED, false);
    }

    public static void enableAppseeTracking(boolean enable) {
        reloadConfigurationPreferences.edit().putBoolean(SHOULD_TRACK_APPSE_ENABLED, enable).commit();
    }

    public static boolean wasAppseeTrackingChecked() {
        return reloadConfigurationPreferences.getBoolean(SHOULD_TRACK_APPSE_CHECKED, false);
    }

    public static void setAppseeTrackingChecked(boolean checked) {
        reloadConfigurationPreferences.edit().putBoolean(SHOULD_TRACK_APPSE_CHECKED, checked).commit();
    }

    public static ShoppingCart getLastAbandonedCart(final String countryCode) {
        String KEY = String.format(SAVED_CART_LANGUAGE_PREF, countryCode);
        return loadCartFromPreferences(KEY, abandonedCartsPreferences);
    }

    /**
     * A null cart deletes the stored one instead of writing JSON null.
     */
    public static void putCart(final ShoppingCart cart) {
        if (cart != null) {
            saveCartToPreferences(SAVED_CART_PREF, cart, savedCartPreferences);
        } else {
            removeSavedCart();
        }
    }

    private static void removeSavedCart() {
        if (savedCartPreferences != null) {
            savedCartPreferences.edit().remove(SAVED_CART_PREF).apply();
        }
    }

    public static ShoppingCart getCart() {
        return loadCartFromPreferences(SAVED_CART_PREF, savedCartPreferences);
    }

    /**
     * A cart too large to serialize raises OutOfMemoryError, which is swallowed, leaving any
     * earlier stored value in place.
     */
    private static void saveCartToPreferences(final String key, final ShoppingCart cart, SharedPreferences preferencesToSave) {
        if (preferencesToSave != null) {
            try {
                Gson gson = new Gson();
                preferencesToSave.edit().putString(key, gson.toJson(cart)).apply();
            } catch (OutOfMemoryError ignored) { }
        }
    }

    private static ShoppingCart loadCartFromPreferences(final String key, SharedPreferences preferencesToRead) {
        if (preferencesToRead != null) {
            String value = preferencesToRead.getString(key, null);
            if (value != null) {
                Gson gson = new Gson();
                ShoppingCart cart = null;
                // Malformed JSON yields null rather than an exception. Every successfully parsed
                // cart goes through fixGsonQuantities before it is returned.
                try {
                    cart = gson.fromJson(value, new TypeToken<ShoppingCart>() {
                    }.getType());
                } catch (Exception ignored) {}
                if (cart != null) {
                    cart.fixGsonQuantities();
                }
                return cart;
            }
        }
        return null;
    }

    public static int getNumberOfOrders() {
		// Reads the count written by saveOrderCheckout. Returns 0 before initiate or before any
		// checkout.
		if (defaultPreferences != null) {
			return defaultPreferences.getInt("number_of_orders", 0);
		}
		return 0;
	}

	/**
	 * Overwrites the whole map for the country; nothing is merged with earlier entries.
	 */
	public static void setTranslatedStrings(final String countryCode, final HashMap<String, String> translations) {
		if (translationsPreferences != null) {
			String key = String.format(TRANSLATED_STRINGS_LANGUAGE_PREF, countryCode);
			Gson gson = new Gson();
			translationsPreferences.edit().putString(key, gson.toJson(translations)).apply();
		}
	}

	/**
	 * checkoutResponse must be non-null, since its numberOfOrders is read. The JSON, the global
	 * order count and a save timestamp go out as three separate apply edits.
	 */
	public static void saveOrderCheckout(CheckoutResponse checkoutResponse, String countryCode) {
		if (defaultPreferences != null) {
			String key = String.format(CHECKOUT_RESPONSE_PREF, countryCode);
			Gson gson = new Gson();
			defaultPreferences.edit().putString(key, gson.toJson(checkoutResponse)).apply();
			defaultPreferences.edit().putInt(SHARED_PREFERENCE_NUMBER_OF_ORDERS, checkoutResponse.numberOfOrders).apply();
			//store when was saved
            String time = String.format(CHECKOUT_RESPONSE_TIME_PREF, countryCode);
            // The timestamp in milliseconds lets getLatestOrderCheckoutTime report when this
            // country's checkout was last saved.
            defaultPreferences.edit().putLong(time, System.currentTimeMillis()).apply();
		}
	}

	public static CheckoutResponse getOrderCheckout(String countryCode) {
		if (defaultPreferences != null) {
			String key = String.format(CHECKOUT_RESPONSE_PREF, countryCode);
			String checkoutResponseJson = defaultPreferences.getString(key, null);
			if (checkoutResponseJson != null) {
				Gson gson = new Gson();
				CheckoutResponse response = null;
				// Unparseable JSON returns null, the same as a missing entry.
				try {
					response = gson.fromJson(checkoutResponseJson, new TypeToken<CheckoutResponse>() {
					}.getType());
				} catch (Exception ignored) {}
				return response;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when nothing was saved for the country or before initiate.
	 */
	public static long getLatestOrderCheckoutTime(String countryCode) {
		long time = 0L;
        if (defaultPreferences != null) {
            String key = String.format(CHECKOUT_RESPONSE_TIME_PREF, countryCode);
            time = defaultPreferences.getLong(key, 0L);
        }
		return time;
	}

	/**
	 * Removes both the checkout JSON and its timestamp; number_of_orders stays.
	 */
	public static void clearOrderCheckout(String countryCode) {
		if (defaultPreferences != null) {
			String key = String.format(CHECKOUT_RESPONSE_PREF, countryCode);
			defaultPreferences.edit().remove(key).apply();
            String time = String.format(CHECKOUT_RESPONSE_TIME_PREF, countryCode);
            defaultPreferences.edit().remove(time).apply();
		}
	}

	public static void saveOrderWasClosed() {
		if (defaultPreferences != null){
			int closed = getOrdersClosed();
			// The counter only rises while show_order_popup is false, and the same step sets that
			// flag to true. Repeated calls therefore count once until
			// saveShouldDisplayOrderPopupClosed resets the flag. Example: count 2 with flag false
			// becomes 3 with flag true, and a second call changes nothing.
			if (!getShouldDisplayOrderPopupClosed()) {
				defaultPreferences.edit().putInt("order_status_closed", ++closed).apply();
				defaultPreferences.edit().putBoolean("show_order_popup", true).apply();
			}
		}
	}

	public static int getOrdersClosed() {
		if (defaultPreferences != null) {
			return defaultPreferences.getInt("order_status_closed", 0);
		}
		return 0;
	}

	public static void clearOrdersClosed() {
		if (defaultPreferences != null) {
			defaultPreferences.edit().remove("order_status_closed").apply();
		}
	}

	/**
	 * Resets the flag so the next saveOrderWasClosed counts again.
	 */
	public static void saveShouldDisplayOrderPopupClosed() {
		if (defaultPreferences != null) {
			defaultPreferences.edit().putBoolean("show_order_popup", false).apply();
		}
	}

	public static boolean getShouldDisplayOrderPopupClosed() {
		if (defaultPreferences != null) {
			return defaultPreferences.getBoolean("show_order_popup", false);
		}
		return false;
	}

	public static void savePushNotificationsSetting(boolean enablePushNotifications) {
		defaultPreferences.edit().putBoolean("push_notification", enablePushNotifications).apply();
	}

	public static boolean getPushNotificationsSetting() {
		// Push notifications count as enabled until a value is saved.
		return defaultPreferences.getBoolean("push_notification", true);
	}

	/**
	 * The only lazy path: if initiate has not run, this opens just the default preferences from
	 * the application context. The other four handles stay null.
	 */
	public static SharedPreferences getPreferences() {
		if (defaultPreferences == null) {
			defaultPreferences = PreferenceManager.getDefaultSharedPreferences(FoodpandaApplication.getAppContext());
		}
		return defaultPreferences;
	}

	/**
	 * This and the generic accessors below use defaultPreferences directly, so initiate or
	 * getPreferences must have run first.
	 */
	public static boolean wasTutorialShown(String key) {
		return defaultPreferences.getBoolean(key, false);
	}

	public static void setTutorialShown(String key) {
		defaultPreferences.edit().putBoolean(key, true).apply();
	}

	public static void saveString(String key, String value) {
		defaultPreferences.edit().putString(key, value).apply();
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defaultValue) {
		return defaultPreferences.getString(key, defaultValue);
	}

	public static void saveBoolean(String key, boolean value) {
		defaultPreferences.edit().putBoolean(key, value).apply();
	}

	public static void saveInt(String key, int value) {
		defaultPreferences.edit().putInt(key, value).apply();
	}

	public static int getInt(String key, int defaultValue) {
		return defaultPreferences.getInt(key, defaultValue);
	}

	public static void saveLong(String key, long value) {
		defaultPreferences.edit().putLong(key, value).apply();
	}

	public static long getLong(String key, int defaultValue) {
		return defaultPreferences.getLong(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return defaultPreferences.getBoolean(key, defValue);
	}

	/**
	 * Order counts are kept per country, for example ordersNotSeen_de. They go through
	 * getPreferences, so they work before initiate.
	 */
	public static int getOrdersMade() {
		return getPreferences().getInt(String.format(FP_SHARED_PREFERENCE_ORDERS_MADE, getCountryCode()), 0);
	}

	public static void setOrdersMade(final int ordersMade) {
		String key = String.format(FP_SHARED_PREFERENCE_ORDERS_MADE, getCountryCode());
		getPreferences().edit().putInt(key, ordersMade).apply();
		// firstOrderEver has three states: absent (read as -1), 0 once any positive count is
		// stored, and 1 after setOrderFirstTimeWasOpened. Every positive count writes 0 again,
		// including over 1.
		if (ordersMade > 0) {
			getPreferences().edit().putInt("firstOrderEver", 0).apply();
		}
	}

	public static boolean isOrderFirstTimeVisible() {
		// True only in the 0 state, between a positive order count and the first opening.
		return getPreferences().getInt("firstOrderEver", -1) == 0;
	}

	public static void setOrderFirstTimeWasOpened() {
		// Moves 0 to 1 only; an absent value stays absent.
		if (getPreferences().getInt("firstOrderEver", -1) == 0) {
			getPreferences().edit().putInt("firstOrderEver", 1).apply();
		}
	}
}
