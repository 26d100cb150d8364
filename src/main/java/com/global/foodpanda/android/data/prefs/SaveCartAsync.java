/*
 * Serializes a shopping cart on a background thread and stores it as the current country's last
 * abandoned cart.
 */
package com.global.foodpanda.android.data.prefs;

import android.os.AsyncTask;

import com.global.foodpanda.android.data.models.checkout.ShoppingCart;

public class SaveCartAsync extends AsyncTask<ShoppingCart, Void, Void> {
	@Override
	protected Void doInBackground(final ShoppingCart... carts) {
		if (carts != null && carts.length > 0) {
			// Only the last cart passed is stored. With no arguments, nothing is written.
			ShoppingCart cart = carts[carts.length - 1];
			SharedPreferencesData.putLastAbandonedCart(SharedPreferencesData.getCountryCode(), cart);
		}
		return null;
	}
}
