/*
 * Sends app analytics to Adjust, with some events also passed through the Adjust Criteo plugin.
 * Each tracking method starts from DeviceUtils.getTrackingInfo for the stored country, then adds
 * event-specific keys and shared context. That context comes from addVendorInfo, addCartInfo and
 * addLocationInfo, which read the ShoppingCart singleton and ConfigurationStore.
 * setEventParameters sends every key as a callback parameter, then removes a fixed set of keys
 * from the caller's map before sending the rest as partner parameters. Session and transaction
 * counts kept in ConfigurationStore are attached through addSessionCounts, and checkSession
 * advances the session count.
 */
package com.global.foodpanda.android.analytics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.plugin.AdjustCriteo;
import com.adjust.sdk.plugin.CriteoProduct;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so the class is used through static calls
 * rather than instances.
 */
public abstract class AdjustTrackingManager {

    /**
     * Duration last passed to launchEvent and read by trackHomeScreen; being a static long it
     * stays 0 until launchEvent has run in this process.
     */
    public static long sDuration;

    /**
     * The timestamp is refreshed only when a new session is counted, so it marks the start of the
     * session, not the last activity. Example: a timestamp stored at t gives no change for a call
     * at t + 1,200,000 ms. A call at t + 1,900,000 ms exceeds 30 * 60 * 1000 = 1,800,000 ms, so
     * the stored timestamp moves and the session count grows by one.
     */
    public static void checkSession() {
        if (System.currentTimeMillis() - ConfigurationStore.getSessionTimestamp() > 30 * 60 * 1000L) {
            // Over than 30 min -> this is a new session
            ConfigurationStore.setSessionTimestamp(System.currentTimeMillis());
            ConfigurationStore.setAmountOfSessions(ConfigurationStore.getAmountOfSessions() + 1);
        }
    }

    /**
     * Prefers the ISO currency symbol from the API configuration and falls back to the country's
     * currency from java.util.Currency. The IllegalArgumentException for an unsupported country is
     * swallowed, so the result can be null and callers may put a null currency into their
     * parameters.
     */
    public static String getCurrencyCode(String country) {
        String currencyCode = null;
        try {
            String currencyCodeIsoSymbol = null;

            // Both the configuration and its API part may be absent, so each is checked before the
            // symbol is read.
            if (ConfigurationStore.getConfiguration() != null &&
                    ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
                currencyCodeIsoSymbol = ConfigurationStore.getConfiguration().getApiConfiguration().getCurrencyIsoSymbol();
            }

            if (currencyCodeIsoSymbol != null) {
                currencyCode = currencyCodeIsoSymbol;
            } else {
                // A locale with an empty language and only a country is enough for Currency to
                // resolve that country's currency, e.g. "DE" gives "EUR".
                currencyCode = Currency.getInstance(new Locale("", country)).getCurrencyCode();   // get configuration code -> backup
            }
        } catch (IllegalArgumentException iae) { /* the country provided may not map to a supported currency */ }

        return currencyCode;
    }

