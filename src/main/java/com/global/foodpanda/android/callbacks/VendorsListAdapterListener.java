package com.global.foodpanda.android.callbacks;

import com.global.foodpanda.android.data.models.RestaurantSuggestion;
import com.global.foodpanda.android.data.models.vendors.Banner;

/**
 * Communicate with the adapter of the listing page
 * onResultOpenVendors The vendors in the result are Open
 * onResultClosedVendors The vendors in the result are Closed
 */
public interface VendorsListAdapterListener{
    /**
     * Listing adapter callbacks; the open and closed variants report the position of the tapped
     * result.
     */
    void suggestRestaurant(RestaurantSuggestion restaurant);
    void onResultOpenVendors(int position);
    void onResultClosedVendors(int position);
    /**
     * Called when the user asks to delete the active filters from the listing page.
     */
    void onDeleteFiltersPressed();
    void onBannerClicked(Banner banner);

}
