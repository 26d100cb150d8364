/*
 * Builds the endpoint URLs the app calls by appending a path and query to the country base URL
 * read from SharedPreferencesData at call time, so each result follows whatever country is stored
 * at that moment. Parameters are joined through addParam, which picks the separator, and many
 * endpoints also get a random nocache parameter from addNoCacheParam. Area-dependent endpoints
 * share buildAreaParam, which reads the global configuration to choose between an area id and
 * latitude/longitude. The two absolute constants are the only URLs that do not depend on the
 * stored country base.
 */
package com.global.foodpanda.android.utils.serverUtils;

import android.text.TextUtils;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

public abstract class APIUrls {

    /*URL elements*/
    public static final String URL_LANGUAGE_KEY = "language_id";
    /*Params*/
    public static final String URL_LANGUAGE_PARAM = URL_LANGUAGE_KEY + "=%s";
    public static final String URL_ANDROID_API_PARAM = "android";
    /*URL List*/
    public static final String URL_GET_UPDATES = "https://api.delivery-service.example/uploads/update.json";
    /**
     * Format string taking three positional arguments in the order environment, version, brand;
     * the platform is fixed to android.
     */
    public static final String URL_GET_COUNTRIES = "https://api.delivery-service.example/configuration/getmobilecountries?environment=%1$s&platform=android&version=%2$s&brand=%3$s";


    public static String getTokenUrl() {
        String url = SharedPreferencesData.getCountryUrl() + "/oauth2/token";
        return addNoCacheParam(url);
    }

    public static String getCountryConfigurationUrl() {
        return SharedPreferencesData.getCountryUrl() + "/configuration";
    }

    public static String getCityListUrl() {
        return SharedPreferencesData.getCountryUrl() + "/cities";
    }

    /**
     * Returns the URL unchanged when it is empty or the city is null; otherwise the city id is
     * joined through addParam.
     */
    private static String addCityParam(String url, City mCity) {
        if (!TextUtils.isEmpty(url) && mCity != null) {
            url = addParam(url, String.format("city_id=%s", String.valueOf(mCity.getId())));
        }
        return url;
    }

    /**
     * With no "?" it appends "?x=1", after a trailing "?" it appends "x=1" directly, otherwise
     * "&x=1". A null URL or an empty parameter returns the input unchanged, so callers can pass an
     * empty buildAreaParam result without leaving a stray separator.
     */
    public static String addParam(String url, String param) {
        if (url != null && !TextUtils.isEmpty(param)) {
            if (url.contains("?")) {
                if ("?" .equalsIgnoreCase(url.substring(url.length() - 1))) {
                    url += param;
                } else {
                    url += "&" + param;
                }
            } else {
                url += "?" + param;
            }
        }
        return url;
    }

    public static String addNoCacheParam(String url) {
        // Utils.randomString(20) supplies a new value on each call, and the parameter goes through
        // addParam like any other.
        String randomString = Utils.randomString(20);
        url = addParam(url, String.format("nocache=%s", randomString));
        return url;
    }

    public static String getAreaByCityUrl(City mCity) {
        // The path already ends in "?", so city id 7 gives "/areas/geocoding?city_id=7"; with a
        // null city the URL ends in a bare "?".
        String params = addCityParam("/areas/geocoding?", mCity);
        return SharedPreferencesData.getCountryUrl() + params;
    }

    public static String getAreaByPostCodeUrl(City mCity, String areaName) {
        String url;
        // The area name is inserted as given by String.format; the city id then follows with "&"
        // because the path already has a query.
        url = String.format("/areas/geocoding?name=%1$s", areaName);
        url = addCityParam(url, mCity);
        url = SharedPreferencesData.getCountryUrl() + url;
        return url;
    }

    /**
     * Builds the address geocoding URL, optionally restricted to a city and an area.
     */
    public static String getAreaByPolygon(String area, City mCity, int areaId) {
        // The city is added before the base is prefixed and the area id after, so area "Main",
        // city 7 and areaId 3 give
        // "<base>/addresses/geocoding?name=Main&include_extended_details=false&city_id=7&area_id=3";
        // an areaId of zero or below leaves area_id out.
        String url = String.format("/addresses/geocoding?name=%1$s&include_extended_details=false", area);
        url = addCityParam(url, mCity);
        url = SharedPreferencesData.getCountryUrl() + url;
        if (areaId > 0) {
            url = addParam(url, String.format("area_id=%s", areaId));
        }
        return url;
    }

    /**
     * Builds the URL for the extended details of an address.
     */
    public static String getAreaByPolygonDetails(String extended_details_id) {
        String url = String.format("/addresses/extended_details?extended_details_id=%1$s", extended_details_id);
        return SharedPreferencesData.getCountryUrl() + url;
    }