    /**
     * Sends every entry as a callback parameter first. It then removes a fixed list of keys and
     * sends what is left as partner parameters, so partner parameters are always a subset of
     * callback parameters. The removals act on the caller's own map, so any later event built from
     * the same map no longer has those keys. Null event or null map does nothing.
     */
    public static void setEventParameters(AdjustEvent adjustEvent, HashMap<String, String> params) {
        if (adjustEvent != null && params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                adjustEvent.addCallbackParameter(param.getKey(), param.getValue());
            }

            // These removals must stay after the first loop; moving them earlier would drop the
            // keys from the callback parameters too.
            params.remove("amount_sessions");
            params.remove("user_id");
            params.remove("display_size");
            params.remove("device_manufacturer");
            params.remove("zip_code");
            params.remove("latitude");
            params.remove("longitude");
            params.remove("city_id");
            params.remove("area_name");
            params.remove("device");
            params.remove("chain_name");
            params.remove("restaurant_name");
            params.remove("cuisine_names");
            params.remove("menu_category_ids");
            params.remove("menu_category_names");

            for (Map.Entry<String, String> param : params.entrySet()) {
                adjustEvent.addPartnerParameter(param.getKey(), param.getValue());
            }
        }
    }

    /**
     * Any exception is swallowed, and sDuration is assigned only after the event has been tracked.
     * If an earlier step throws, trackHomeScreen keeps reporting the previous value.
     */
    public static void launchEvent(long pDuration) {
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> params = new HashMap<>();
            params = DeviceUtils.getTrackingInfo(params, country);

            params.put("duration", pDuration + "");

            AdjustEvent event = new AdjustEvent("qhcbir");
            setEventParameters(event, params);
            Adjust.trackEvent(event);

            sDuration = pDuration;
        } catch (Exception e) {
        }
    }

    /**
     * The category is matched case-insensitively against four names. Any other value, null
     * included, leaves event null, and nothing is sent.
     */
    public static void sendEvent(String category) {
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> params = new HashMap<>();
            params = DeviceUtils.getTrackingInfo(params, country);
            AdjustEvent event = null;

            if ("Login".equalsIgnoreCase(category)) {
                event = new AdjustEvent("dgitu0");
            } else if ("Signup".equalsIgnoreCase(category)) {
                event = new AdjustEvent("oo5gbp");
            } else if ("Customer".equalsIgnoreCase(category)) {
                event = new AdjustEvent("tl24ei");
            } else if ("Logout".equalsIgnoreCase(category)) {
                event = new AdjustEvent("96h4u6");
            }

            if (event != null) {
                setEventParameters(event, params);
                Adjust.trackEvent(event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only "AddToCart", in any letter case, selects the first token; every other type, null
     * included, selects the second.
     */
    public static void cartEvent(String type, double price, int pPrdVarId, int vendorId) {
        try {
            HashMap<String, String> extra = new HashMap<>();
            String country = SharedPreferencesData.getCountryCode();
            String currency = getCurrencyCode(country);

            // dish_id and vendor_id go into the map before getTrackingInfo is applied, while
            // currency and price are put on the map it returns.
            extra.put("dish_id", pPrdVarId + "");
            extra.put("vendor_id", vendorId + "");
            HashMap<String, String> params = DeviceUtils.getTrackingInfo(extra, country);
            params.put("currency", currency);
            params.put("price", "" + price);

            AdjustEvent event;
            if ("AddToCart".equalsIgnoreCase(type)) {
                event = new AdjustEvent("nn78i6");
            } else {
                event = new AdjustEvent("82v4mq");
            }

            setEventParameters(event, params);
            Adjust.trackEvent(event);

        } catch (Exception e) {
        }
    }

    /**
     * The event is built and sent only when cart is non-null; a null cart sends nothing. value and
     * the currency argument become the event revenue, and the stored country only feeds the
     * tracking info.
     */
    public static void saleEvent(double value, String orderCode, ShoppingCart cart, String currency, boolean isNewCustomer) {
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> params = new HashMap<>();
            params = DeviceUtils.getTrackingInfo(params, country);

            params.put("transaction_id", orderCode);
            // addLocationInfo runs after getTrackingInfo, so any key they share takes the location
            // value.
            addLocationInfo(params);

            if (cart != null) {
                if (cart.getCurrentVendor() != null)
                    params.put("vendor_id", cart.getCurrentVendor().id + "");

                String dishIds = "";

                if (cart.getShoppingCartProducts() != null) {
                    // products collects the variation ids as a JSON array. dishIds builds the same
                    // kind of bracketed, quoted list by hand.
                    JSONArray products = new JSONArray();
                    int i = 0;
                    for (LocalShoppingCartProduct localShoppingCartProduct : cart.getShoppingCartProducts()) {
                        products.put(localShoppingCartProduct.getProductVariation().getId() + "");

                        // Trace for ids 4, 9 and 12: the first pass gives ["4", the middle pass
                        // appends ,"9", and the last appends ,"12"] to give ["4","9","12"]. An
                        // empty product list leaves dishIds empty.
                        if (i == 0) {
                            dishIds += "[\"" + localShoppingCartProduct.getProductVariation().getId() + "\"";
                        } else if (i == cart.getShoppingCartProducts().size() - 1) {
                            dishIds += ",\"" + localShoppingCartProduct.getProductVariation().getId() + "\"]";
                        } else {
                            dishIds += ",\"" + localShoppingCartProduct.getProductVariation().getId() + "\"";
                        }

                        // A one-item cart is both first and last, but the branch chain above only
                        // ran the first case, so the closing bracket is added here. Id 4 alone
                        // becomes ["4"].
                        if (i == 0 && i == cart.getShoppingCartProducts().size() - 1) {
                            dishIds += "]";
                        }
                        i++;
                    }
                    params.put("dish_ids", products + "");
                }

                // Sent as "1" when isNewCustomer is true and "0" otherwise, not as true/false.
                params.put("guest_sale", isNewCustomer ? "1" : "0");
                if (cart.getSelectedPayment() != null) {
                    params.put("payment", cart.getSelectedPayment().getTypeCode());
                }

                if (cart.getVoucher() != null) {
                    JSONObject vouchersJson = putVoucher(cart.getVoucher());
                    params.put("voucher", vouchersJson.toString());
                }

                params.put("dish_ids", dishIds + "");

                AdjustEvent event = new AdjustEvent("bib61m");
                setEventParameters(event, params);
                // Revenue is set after the parameters and uses the currency passed in, not
                // getCurrencyCode.
                event.setRevenue(value, currency);
                Adjust.trackEvent(event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The voucher is sent as a JSON object holding only the entered code, e.g. {"code":"ABC"}. The
     * vendor id is added when the cart has a current vendor.
     */
    public static void voucherCheckout(String code) {
        ShoppingCart cart = ShoppingCart.getInstance();

        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> params = new HashMap<>();
            params = DeviceUtils.getTrackingInfo(params, country);

            if (cart != null && cart.getCurrentVendor() != null) {
                params.put("vendor_id", cart.getCurrentVendor().id + "");
            }

            JSONObject voucher = new JSONObject();
            voucher.put("code", code);
            params.put("voucher", voucher.toString());

            AdjustEvent event = new AdjustEvent("mfqgv5");
            setEventParameters(event, params);
            Adjust.trackEvent(event);

        } catch (Exception e) {
        }
    }

    /**
     * Unlike voucherCheckout, this sends the full voucher stored on the cart, serialized by
     * putVoucher. Without a voucher on the cart the event goes out with no voucher key.
     */
    public static void voucherAccepted() {
        ShoppingCart cart = ShoppingCart.getInstance();

        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> params = new HashMap<>();
            params = DeviceUtils.getTrackingInfo(params, country);

            if (cart != null) {
                if (cart.getCurrentVendor() != null) {
                    params.put("vendor_id", cart.getCurrentVendor().id + "");
                }
                if (cart.getVoucher() != null) {
                    JSONObject vouchersJson = putVoucher(cart.getVoucher());
                    params.put("voucher", vouchersJson.toString());
                }
            }

            AdjustEvent event = new AdjustEvent("spldt1");
            setEventParameters(event, params);
            Adjust.trackEvent(event);

        } catch (Exception e) {
        }
    }

    /**
     * The rejection reason and vendor id are attached only when the cart singleton exists, because
     * both puts are inside the cart check. The event is sent either way.
     */
    public static void voucherRejected(String rejection) {
        ShoppingCart cart = ShoppingCart.getInstance();

        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> params = new HashMap<>();
            params = DeviceUtils.getTrackingInfo(params, country);

            if (cart != null) {
                if (cart.getCurrentVendor() != null) {
                    params.put("vendor_id", cart.getCurrentVendor().id + "");
                }

                JSONObject voucher = new JSONObject();
                voucher.put("rejection", rejection);
                params.put("voucher", voucher.toString());
            }

            AdjustEvent event = new AdjustEvent("z4ryav");
            setEventParameters(event, params);
            Adjust.trackEvent(event);

        } catch (Exception e) {
        }
    }

    /**
     * Exceptions are swallowed, so a failure part way returns only the keys put so far. A null
     * voucher fails on the first getter and yields an empty object.
     */
    public static JSONObject putVoucher(Voucher voucher) {
        // a voucher is an object containing 4 properties which should be sent in a JSON structure
        JSONObject voucherJSON = new JSONObject();
        try {
            // The id is converted to text; code, type and value are put as the getters return
            // them.
            voucherJSON.put("id", voucher.getId() + "");
            voucherJSON.put("code", voucher.getCode());
            voucherJSON.put("type", voucher.getType());
            voucherJSON.put("value", voucher.getValue());
        } catch (Exception e) {
        }
        return voucherJSON;
    }

    /**
     * Sends two events from one map. The first gets tracking info, sDuration and location.
     * setEventParameters then strips keys from that map, so the second event starts from a copy of
     * the stripped map plus the session and transaction counts.
     */
    public static void trackHomeScreen() {

        // Despite its name, this variable holds the country code, which is what getTrackingInfo
        // receives in every other method.
        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);
        params.put("duration", sDuration + "");
        addLocationInfo(params);

        AdjustEvent event = new AdjustEvent("272fp1");
        setEventParameters(event, params);
        Adjust.trackEvent(event);

        AdjustEvent eventHomeView = new AdjustEvent("vjq6sb");
        // Cloning keeps the counts out of params. amount_sessions is a callback parameter of this
        // event, but it is removed again before the partner parameters are sent.
        HashMap<String, String> eventParams2 = addSessionCounts(params, true);
        setEventParameters(eventHomeView, eventParams2);
        Adjust.trackEvent(eventHomeView);

    }

    /**
     * Sends the raw search text with tracking and location info as a single event.
     */
    public static void trackSearchQuery(String query) {

        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);
        params.put("search_query", query);
        addLocationInfo(params);

        AdjustEvent event = new AdjustEvent("80mudy");
        setEventParameters(event, params);
        Adjust.trackEvent(event);

    }

    /**
     * presentedVendors must be non-null, since it is iterated with no null check or try block.
     * Sends the id list, the list's string form and the caller's total, then the same two-event
     * pattern as trackHomeScreen, then a Criteo listing event.
     */
    public static void trackViewListing(List<Vendor> presentedVendors, int totalRestaurantsAmount) {

        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);

        int i = 0;
        String vendorIds = "";
        // Same hand-built quoting as in saleEvent: vendors with ids 3 and 5 give ["3","5"], and an
        // empty list leaves the string empty.
        for (Vendor vendor : presentedVendors) {
            if (i == 0) {
                vendorIds += "[\"" + vendor.id + "\"";
            } else if (i == presentedVendors.size() - 1) {
                vendorIds += ",\"" + vendor.id + "\"]";
            } else {
                vendorIds += ",\"" + vendor.id + "\"";
            }

            if (i == 0 && i == presentedVendors.size() - 1) {
                vendorIds += "]";
            }
            i++;
        }

        params.put("restaurant_ids", vendorIds + "");
        params.put("restaurant_names", presentedVendors.toString());
        // This is the total passed by the caller and can differ from presentedVendors.size().
        params.put("amount_restaurants", totalRestaurantsAmount + "");
        addLocationInfo(params);

        AdjustEvent eventSearchView = new AdjustEvent("itchmv");
        setEventParameters(eventSearchView, params);
        Adjust.trackEvent(eventSearchView);

        AdjustEvent eventViewListing = new AdjustEvent("kwz993");
        HashMap<String, String> eventParams2 = addSessionCounts(params, true);
        setEventParameters(eventViewListing, eventParams2);
        Adjust.trackEvent(eventViewListing);

        //criteo part
        criteoRestaurantListing(presentedVendors);
    }

    /**
     * Vendor ids get the restaurant_ prefix, the same one used for the vendor entry in the cart
     * and transaction events. A null list sends nothing.
     */
    public static void criteoRestaurantListing(List<Vendor> vendors) {
        AdjustEvent criteoEvent = new AdjustEvent("6htzos");
        List<String> vendorIds = new ArrayList<>();
        if (vendors != null) {
            for (Vendor vendor : vendors) {
                vendorIds.add("restaurant_" + vendor.id);
            }

            AdjustCriteo.injectViewListingIntoEvent(criteoEvent, vendorIds, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoEvent);
        }
    }

    /**
     * Adds the current cart vendor's details when there is one, then sends the same two-event
     * pattern.
     */
    public static void trackRestaurantView() {
        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null && cart.getCurrentVendor() != null)
            addVendorInfo(params, cart.getCurrentVendor());
        addLocationInfo(params);

        //track in adjust with normal parameters
        AdjustEvent eventVendorView = new AdjustEvent("d83hff");
        setEventParameters(eventVendorView, params);
        Adjust.trackEvent(eventVendorView);

        // The copy is made from the map already stripped by the call above, so this event has no
        // vendor name, chain name, cuisine names, menu category keys or the stripped location keys
        // even as callback parameters.
        AdjustEvent resViewEvent = new AdjustEvent("ko33jh");
        HashMap<String, String> eventParams2 = addSessionCounts(params, true);
        setEventParameters(resViewEvent, eventParams2);
        Adjust.trackEvent(resViewEvent);
    }

    /**
     * Reports the product id, title and cheapest variation price, adds vendor, currency and
     * location, and sends the two-event pattern plus a Criteo product view. A null product still
     * sends both events without dish keys, and the Criteo call then does nothing.
     */
    public static void trackDishView(Product product) {
        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);

        if (product != null) {
            params.put("dish_id", product.getId() + "");
            params.put("dish_name", product.getTitle());

            ProductVariation lowestVariation = null;

            if (product.getProductVariations() != null) {
                for (ProductVariation productVariation : product.getProductVariations()) {
                    // The strict < keeps the first of equal prices: with variations at 5.0, 3.5
                    // and 3.5 the first 3.5 is chosen.
                    if (lowestVariation == null || productVariation.getPrice() < lowestVariation.getPrice()) {
                        lowestVariation = productVariation;
                    }
                }
            }

            // A product with no variations, or a null variation list, sends no price key.
            if (lowestVariation != null) {
                params.put("price", lowestVariation.getPrice() + "");
            }
        }

        ShoppingCart cart = ShoppingCart.getInstance();

        if (cart != null && cart.getCurrentVendor() != null) {
            addVendorInfo(params, cart.getCurrentVendor());
        }

        params.put("currency", getCurrencyCode(SharedPreferencesData.getCountryCode()));
        addLocationInfo(params);

        //track in adjust with normal parameters
        AdjustEvent eventDishView = new AdjustEvent("yl727n");
        setEventParameters(eventDishView, params);
        Adjust.trackEvent(eventDishView);

        AdjustEvent dishViewEvent = new AdjustEvent("tc6mcj");
        HashMap<String, String> eventParams2 = addSessionCounts(params, true);
        setEventParameters(dishViewEvent, eventParams2);
        Adjust.trackEvent(dishViewEvent);

        //criteo injections
        criteoTrackProduct(product);
    }

    /**
     * Uses the same listing token as criteoRestaurantListing but with product ids prefixed dish_;
     * a null list sends nothing.
     */
    public static void criteoTrackProducts(List<Product> products) {
        AdjustEvent criteoEvent = new AdjustEvent("6htzos");
        List<String> productIds = new ArrayList<>();

        if (products != null) {
            for (Product product : products) {
                productIds.add("dish_" + product.getId());
            }

            AdjustCriteo.injectViewListingIntoEvent(criteoEvent, productIds, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoEvent);
        }
    }

    /**
     * The product id gets the dish_ prefix used by every Criteo call here; a null product sends
     * nothing.
     */
    public static void criteoTrackProduct(Product product) {
        if (product != null) {
            AdjustEvent criteoEvent = new AdjustEvent("6zlyyb");
            AdjustCriteo.injectViewProductIntoEvent(criteoEvent, "dish_" + product.getId(), DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoEvent);
        }
    }

    /**
     * A null deal still sends both events, just without deal keys. Numeric fields are turned into
     * text by concatenation.
     */
    public static void trackDealView(Deal deal) {
        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);

        if (deal != null) {
            params.put("deal_id", deal.getId() + "");
            params.put("deal_description", deal.getDescription());
            params.put("deal_destination", deal.getConditionType());
            params.put("destination_id", deal.getConditionObject() + "");
            params.put("discount_type", deal.getDiscountType());
            params.put("discount_amount", deal.getDiscountAmount() + "");
            params.put("min_order_value", deal.getMinOrderValue() + "");
            params.put("restaurant_id", deal.getVendorId() + "");
        }

        addLocationInfo(params);

        //track in adjust with normal parameters
        AdjustEvent eventDealView = new AdjustEvent("ukry6w");
        setEventParameters(eventDealView, params);
        Adjust.trackEvent(eventDealView);

        AdjustEvent dealViewEvent = new AdjustEvent("wqb3t9");
        HashMap<String, String> eventParams2 = addSessionCounts(params, true);
        setEventParameters(dealViewEvent, eventParams2);
        Adjust.trackEvent(dealViewEvent);
    }

    /**
     * Sends one event with the cart and location details, then the Criteo cart event.
     */
    public static void trackCart() {
        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);
        addCartInfo(params);
        addLocationInfo(params);

        AdjustEvent event = new AdjustEvent("34b1rs");
        setEventParameters(event, params);
        Adjust.trackEvent(event);

        //criteo part
        criteoCartTracking();
    }

    /**
     * Nothing is sent unless the cart, its current vendor and its product list all exist.
     */
    public static void criteoCartTracking() {
        AdjustEvent criteoCartTrackingEvent = new AdjustEvent("jpk4fm");
        ShoppingCart cart = ShoppingCart.getInstance();

        if (cart != null && cart.getCurrentVendor() != null && cart.getShoppingCartProducts() != null) {
            List<CriteoProduct> criteoProducts = new ArrayList<>();
            // The vendor goes first as its own entry, with price 0.01 and quantity 1, ahead of the
            // dishes; criteoTransaction builds its list the same way.
            criteoProducts.add(new CriteoProduct(0.01F, 1, "restaurant_" + cart.getCurrentVendor().id));

            for (LocalShoppingCartProduct cartProduct : cart.getShoppingCartProducts()) {
                // Lines without a product are skipped, while price and id are read from the
                // variation. The price is narrowed from double to float.
                if (cartProduct.getProduct() != null) {
                    criteoProducts.add(new CriteoProduct((float) cartProduct.getProductVariation().getPrice(), cartProduct.getQuantity(), "dish_" + cartProduct.getProductVariation().getId()));
                }
            }

            AdjustCriteo.injectCartIntoEvent(criteoCartTrackingEvent, criteoProducts, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoCartTrackingEvent);
        }
    }

    /**
     * Vendor info is added only when the cart has a current vendor, and the currency comes from
     * the stored country.
     */
    public static void trackAddToCart(double price, int dishId, String dishName, int dishQuantity) {
        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);
        addLocationInfo(params);

        ShoppingCart cart = ShoppingCart.getInstance();

        if (cart != null && cart.getCurrentVendor() != null) {
            addVendorInfo(params, cart.getCurrentVendor());
        }

        params.put("dish_id", dishId + "");
        params.put("dish_name", dishName);

        params.put("price", price + "");
        params.put("currency", getCurrencyCode(SharedPreferencesData.getCountryCode()));
        params.put("quantity", dishQuantity + "");

        // Not cloned, because params is not used again after this event; the counts are written
        // into params itself.
        HashMap<String, String> eventParams = addSessionCounts(params, false);

        AdjustEvent event = new AdjustEvent("x95oqz");
        setEventParameters(event, eventParams);
        Adjust.trackEvent(event);
    }


    /**
     * new_customer is sent as the text "true" or "false", unlike the "1"/"0" used by saleEvent.
     */
    public static void trackSale(boolean isGuestSale, double total, String transacionId) {
        String currency = SharedPreferencesData.getCountryCode();
        HashMap<String, String> params = new HashMap<>();
        params = DeviceUtils.getTrackingInfo(params, currency);
        addCartInfo(params);
        addLocationInfo(params);

        params.put("new_customer", isGuestSale + "");
        params.put("transaction_id", transacionId);

        ShoppingCart cart = ShoppingCart.getInstance();
        // The card type used takes priority; otherwise the type code of the selected payment is
        // sent.
        if (cart != null)
            params.put("payment_method", cart.getCardTypeUsed() != null ? cart.getCardTypeUsed() : cart.getSelectedPayment().getTypeCode());

        AdjustEvent event = new AdjustEvent("qf0crq");
        setEventParameters(event, params);
        Adjust.trackEvent(event);
    }

    /**
     * Sends one event per purchased product line, each with its own fresh map. It then always
     * calls criteoTransaction, even for a null cart.
     */
    public static void trackSaleFb(VendorCartResult cart, String transacionId, double transactionTotal) {
        if (cart != null) {
            String currencyCode = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());
            AdjustEvent event;
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> params;
            ShoppingCart localCart = ShoppingCart.getInstance();
            if (cart.products != null && localCart != null && localCart.getCurrentVendor() != null) {
                for (VendorCartProductResult purchasedProduct : cart.products) {
                    params = new HashMap<>();
                    params = DeviceUtils.getTrackingInfo(params, country);
                    addLocationInfo(params);
                    addVendorInfo(params, localCart.getCurrentVendor());
                    params.put("dish_id", purchasedProduct.getProductVariationId() + "");
                    // The unit price is derived from the line total: a total of 12.0 for quantity
                    // 3 is sent as 4.0.
                    params.put("price", (purchasedProduct.getTotalPrice() / purchasedProduct.getQuantity()) + "");
                    params.put("currency", currencyCode);
                    params.put("quantity", purchasedProduct.getQuantity() + "");
                    params.put("transaction_id", transacionId);
                    params.put("transaction_total", transactionTotal + "");

                    params.put("payment_method", localCart.getCardTypeUsed() != null ? localCart.getCardTypeUsed() : localCart.getSelectedPayment().getTypeCode());

                    // Counts are added in place because params is rebuilt on the next iteration,
                    // so nothing carries over between products.
                    params = addSessionCounts(params, false);

                    event = new AdjustEvent("i0ak2p");
                    setEventParameters(event, params);
                    Adjust.trackEvent(event);
                }
            }
        }
        // Safe to reach with a null cart, since criteoTransaction checks its inputs before
        // building anything.
        criteoTransaction(cart, transacionId);
    }

    /**
     * Needs the result cart, its products and a current vendor on the local cart. The vendor id
     * comes from the local ShoppingCart, while the dishes come from the result cart.
     */
    public static void criteoTransaction(VendorCartResult cart, String transacionId) {
        AdjustEvent criteoCartTrackingEvent = new AdjustEvent("h8rdm0");
        ShoppingCart localCart = ShoppingCart.getInstance();

        if (cart != null && cart.products != null && localCart != null && localCart.getCurrentVendor() != null) {
            List<CriteoProduct> criteoProducts = new ArrayList<>();
            criteoProducts.add(new CriteoProduct(0.01F, 1, "restaurant_" + localCart.getCurrentVendor().id));

            for (VendorCartProductResult purchasedProduct : cart.products) {
                // Each line's unit price is the line total divided by quantity, narrowed to float,
                // with the quantity passed alongside it.
                criteoProducts.add(new CriteoProduct((float) (purchasedProduct.getTotalPrice() / purchasedProduct.getQuantity()), purchasedProduct.getQuantity(), "dish_" + purchasedProduct.getProductVariationId()));
            }

            AdjustCriteo.injectTransactionConfirmedIntoEvent(criteoCartTrackingEvent, criteoProducts, transacionId, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoCartTrackingEvent);
        }
    }

    /**
     * A null vendor leaves params unchanged. Fields are joined with "", so a null name or rating
     * becomes the text "null".
     */
    private static void addVendorInfo(Map<String, String> params, Vendor vendor) {
        if (vendor != null) {
            params.put("restaurant_name", vendor.name + "");
            params.put("restaurant_id", vendor.id + "");
            params.put("payment_methods", vendor.paymentTypes + "");

            if (vendor.chain != null) {
                params.put("chain_name", vendor.chain.getName() + "");
                params.put("chain_id", vendor.chain.getId() + "");
            }

            params.put("avg_restaurant_rating", vendor.rating + "");
            params.put("restaurant_reviews", vendor.ratingCount + "");

            if (vendor.menus != null) {
                int i = 0;

                if (vendor.menus.size() > 0) {
                    Menu menu = vendor.menus.get(0);
                    // if there are multiple menus we take the first one
                    if (menu != null && menu.getMenuCategories() != null) {
                        // getSubList caps the list at three: five categories give the first three,
                        // and two give both. The names key takes the sublist's own string form.
                        List<MenuCategory> subMenuCategories = getSubList(menu.getMenuCategories(), 3);
                        params.put("menu_category_names", subMenuCategories.toString());

                        String menuCategoryIds = "";
                        for (MenuCategory menuCategory : subMenuCategories) {
                            // Same bracket-and-quote building as in saleEvent. Category ids 1, 2
                            // and 3 give ["1","2","3"].
                            if (i == 0) {
                                menuCategoryIds += "[\"" + menuCategory.getId() + "\"";
                            } else if (i == subMenuCategories.size() - 1) {
                                menuCategoryIds += ",\"" + menuCategory.getId() + "\"]";
                            } else {
                                menuCategoryIds += ",\"" + menuCategory.getId() + "\"";
                            }

                            if (i == 0 && i == subMenuCategories.size() - 1) {
                                menuCategoryIds += "]";
                            }
                            i++;
                        }

                        params.put("menu_category_ids", menuCategoryIds);
                    }
                }
            }

            if (vendor.cuisines != null) {
                // Also capped at three. The ids are quoted the same way, so cuisines 2 and 8 give
                // ["2","8"], and an empty cuisine list sends an empty cuisine_ids.
                List<Cuisine> subCuisine = getSubList(vendor.cuisines, 3);
                params.put("cuisine_names", subCuisine + "");

                int i = 0;
                String cuisineIds = "";
                for (Cuisine cuisine : subCuisine) {
                    if (i == 0) {
                        cuisineIds += "[\"" + cuisine.getId() + "\"";
                    } else if (i == subCuisine.size() - 1) {
                        cuisineIds += ",\"" + cuisine.getId() + "\"]";
                    } else {
                        cuisineIds += ",\"" + cuisine.getId() + "\"";
                    }

                    if (i == 0 && i == subCuisine.size() - 1) {
                        cuisineIds += "]";
                    }
                    i++;
                }

                params.put("cuisine_ids", cuisineIds);
            }
        }
    }

    /**
     * Adds vendor info, then one JSON object per cart line that has a product. Each object holds
     * the variation id and price when present, plus currency and quantity.
     */
    private static void addCartInfo(Map<String, String> params) {
        ShoppingCart cart = ShoppingCart.getInstance();

        if (cart != null && cart.getCurrentVendor() != null) {

            addVendorInfo(params, cart.getCurrentVendor());

            if (cart.getShoppingCartProducts() != null) {
                JSONObject json;
                int i = 0;
                for (LocalShoppingCartProduct cartProduct : cart.getShoppingCartProducts()) {
                    if (cartProduct.getProduct() != null) {
                        json = new JSONObject();
                        try {
                            if (cartProduct.getProductVariation() != null) {
                                json.put("dish_id", cartProduct.getProductVariation().getId() + "");
                                json.put("price", cartProduct.getProductVariation().getPrice() + "");
                            }
                            // The currency is looked up again for each line and can be null when
                            // getCurrencyCode finds none.
                            json.put("currency", getCurrencyCode(SharedPreferencesData.getCountryCode()));
                            json.put("quantity", cartProduct.getQuantity() + "");

                            // The counter rises only for lines actually written, so three such
                            // lines use the keys dish_id, dish_id1 and dish_id2.
                            params.put(i == 0 ? "dish_id" : "dish_id" + i, json.toString());
                            i++;
                        } catch (JSONException jsone) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Each block is written only when its part of the configuration exists; with no configuration
     * the map is unchanged.
     */
    private static void addLocationInfo(Map<String, String> params) {
        CountryLocalData data = ConfigurationStore.getConfiguration();
        if (data != null) {
            if (data.getCity() != null) {
                params.put("city", data.getCity().getName());
                params.put("city_id", data.getCity().getId() + "");
            }
            if (data.getSelectedArea() != null) {
                params.put("area_id", data.getSelectedArea().getId() + "");
                params.put("area_name", data.getSelectedArea().getName());

                if (data.getSelectedArea().getPostCode() != null)
                    params.put("zip_code", data.getSelectedArea().getPostCode());

                // Coordinates are added only when at least one is non-zero, so an area at exactly
                // 0,0 sends neither.
                if (data.getSelectedArea().getLatitudeAsPrimitive() != 0d || data.getSelectedArea().getLongitudeAsPrimitive() != 0d) {
                    params.put("latitude", data.getSelectedArea().getLatitude() + "");
                    params.put("longitude", data.getSelectedArea().getLongitude() + "");
                }
            }
            if (data.getLanguage() != null) {
                params.put("language", data.getLanguage().getLanCode() + "");
                params.put("language_id", data.getLanguage().getId() + "");
            }
        }
    }

    /**
     * With clone true, the counts go into a new copy and the caller's map is left unchanged. With
     * clone false, the same map is changed and returned.
     */
    private static HashMap<String, String> addSessionCounts(HashMap<String, String> inputParams, boolean clone) {
        HashMap<String, String> localParams = (clone) ? new HashMap<>(inputParams) : inputParams;

        localParams.put("amount_transactions", ConfigurationStore.getAmountOfTransactions() + "");
        localParams.put("amount_sessions", ConfigurationStore.getAmountOfSessions() + "");

        return localParams;
    }

    /**
     * Gets sub list at the beginning of the list.
     *
     * @param list    the source list
     * @param maxSize the maximum sub list size
     * @return the sub list
     */
    public static <T> List<T> getSubList(final List<T> list, int maxSize) {
        // List.subList returns a view backed by the source list, not a copy. A list of 5 with
        // maxSize 3 gives elements 0 to 2, and a list of 2 is returned whole.
        return list.subList(0, list.size() <= maxSize ? list.size() : maxSize);
    }
}
