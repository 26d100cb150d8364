/*
 * Keeps one process-wide Volley RequestQueue and the current customer OAuthData in static fields
 * that every caller shares. init builds the queue only when absent, reloads auth from
 * ConfigurationStore for the current country code and initialises FPImageView; getQueue calls init
 * lazily with the application context. stopPendingRequests discards the queue, so the next
 * getQueue builds a fresh one.
 */
package com.global.foodpanda.android.utils.serverUtils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.net.filters.MatchAllFilter;
import com.global.foodpanda.android.utils.ConfigurationStore;

/**
 * Class that encapsulates Network calls.
 *
 */
public class Network {
	private static RequestQueue requestQueue;
	private static OAuthData oAuthData;

	/**
	 * Initialize the class: request queue, stored customer auth and image views.
	 *
	 */
	public static void init(final Context context) {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(context);
		if (oAuthData == null)
			oAuthData = new OAuthData();
		// Runs on every init call, so the in-memory auth is replaced by the stored copy for the
		// current country.
		oAuthData = ConfigurationStore.getCustomerAuth(SharedPreferencesData.getCountryCode());
		FPImageView.init(context);
	}

	public static RequestQueue getQueue() {
		if (requestQueue == null) {
			Network.init(FoodpandaApplication.getAppContext());
		}
		return requestQueue;
	}

	public static OAuthData getOAuthData() {
		return oAuthData;
	}

	public static void setOAuthData(OAuthData oAuthData) {
		Network.oAuthData = oAuthData;
		// Saved under the same country code that init reads, so the next init restores this value.
		ConfigurationStore.saveCustomerAuth(SharedPreferencesData.getCountryCode(), Network.oAuthData);
	}

	/**
	 * Stops requestQueue. If Queue is not running, it will only clear out
	 * FPImageViews.
	 */
	public static void stopPendingRequests() {
		if (requestQueue != null) {
			RequestQueue tmp = requestQueue;
			requestQueue = null;
			tmp.cancelAll(new MatchAllFilter());
			tmp.stop();
		}
		FPImageView.clear();
	}
}