    public static String getVendorsListUrl(Area area) {
        // buildAreaParam fills the final %s, so area id 12 makes the query end
        // "...payment_types&area_id=12".
        String url = "/vendors?payment_type=adyen,cod,hosted&include=cuisines,food_characteristics,payment_types&%s";
        return SharedPreferencesData.getCountryUrl() + String.format(url, buildAreaParam(area));
    }

    public static String getDealsListUrl(Area area) {
        String url = "/discounts?%s";
        return SharedPreferencesData.getCountryUrl() + String.format(url, buildAreaParam(area));
    }

    public static String getVendorsListMetaUrl(Area area) {
        String url = "/vendors/metadata?%s";
        return SharedPreferencesData.getCountryUrl() + String.format(url, buildAreaParam(area));
    }

    public static String getVendorUrl(int vendorId, Area area) {
        String url = "/vendors/%s?payment_type=adyen,cod,hosted&include=product_variations,payment_types,discounts,cuisines";
        url = SharedPreferencesData.getCountryUrl() + String.format(url, vendorId);
        // addParam joins the area with "&" since the path already has a query, and adds nothing
        // when buildAreaParam returns an empty string.
        url = addParam(url, buildAreaParam(area));
        return url;
    }

    public static String getValidateVendorArea(int vendorId, Area area) {
        // The path ends in "?", so the area parameter is concatenated directly, as in
        // "<base>/vendors/5/is_deliverable?area_id=12".
        String url = "/vendors/%s/is_deliverable?";
        return SharedPreferencesData.getCountryUrl() + String.format(url, vendorId) + buildAreaParam(area);
    }

    public static String getVendorMetaUrl(int vendorId, Area area) {
        String url = "/vendors/%s/metadata?%s";
        return SharedPreferencesData.getCountryUrl() + String.format(url, vendorId, buildAreaParam(area));
    }


    /**
     * Returns an empty string for a null area. Area ids are used only when the configuration and
     * its API configuration both exist and location polygons are off; in every other case, a
     * missing configuration included, latitude and longitude are sent. Area id 12 gives
     * "area_id=12".
     */
    private static String buildAreaParam(Area area) {
        String url = "";
        if (area != null) {
            boolean usingAreaIds = ConfigurationStore.getConfiguration() != null
                    && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                    && !ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPolygons();
            if (usingAreaIds) {
                url = String.format("area_id=%s", "" + area.getId());
            } else {
                url = String.format("latitude=%1$s&longitude=%2$s", "" + area.getLatitudeAsPrimitive(), "" + area.getLongitude());
            }
        }
        return url;
    }

    public static String getReorderUrl(Area area, int offset, int limit) {
        String url = "/orders/order_history?limit=%s";
        url = SharedPreferencesData.getCountryUrl() + String.format(url, limit);
        String areaParam = buildAreaParam(area);
        // The path already carries "?limit", so the area parameter is joined with "&" by hand and
        // skipped when it is empty.
        if (!TextUtils.isEmpty(areaParam)) {
            url += "&" + areaParam;
        }
        // An offset of zero or below is left out; limit 20, offset 40 and area id 12 give
        // "...order_history?limit=20&area_id=12&offset=40&nocache=...".
        if (offset > 0) {
            url += String.format("&offset=%s", offset);
        }
        return addNoCacheParam(url);
    }

    public static String getHelpPagesUrl() {
        String url = "/cms";
        return SharedPreferencesData.getCountryUrl() + url;
    }

