/*
 * Defines the string keys and event names used to label tracking data. The TRACK_ constants are
 * snake_case parameter keys, grouped by comment into general, dish, app, location, purchase and
 * custom tracking, and the EVENT_ constants are CamelCase event names. The class holds no logic;
 * callers build parameters or events from these names, so changing a value changes the key or name
 * sent for every caller that uses it.
 */
package com.global.foodpanda.android.analytics;

/**
 * Constants only; callers reference the fields statically without an instance.
 */
public class TrackingKeys {

	/**
	 * Generic keys used across several kinds of tracking rather than one group.
	 */
	public static final String TRACK_PARAM_TYPE = "type";
	public static final String TRACK_PARAM_ID = "id";
	public static final String TRACK_PARAM_DURATION = "duration";

	// Dish specific
	public static final String TRACK_PARAM_PRICE = "price";
	public static final String TRACK_PARAM_QUANTITY = "quantity";
	public static final String TRACK_PARAM_DISH = "dish_id";

	// App specific
	public static final String TRACK_PARAM_APP_VERSION = "app_version";
	/**
	 * Device description keys; the values sent under them come from callers, not from this class.
	 */
	public static final String TRACK_PARAM_DEVICE = "device";
	public static final String TRACK_PARAM_IMEI = "imei";
	public static final String TRACK_PARAM_DISPLAY = "display_size";

	// Location stuff
	public static final String TRACK_PARAM_AREA_ID = "area_id";
	/**
	 * Area, city and coordinate keys; the coordinate keys spell out latitude and longitude in
	 * full.
	 */
	public static final String TRACK_PARAM_POSTCODE = "zip_code";
	public static final String TRACK_PARAM_CITY = "city";
	public static final String TRACK_PARAM_CITY_ID = "city_id";
	public static final String TRACK_PARAM_AREA_NAME = "area_name";
	public static final String TRACK_PARAM_COUNTRY = "shop_country";
	public static final String TRACK_PARAM_LAT = "latitude";
	public static final String TRACK_PARAM_LNG = "longitude";
	public static final String TRACK_PARAM_USER_ID = "user_id";

	// Purchase Tracking
	public static final String TRACK_PARAM_TRANSACTION_ID = "transaction_id";
	/**
	 * Keys describing a completed order, including its id, currency, payment, dishes, vendor and
	 * value.
	 */
	public static final String TRACK_PARAM_CURRENCY = "currency";
	public static final String TRACK_PARAM_PAYMENT = "payment";
	public static final String TRACK_PARAM_DISH_IDS = "dish_ids";
	public static final String TRACK_PARAM_VENDOR_ID = "vendor_id";
	public static final String TRACK_PARAM_VALUE = "value";
	public static final String TRACK_NEW_CUSTOMER = "new_customer";
	public static final String TRACK_PRODUCTS = "products";

	// Custom Tracking
	public static final String TRACK_PARAM_VOUCHER = "voucher";
	public static final String TRACK_PARAM_CODE = "code";
	public static final String TRACK_PARAM_REJECTION = "rejection";
	public static final String TRACK_PARAM_GUEST = "guest_sale";
	/**
	 * Deal keys cover a discount's id, type, amount, minimum order value, description and
	 * destination.
	 */
	public static final String TRACK_DEAL_ID = "deal_id";
    public static final String TRACK_DEAL_TYPE = "discount_type";
    public static final String TRACK_DEAL_AMOUNT = "discount_amount";
    public static final String TRACK_DEAL_MIN_ORDER_VALUE = "min_order_value";
    public static final String TRACK_DEAL_DESCRIPTION = "deal_description";
    public static final String TRACK_DEAL_DESTINATION = "deal_destination";
    public static final String TRACK_DEAL_DESTINATION_ID = "destination_id";

    public static final String TRACK_CHAIN_ID = "chain_id";
	public static final String TRACK_CHAIN_NAME = "chain_name";

    /**
     * Singular and plural pairs such as payment_method and payment_methods are distinct keys, so a
     * caller picks the one that matches the value it sends.
     */
    public static final String TRACK_RESTAURANT_PAYMENT_METHOD = "payment_method";
    public static final String TRACK_RESTAURANT_PAYMENT_METHODS = "payment_methods";
	public static final String TRACK_RESTAURANT_AVG_RATING = "avg_restaurant_rating";
    public static final String TRACK_RESTAURANT_REVIEWS = "restaurant_reviews";
    public static final String TRACK_MENU_CATEGORIES = "menu_category_names";
    public static final String TRACK_MENU_CATEGORIES_IDS = "menu_category_ids";
    public static final String TRACK_RESTAURANTS_AMOUNT = "amount_restaurants";
    public static final String TRACK_RESTAURANTS_CUSINES = "cuisine_names";
    public static final String TRACK_RESTAURANTS_CUSINES_IDS = "cuisine_ids";
    public static final String TRACK_RESTAURANT_IDS = "restaurant_ids";
    public static final String TRACK_RESTAURANT_NAMES = "restaurant_names";
    public static final String TRACK_LANGUAGE = "language";
    public static final String TRACK_LANGUAGE_ID = "language_id";
    public static final String TRACK_DISH_ID = "dish_id";
    public static final String TRACK_DISH_NAME = "dish_name";
    public static final String TRACK_SESSIONS = "amount_sessions";
    public static final String TRACK_PAYMENT_METHOD = "payment_method";
    public static final String TRACK_TRANSACTIONS = "amount_transactions";
    public static final String TRACK_TRANSACTION_TOTAL = "transaction_total";
	public static final String TRACK_RESTAURANT_ID = "restaurant_id";
	public static final String TRACK_RESTAURANT_NAME = "restaurant_name";
	public static final String TRACK_PARAM_SEARCH_QUERY = "search_query";

	public static final String TRACK_GOOGLE_TOKEN = "google_web_token";


	// Event specific
	public static final String EVENT_LAUNCH = "Launch";
	/**
	 * Together with EVENT_LAUNCH above, the eleven EVENT_ names cover the same subjects as the
	 * eleven *_EVENT tokens in AdjustKeys; neither class refers to the other, so any pairing
	 * between a name and a token is made by the caller.
	 */
	public static final String EVENT_SIGNUP = "Signup";
	public static final String EVENT_LOGIN = "Login";
	public static final String EVENT_LOGOUT = "Logout";
	public static final String EVENT_ADD_TO_CART = "AddToCart";
	public static final String EVENT_REMOVE_FROM_CART = "RemoveFormCart";
	public static final String EVENT_SALE = "Sale";
	public static final String EVENT_CUSTOMER = "Customer";
	public static final String EVENT_VOUCHER_CHECKOUT = "VoucherCheckout";
	public static final String EVENT_VOUCHER_REJECTED = "VoucherRejected";
	public static final String EVENT_VOUCHER_ACCEPTED = "VoucherAccepted";
}
