/*
 * Pushes user, order and browsing state to the A4S SDK returned by FoodpandaApplication.getA4S(),
 * through two channels. Most methods get a Bundle from createDeviceBundle, add one or a few keyed
 * values and pass it to updateDeviceInfo, so each device update carries the advertising id when
 * one is available. The rest call trackEvent with a numeric id and an optional string payload, or
 * trackPurchase and trackAddToCart with SDK Item objects. The class keeps no state of its own:
 * every value is read at call time from the arguments, SharedPreferencesData, ConfigurationStore
 * or ShoppingCart.mCartHash, and no method requires another to be called first.
 */
package com.global.foodpanda.android.analytics;

import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Item;
import com.ad4screen.sdk.analytics.Purchase;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods; each public one is a single void call that sends its data and returns
 * nothing.
 */
public class Ad4Push {

    /**
     * create a bundle with Google Advertising ID
     *
     * @return a bundle
     */
    private static Bundle createDeviceBundle() {
        // A new Bundle is made on every call, so keys added for one update never carry over into
        // the next.
        Bundle dataObject = new Bundle();

        // Track the device with the GPS advertising id
        if (DeviceUtils.getAdvertisingId() != null) {
            // getAdvertisingId is read twice; when it returns null the key is left out rather than
            // stored as null, and the bundle then holds only the caller's own keys.
            dataObject.putString("gps_adid", DeviceUtils.getAdvertisingId());
        }
        return dataObject;
    }

    public static void trackCity(String cityTrack) {
        Bundle dataObject = createDeviceBundle();
        // The argument goes in as given; a null city is stored as a null value under "City" rather
        // than skipped.
        dataObject.putString("City", cityTrack);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackAddress(String addressTrack) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("Address", addressTrack);

        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackCountry(String country, String language) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("ShopCountry", country);
        dataObject.putString("ShopLanguage", language);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackFirstName(String first_name) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("FirstName", first_name);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }


    public static void trackUserId(String user_id) {
        Bundle dataObject = createDeviceBundle();
        // The id is prefixed with the stored country code and an underscore, e.g. country code
        // "sg" and user_id "42" give "sg_42".
        String userId = SharedPreferencesData.getCountryCode() + "_" + user_id;
        dataObject.putString("UserID", userId);

        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackUserIdEvent(String user_id) {
        // Builds the same country-prefixed id as trackUserId but sends it as event 1001 with a
        // "user_id=<id>" payload instead of as device info; the two methods are independent, so a
        // caller wanting both must call both.
        String userId = SharedPreferencesData.getCountryCode() + "_" + user_id;

        FoodpandaApplication.getA4S().trackEvent(1001L, "user_id=" + userId);
    }

    public static void trackOnRegistrationStart() {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("RegistrationStatus", "started");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackRegistrationDone() {
        Bundle dataObject = createDeviceBundle();
        // Overwrites the "started" value set by trackOnRegistrationStart; the device update is
        // sent first and event 10 right after it, on every call.
        dataObject.putString("RegistrationStatus", "done");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);

        // Track user registration Event
        FoodpandaApplication.getA4S().trackEvent(10L, "");
    }

    public static void trackOrderStarted() {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("OrderStatus", "initiated");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackOrderDone() {
        // Track order completion as a device info
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("OrderStatus", "done");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackFirstOrder() {
        // Track FIRST order completion as a device info
        Bundle dataObject = createDeviceBundle();
        // Writes the same "Type" key that trackProspect sets to "Prospect", so whichever of the
        // two runs last decides the value sent.
        dataObject.putString("Type", "Customer");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);

    }

    public static void trackCheckout(VendorCartResult vendorCartResult, String orderCode, double cartTotal) {
        // Nothing is sent when the configuration is missing or the cart is null or has no
        // products; the configuration is only checked here and not read further down.
        if ((ConfigurationStore.getConfiguration() != null) && (vendorCartResult != null) && (vendorCartResult.products != null) && (vendorCartResult.products.size() > 0)) {
            Item[] A4SItemList = new Item[vendorCartResult.products.size()];

            // Currency comes from the stored country code, not from the cart, and is used for
            // every item and for the purchase.
            String currency = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());
            int index = 0;
            for (VendorCartProductResult product : vendorCartResult.products) {
                // Lines with zero quantity are skipped, which also keeps the unit-price division
                // below from dividing by zero.
                if (product.getQuantity() > 0) {
                    String name = product.getName() == null ? "" : product.getName();

                    // The unit price is derived from the line total, e.g. total 12 and quantity 3
                    // give a price of 4 with quantity 3; the variation id becomes a string by
                    // concatenation with "".
                    Item A4SItem = new Item(
                            product.getProductVariationId() + "",
                            "Product",
                            name,
                            currency,
                            product.getTotalPrice() / product.getQuantity(),
                            product.getQuantity()
                    );

                    A4SItemList[index++] = A4SItem;
                }
            }
            try {
                // orderCode and cartTotal are taken from the caller as given and are not checked
                // against the items, so the purchase total need not equal the sum of unit price
                // times quantity.
                Purchase purchase = new Purchase(orderCode, currency, cartTotal, A4SItemList);
                FoodpandaApplication.getA4S().trackPurchase(purchase);
            } catch (Exception e) {

            }
        }
    }

    public static void trackAddToBasket(int productId, String category, String productName, double price, int quantity) {
        String currency = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());

        Item A4SItem = null;

        // An item is built only when both category and productName are non-null; otherwise A4SItem
        // stays null and the method sends nothing.
        if ((category != null) && (productName != null)) {
            A4SItem = new Item(
                    productId + "",
                    category,
                    productName,
                    currency,
                    price,
                    quantity
            );
        }

        if (A4SItem != null) {
            // The cart id is the shared ShoppingCart.mCartHash as it stands at call time, so each
            // add is filed under whatever hash the shopping cart holds at that moment.
            FoodpandaApplication.getA4S().trackAddToCart(new Cart(ShoppingCart.mCartHash, A4SItem));
        }
    }