    public static String getForgotPasswordUrl(String email) {
        String url = "/customers/forgot_password/%1$s";
        url = String.format(url, email);
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getVendorReviewsUrl(int vendor_id, int limit, int offset) {
        String url = "/reviews?vendor_id=%s&limit=%s";
        url = String.format(url, vendor_id, limit);
        // Any nonzero offset, a negative one included, is appended; zero omits it.
        if (offset != 0) {
            url += String.format("&offset=%s", offset);
        }
        return SharedPreferencesData.getCountryUrl() + url;
    }

    public static String getReviewsUrl() {
        return SharedPreferencesData.getCountryUrl() + "/reviews";
    }

    public static String getCalculateCartUrl() {
        String url = "/orders/calculate";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getCustomerAddressesUrl3(int vendorId) {
        String url = "/customers/addresses";
        url = SharedPreferencesData.getCountryUrl() + url;
        // Only a positive vendor id filters the address list; the nocache value is added last in
        // either case.
        if (vendorId > 0) {
            url = addParam(url, String.format("vendor_id=%s", vendorId));
        }
        return addNoCacheParam(url);
    }

    public static String getVouchersUrl(int vendorIds) {
        String url = "/vouchers";
        url = SharedPreferencesData.getCountryUrl() + url;
        // A non-positive id leaves the voucher list unfiltered, and this URL gets no nocache
        // value.
        if (vendorIds > 0)
            url = addParam(url, String.format("vendor_id=%s", String.valueOf(vendorIds)));
        return url;
    }

    public static String getCreateGuestUrl() {
        String url = "/customers/create_guest";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getPostGuestOrderUtl() {
        String url = "/orders/guest_order";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getCustomerAddressUrlWithId(int addressId) {
        String url = "/customers/addresses/%s";
        url = String.format(url, addressId);
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getCustomerUrl() {
        String url = "/customers";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getChangePasswordUrl() {
        String url = "/customers/password";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getOrderUrl() {
        String url = "/orders";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getTranslationsUrl() {
        String url = "/translations";
        return SharedPreferencesData.getCountryUrl() + url;
    }

    public static String getCustomerGetCreditCardsUrl() {
        String url = "/payments/adyen/cards";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String get3DSecureUrl(String trackingCode) {
        String url = String.format("/orders/%s/payment", trackingCode);
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getAdyenPayUrl() {
        String url = "/payments/adyen/payment_one_click";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getAdyenGuestPayUrl() {
        final String url = "/payments/adyen/payment_one_click_guest";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getAdyenDeleteUrl(long aliasId) {
        String url = "/payments/adyen/cards/%s";
        url = String.format(url, aliasId);
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getReverseGeocodingUrl(double latitude, double longitude, boolean usingAreaIds) {
        // usingAreaIds selects the areas or the addresses reverse-geocoding endpoint; both request
        // limit=1.
        String url = usingAreaIds ?
                "/areas/geocoding_reverse?latitude=%1$s&longitude=%2$s&limit=1" : "/addresses/geocoding_reverse?latitude=%1$s&longitude=%2$s&limit=1";
        // %s formats each double in its Java string form, so 1.5 and 103.8 give
        // "latitude=1.5&longitude=103.8".
        url = String.format(url, latitude, longitude);
        return SharedPreferencesData.getCountryUrl() + url;
    }

    /**
     * Returns the group-order base without nocache, so the participant and cart builders below can
     * extend the path and add nocache once at the end.
     */
    public static String getBaseGroupOrderUrl() {
        return SharedPreferencesData.getCountryUrl() + "/group_orders";
    }

    public static String getGroupOrderUrl() {
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + "/group_orders");
    }

    public static String getDeleteParticipant(String code, String uniqueId) {
        String url = String.format("/%1$s/participants/%2$s", code, uniqueId);
        return addNoCacheParam(getBaseGroupOrderUrl() + url);
    }

    public static String getAddParticipantUrl(String id) {
        String url = "/%s/participants";
        url = String.format(url, id);
        return addNoCacheParam(getBaseGroupOrderUrl() + url);
    }

    public static String getJoinGroupOrderUrl(String code, String uniqueId) {
        String url = "/%1$s/participants/%2$s/cart";
        url = String.format(url, code, uniqueId);
        return addNoCacheParam(getBaseGroupOrderUrl() + url);
    }

    /**
     * The owner code is already a query parameter, so the nocache value is joined with "&".
     */
    public static String getGroupOrdersUrl(String code, String owner_code) {
        String url = "/%1$s/cart?owner_code=%2$s";
        url = String.format(url, code, owner_code);
        return addNoCacheParam(getBaseGroupOrderUrl() + url);
    }

    public static String getFacebookLogin() {
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + "/social-login");
    }

    public static String getUrlOrderStatus(String trackingCode, boolean forWait, Area area) {
        String url;
        if (forWait) {
            // When forWait is true, include=vendor_cart is added first; the area parameter follows
            // in both branches and is skipped for a null area.
            url = addParam(SharedPreferencesData.getCountryUrl() + String.format("/orders/%s/info", trackingCode), "include=vendor_cart");
        } else {
            url = SharedPreferencesData.getCountryUrl() + String.format("/orders/%s/info", trackingCode);
        }
        url = addParam(url, buildAreaParam(area));
        return url;
    }

    public static String getUrlOrderStatusUpdate(String trackingCode) {
        return SharedPreferencesData.getCountryUrl() + String.format("/orders/%s/status", trackingCode);
    }

    public static String getSendSmsVerificationUrl() {
        String url = "/customers/confirmation";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getCheckVerificationUrl() {
        String url = "/customers/verification";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getChangeUserPhoneNumberUrl() {
        String url = "/customers/mobilephone";
        return addNoCacheParam(SharedPreferencesData.getCountryUrl() + url);
    }

    public static String getNewsletterSubscriptionUrl() {
        String url = "/newsletter/subscribe";
        return SharedPreferencesData.getCountryUrl() + url;
    }
}
