/*
 * Sends app events (login, registration, cart changes, orders, searches, screen and picker views)
 * to some mix of Ad4Push, AdjustTrackingManager, GTMUtils and Appsee. Navigation context builds up
 * in the static sTrackingParams map through addTrackingParam and addTrackingParamArea. The link
 * and search builders later read keys such as "v", "m", "k", "p", "q" and the area keys from that
 * map. Each key should be set before the matching track call, because string concatenation turns a
 * missing value into the text "null". Search tracking is debounced through a static Handler, and
 * resetData empties the shared map.
 */
package com.global.foodpanda.android.analytics;

import android.content.Context;
import android.os.Handler;

import com.appsee.Appsee;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class TrackingMaster {

    public static final String RESTAURANT_COUNT = "restaurant count";
    public static final String SCREEN_NAME = "screen_key";

    /**
     * Shared, process-wide context map, read by most track methods; entries persist across screens
     * until resetData clears them or a put overwrites them.
     */
    public static HashMap<String, String> sTrackingParams;

    /**
     * Created during static initialisation with the no-argument constructor, so it binds to the
     * Looper of whichever thread first loads this class, and the delayed search flush runs on that
     * thread.
     */
    private static Handler handler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in trackSearchTrigger can find and cancel the
     * pending flush.
     */
    private static Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            flushSearchTracking();
        }
    };

    static {
        sTrackingParams = new HashMap<>();
    }

    public static void addTrackingParam(String key, String value) {
        sTrackingParams.put(key, value);
    }

    /**
     * A null area is ignored. A positive id stores only "a"; otherwise the coordinates go under
     * "la" and "lo". No key is removed, so an "a" stored earlier still wins in appendArea after a
     * later coordinate-only area, until resetData.
     */
    public static void addTrackingParamArea(Area area) {
        if (area != null) {
            // add tracking param for the area id
            if (area.getId() > 0) {
                sTrackingParams.put("a", area.getId() + "");
            } else {
                // no area id: add tracking params for the coordinates
                sTrackingParams.put("la", area.getLatitudeAsPrimitive() + "");
                sTrackingParams.put("lo", area.getLongitude() + "");
            }
        }
    }

    /**
     * Login and register both push the customer "id" to several SDKs and then mark the user as no
     * longer a prospect, so trackProspect stops reporting afterwards.
     */
    public static void trackLogin(TreeMap<String, String> customerData, String messageSubscription, boolean facebook) {
        AdjustTrackingManager.sendEvent("Login");
        Ad4Push.trackFirstName(customerData.get("first_name"));
        Ad4Push.trackUserId(customerData.get("id"));
        Ad4Push.trackUserIdEvent(customerData.get("id"));
        // The login method sent to GTM is only "facebook" or "email", chosen by the flag.
        GTMUtils.login(facebook ? "facebook" : "email", customerData.get("id"), messageSubscription);

        ConfigurationStore.setProspect(false);
    }

    public static void trackLoginFailed(String error) {
        GTMUtils.loginFailed("email", error);
    }

    public static void logout(String mail) {
        GTMUtils.logout(mail);
        AdjustTrackingManager.sendEvent("Logout");
    }


    public static void trackRegister(TreeMap<String, String> customerData) {
        AdjustTrackingManager.sendEvent("Signup");
        Ad4Push.trackFirstName(customerData.get("first_name"));
        Ad4Push.trackUserId(customerData.get("id"));
        Ad4Push.trackUserIdEvent(customerData.get("id"));
        Ad4Push.trackRegistrationDone();
        GTMUtils.register(customerData.get("id"), "email");

        ConfigurationStore.setProspect(false);
    }

    public static void trackOnRegistrationStart(String messageSubscription) {
        Ad4Push.trackOnRegistrationStart();
        GTMUtils.registerStart(messageSubscription);
    }

    public static void trackOnOrderStarted() {
        Ad4Push.trackOrderStarted();
    }

    public static void trackCountry(String countryCode, String countryName) {
        Ad4Push.trackCountry(countryCode, countryName);
        GTMUtils.countryChange(countryCode);
    }

    /**
     * One AddToCart cartEvent is sent per unit, e.g. quantity 3 sends three events. A quantity of
     * zero or less sends none and skips the Ad4Push basket event, but the Adjust add-to-cart and
     * GTM calls still run with that quantity.
     */
    public static void trackUpdateShoppingCart(final int vendorId, double grandTotal, int productId, String productName, int quantity) {
        for (int i = 0; i < quantity; i++) {
            AdjustTrackingManager.cartEvent("AddToCart", grandTotal, productId, vendorId);
        }
        if (quantity > 0) {
            Ad4Push.trackAddToBasket(productId, productName, sTrackingParams.get("k"), grandTotal, quantity);
        }
        AdjustTrackingManager.trackAddToCart(grandTotal, productId, productName, quantity);
        // The category ("k") and menu ("m") come from the shared map, not from parameters, so they
        // reflect the last values recorded there.
        GTMUtils.addToCart("addItemToCart", productId + "", sTrackingParams.get("k"),
                sTrackingParams.get("m"), grandTotal,
                AdjustTrackingManager.getCurrencyCode(SharedPreferencesData.getCountryCode()),
                quantity, vendorId);
    }

    /**
     * Mirrors trackUpdateShoppingCart with one remove event per unit; the same GTM method is
     * reused with a different action name.
     */
    public static void trackRemovedFromCart(final int vendorId, double grandTotal, int productId, int quantity) {
        for (int i = 0; i < quantity; i++) {
            AdjustTrackingManager.cartEvent("RemoveFormCart", grandTotal, productId, vendorId);
        }
        GTMUtils.addToCart("removeItemFromCart", productId + "", sTrackingParams.get("k"),
                sTrackingParams.get("m"), grandTotal,
                AdjustTrackingManager.getCurrencyCode(SharedPreferencesData.getCountryCode()),
                quantity, vendorId);
    }

    public static void trackOrderFinished(ShoppingCart cart, VendorCartResult vendorCartResult,
                                          String orderCode, double value, int numberOfOrders, boolean isCollection,
                                          double discountAmount, double tipAmount) {

        // The transaction counter is incremented before the null check, so it counts the order
        // even when vendorCartResult is null and no sale events are sent.
        ConfigurationStore.setAmountOfTransactions(ConfigurationStore.getAmountOfTransactions() + 1);

        Ad4Push.trackOrderDone();
        if (vendorCartResult != null) {

            boolean firstOrder = false;
            // The first-order flag is cleared right after it is read, so only one order ever
            // reports as first to trackSale and triggers the Customer events.
            if (ConfigurationStore.isFirstOrder()) {
                GTMUtils.customer();
                Ad4Push.trackFirstOrder();
                AdjustTrackingManager.sendEvent("Customer");
                firstOrder = true;
                ConfigurationStore.setFirstOrderDone();
            }
            AdjustTrackingManager.trackSale(firstOrder, value, orderCode);
            AdjustTrackingManager.trackSaleFb(vendorCartResult, orderCode, value);
            Ad4Push.trackCheckout(vendorCartResult, orderCode, value);
            Ad4Push.trackNumberOfOrders(numberOfOrders);
            Ad4Push.trackLastOrderDate();
            GTMUtils.transaction(cart, vendorCartResult, orderCode, value, numberOfOrders,
                    isCollection, discountAmount, tipAmount);

        }
    }

    public static void trackAdxSale(ShoppingCart shoppingCart, String orderCode, double orderValue,
                                    String shop_name, boolean shop_is_pilot) {
        AdjustTrackingManager.saleEvent(orderValue, orderCode, shoppingCart, shop_name, shop_is_pilot);
    }

    public static void trackUserRatedApp() {
        Ad4Push.trackUserRatedApp();
    }

    public static void trackUserNotRatedApp() {
        Ad4Push.trackUserNotRatedApp();
    }

    /**
     * Prefers the area id; e.g. "a"="12" gives "a=12". Without "a" it gives "lo=…;la=…", and
     * missing coordinates appear as "null". Items are ';'-separated so callers can later swap them
     * to '&'.
     */
    public static String appendArea() {
        if (sTrackingParams.containsKey("a")) {
            return "a=" + sTrackingParams.get("a");
        } else {
            return "lo=" + sTrackingParams.get("lo") + ";la=" + sTrackingParams.get("la");
        }
    }

    // debounce: search is tracked only once no new trigger arrived for 5 seconds
    public static void trackSearchTrigger() {
        // Removing first restarts the 5 s window, so rapid calls produce one flush, using the map
        // values at flush time rather than at trigger time.
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 5000);
    }

    /**
     * Builds "q=<encoded>;" plus the area part for the Ad4Push search event, then converts it into
     * a query with '&' separators, the country and "&s=s" for the abandoned-search link.
     */
    private static void flushSearchTracking() {

        String trackString = "q=" + UrlUtils.encodeString(sTrackingParams.get("q")) + ";";
        trackString += appendArea();
        Ad4Push.trackSearch(trackString);
        // replaceAll takes a regex, but ';' has no special meaning there, so each semicolon simply
        // becomes '&'.
        trackString = trackString.replaceAll(";", "&");
        trackString += "&c=" + SharedPreferencesData.getCountryCode();
        Ad4Push.trackLastAbandonedSearch(trackString + "&s=s");

        String restaurantCount = sTrackingParams.get(RESTAURANT_COUNT);
        // The GTM search event is sent only after a restaurant count has been stored.
        // Integer.valueOf throws NumberFormatException if the stored text is not an integer.
        if (restaurantCount != null) {
            GTMUtils.search(UrlUtils.encodeString(sTrackingParams.get("q")), Integer.valueOf(restaurantCount));
        }

        AdjustTrackingManager.trackSearchQuery(sTrackingParams.get("q"));
    }

    /**
     * With "v"="5", "a"="12" and name "Pizza", Ad4Push gets "v=5;a=12;vendor_name=Pizza". The link
     * becomes "v=5&a=12&c=<country>&s=n", without the name.
     */
    public static void trackVendorOpen(String name) {
        String trackString = "v=" + sTrackingParams.get("v") + ";";
        trackString += appendArea();
        Ad4Push.trackVendorOpen(trackString + ";vendor_name=" + name);

        trackString = trackString.replaceAll(";", "&");
        trackString += "&c=" + SharedPreferencesData.getCountryCode();
        Ad4Push.trackLastAbandondedVendorLink(trackString + "&s=n");
        Ad4Push.trackLastAbandondedVendorName(name);
    }

    /**
     * Same parameters as the vendor-open link but prefixed with the app's domain resource and
     * "://?", and ending in "&s=c", e.g. "<domain>://?v=5&a=12&c=<country>&s=c".
     */
    public static String getVendorDeeplink(Context context) {
        String trackString = context.getString(R.string.domain) + "://?";
        trackString += "v=" + sTrackingParams.get("v") + ";";
        trackString += appendArea();
        trackString = trackString.replaceAll(";", "&");
        trackString += "&c=" + SharedPreferencesData.getCountryCode();

        return trackString + "&s=c";
    }

    /**
     * Adds the menu key to the vendor pattern. The name is appended only to the event string,
     * before the separators are converted, so it never enters the link.
     */
    public static void trackMenuOpened(String name) {
        String trackString = "v=" + sTrackingParams.get("v") + ";";
        trackString += "m=" + sTrackingParams.get("m") + ";";
        trackString += appendArea();
        Ad4Push.trackMenuOpened(trackString + ";menu_name=" + name);
        trackString = trackString.replaceAll(";", "&");
        trackString += "&c=" + SharedPreferencesData.getCountryCode();
        Ad4Push.trackLastAbandondedMenuLink(trackString + "&s=n");
        Ad4Push.trackLastAbandondedMenuName(name);
    }

    /**
     * Extends the menu pattern with "k"; the link still ends with "&s=n".
     */
    public static void trackMenuCategoryOpened(String name) {
        String trackString = "v=" + sTrackingParams.get("v") + ";";
        trackString += "m=" + sTrackingParams.get("m") + ";";
        trackString += "k=" + sTrackingParams.get("k") + ";";
        trackString += appendArea();
        Ad4Push.trackMenuCategoryOpened(trackString + ";menu_category_name=" + name);
        trackString = trackString.replaceAll(";", "&");
        trackString += "&c=" + SharedPreferencesData.getCountryCode();
        Ad4Push.trackLastAbandondedMenuCategoryLink(trackString + "&s=n");
        Ad4Push.trackLastAbandondedMenuCategoryName(name);
    }

    /**
     * Adds "p" to the category pattern, and the link ends with "&s=d" instead of "&s=n".
     */
    public static void trackProductOpened(String name) {
        String trackString = "v=" + sTrackingParams.get("v") + ";";
        trackString += "m=" + sTrackingParams.get("m") + ";";
        trackString += "k=" + sTrackingParams.get("k") + ";";
        trackString += "p=" + sTrackingParams.get("p") + ";";
        trackString += appendArea();
        Ad4Push.trackProductOpened(trackString + ";product_name=" + name);
        trackString = trackString.replaceAll(";", "&");
        trackString += "&c=" + SharedPreferencesData.getCountryCode();
        Ad4Push.trackLastAbandondedDishLink(trackString + "&s=d");
        Ad4Push.trackLastAbandondedDishName(name);
    }

    public static void pickersToppingsDisplay() {
        GTMUtils.pickersToppingsDisplay(sTrackingParams.get("v"), sTrackingParams.get("p"));
    }

    /**
     * launchStart must be a System.currentTimeMillis() timestamp, because the elapsed launch time
     * is the difference from the current wall-clock time.
     */
    public static void trackAppStart(long launchStart) {
        AdjustTrackingManager.launchEvent(System.currentTimeMillis() - launchStart);
    }

    public static void trackProspect() {
        if (ConfigurationStore.isProspect()) {
            Ad4Push.trackProspect();
        }
    }

    /**
     * Also stores the screen under SCREEN_NAME in the shared map. The Appsee screen call runs only
     * when that tracking is enabled in preferences.
     */
    public static void trackScreen(String screenName) {
        GTMUtils.screen(screenName);
        addTrackingParam(SCREEN_NAME, screenName);
        if (SharedPreferencesData.isAppseeTrackingEnabled()) {
            Appsee.startScreen(screenName);
        }
    }

    public static void xOAlreadyLoggedIn(String trigger) {
        TreeMap<String, String> customerData = ConfigurationStore.getCustomerData();
        // Sends nothing unless stored customer data exists with an "id".
        if(customerData != null && customerData.containsKey("id")){
            GTMUtils.xOAlreadyLoggedIn(customerData.get("id"));
        }
    }

    public static void pickersToppingsSuccess() {
        GTMUtils.pickersToppingsSuccess(sTrackingParams.get("v"), sTrackingParams.get("p"));
    }

    public static void pickersToppingsError() {
        GTMUtils.pickersToppingsError(sTrackingParams.get("v"));
    }

    /**
     * Null city (or, below, a null city or area) sends nothing. The area name is reported to
     * Ad4Push as the address.
     */
    public static void pickersCityListSelection(City city) {
        if (city != null) {
            GTMUtils.pickersCityListSelection(city);
            Ad4Push.trackCity(city.getName());
        }
    }
    public static void pickersAreaListSelection(City city, Area area) {
        if (city != null && area != null) {
            GTMUtils.pickersAreaListSelection(city, area);
            Ad4Push.trackAddress(area.getName());
        }
    }

    public static void pickersAddressSelection(City city, String address) {
        GTMUtils.pickersAddressSelection(city, address);
        Ad4Push.trackAddress(address);
    }


    /**
     * restaurants must be non-null, since its size is read. Adjust gets the result of getSubList
     * with 3 plus the full count, and GTM gets only the count.
     */
    public static void trackRestaurants(ArrayList<Vendor> restaurants) {
        Ad4Push.trackRestaurants(restaurants);
        AdjustTrackingManager.trackViewListing(AdjustTrackingManager.getSubList(restaurants, 3), restaurants.size());
        GTMUtils.trackRestaurantsQuantity(restaurants.size());
    }

    /**
     * Drops every stored key, including area and screen, so later link builders print "null" until
     * the keys are set again.
     */
    public static void resetData() {
        sTrackingParams.clear();
    }

    public static void trackInAppMessages(String id, String title, String text, String image_url, String youtube_url, String button_text, String button_url) {
        Ad4Push.trackInAppMessages(id, title, text, image_url, youtube_url, button_text, button_url);
        GTMUtils.trackInAppMessages(id, title, text, image_url, youtube_url, button_text, button_url);
    }

    public static void trackAddVoucherFromList(int voucherCount) {
        GTMUtils.trackAddVoucherFromList(voucherCount);
    }

    public static void trackSelectVoucherFromList(String code, int voucherCount){
        GTMUtils.trackSelectVoucherFromList(code, voucherCount);
    }
}