    public static void trackNumberOfOrders(int orders) {
        Bundle dataObject = createDeviceBundle();
        // Stored with putInt, unlike the string values every other device update in this class
        // sends.
        dataObject.putInt("Orders", orders);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandonedSearch(String lastSearchesString) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedSearch", lastSearchesString);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedDishLink(String lastDishLink) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedDishLink", lastDishLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedMenuCategoryLink(String menuCategoryLink) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedMenuCategoryLink", menuCategoryLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedVendorLink(String vendorLink) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedVendorLink", vendorLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedMenuLink(String menuLink) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedMenuLink", menuLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedVendorName(String vendorName) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedVendorName", vendorName);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedMenuCategoryName(String menuCategoryName) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedMenuCategoryName", menuCategoryName);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedDishName(String dishName) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedDishName", dishName);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastAbandondedMenuName(String menuName) {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastAbandondedMenuName", menuName);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackProspect() {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("Type", "Prospect");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackLastOrderDate() {

        // Formats the current time in the device's default time zone, followed by a short zone
        // name; Locale.ENGLISH keeps that zone name in English whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.ENGLISH);
        String isoDate = sdf.format(new Date());

        Bundle dataObject = createDeviceBundle();
        dataObject.putString("LastOrderDate", isoDate);
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackUserRatedApp() {
        Bundle dataObject = createDeviceBundle();
        // The same "PollRating" key is set to "proceeded" here and to "cancelled" in
        // trackUserNotRatedApp, so the later call decides the value.
        dataObject.putString("PollRating", "proceeded");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackUserNotRatedApp() {
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("PollRating", "cancelled");
        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackGoodRating() {
        // Events 1010, 1003, 1008, 1005, 1006, 1007 and 1009 are bare numeric ids with no named
        // constants; only this one is sent without a payload string.
        FoodpandaApplication.getA4S().trackEvent(1010L);
    }

    public static void trackSearch(String lastSearch) {
        FoodpandaApplication.getA4S().trackEvent(1003L, lastSearch);
    }

    public static void trackVendorOpen(String lastAbandonedVendorInfo) {
        FoodpandaApplication.getA4S().trackEvent(1008L, lastAbandonedVendorInfo);
    }

    public static void trackMenuOpened(String lastAbandondedMenuInfo) {
        FoodpandaApplication.getA4S().trackEvent(1005L, lastAbandondedMenuInfo);
    }

    public static void trackMenuCategoryOpened(String lastAbandondedMenuCategoryInfo) {
        FoodpandaApplication.getA4S().trackEvent(1006L, lastAbandondedMenuCategoryInfo);
    }

    public static void trackProductOpened(String productInfo) {
        FoodpandaApplication.getA4S().trackEvent(1007L, productInfo);
    }

    public static void trackRestaurants(ArrayList<Vendor> vendors) {
        String value = "";

        int i = 1;

        // only the first two vendors are sent
        for (Vendor vendor : vendors) {
            // Builds semicolon-terminated key=value pairs, e.g. vendors (5, "A") and (9, "B") give
            // "vendor_1_id=5;vendor_1_name=A;vendor_2_id=9;vendor_2_name=B;"; an empty list leaves
            // the prefix empty.
            value += "vendor_" + i + "_id=" + vendor.id + ";vendor_" + i + "_name=" + vendor.name + ";";

            i++;
            // i is 1-based and is incremented before this check, so the loop stops right after the
            // second vendor.
            if (i == 3) {
                break;
            }
        }

        // Area info is appended with no separator of its own; it follows the last vendor's
        // trailing semicolon, or forms the whole payload when no vendor was added.
        value += getAreaInfo();
        FoodpandaApplication.getA4S().trackEvent(1009L, value);
    }

    private static String getAreaInfo() {
        String value = "";
        CountryLocalData localData = ConfigurationStore.getConfiguration();

        // Returns an empty string when there is no configuration or no selected area.
        if ((localData != null) && (localData.getSelectedArea() != null)) {
            // An area id of 0 counts as no id and adds nothing.
            if (localData.getSelectedArea().getId() != 0) {
                value = "area_id=" + localData.getSelectedArea().getId();
            }

            // When either coordinate is non-zero this assignment replaces the area id text, so the
            // result is "area_id=<id>", "(long=<lng>;lat=<lat>)" or empty; e.g. id 12 with both
            // coordinates 0.0 gives "area_id=12".
            if ((localData.getSelectedArea().getLatitudeAsPrimitive() != 0.0) || (localData.getSelectedArea().getLongitudeAsPrimitive() != 0.0)) {
                value = "(long=" + localData.getSelectedArea().getLongitudeAsPrimitive() + ";lat=" + localData.getSelectedArea().getLatitudeAsPrimitive() + ")";
            }
        }

        return value;
    }

    public static void trackInAppMessages(String action, String type, String campaignId, String campaignName, String messageId, String timeStamp, String buttonSelected) {
        // All seven values go into one device update; null arguments are stored as null values
        // rather than skipped.
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("action", action);
        dataObject.putString("type", type);
        dataObject.putString("campaignId", campaignId);
        dataObject.putString("campaignName", campaignName);
        dataObject.putString("messageId", messageId);
        dataObject.putString("timeStamp", timeStamp);
        dataObject.putString("buttonSelected", buttonSelected);

        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

    public static void trackRateAppInAppMessage(String rateTheAppId, String timeStamp, String buttonSelected) {
        // Uses keys prefixed with rateTheApp, so this update does not overwrite the timeStamp and
        // buttonSelected keys written by trackInAppMessages.
        Bundle dataObject = createDeviceBundle();
        dataObject.putString("rateTheAppId", rateTheAppId);
        dataObject.putString("rateTheAppTimeStamp", timeStamp);
        dataObject.putString("rateTheAppButtonSelected", buttonSelected);

        FoodpandaApplication.getA4S().updateDeviceInfo(dataObject);
    }

}
