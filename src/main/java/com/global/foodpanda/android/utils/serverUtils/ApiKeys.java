/*
 * Holds only string constants, grouped by name prefix (PARAM_, JSON_, ACTION_, GOOGLE_ and a few
 * others), so that key names and action words are spelled in one shared place. The class is
 * abstract and declares no constructor or methods, so it is not instantiated directly and every
 * member is read statically, as in ApiKeys.PARAM_EMAIL_KEY. Each field is a static final String
 * set from a literal, which makes it a compile-time constant: Java copies the value into every
 * class that reads it, so after changing a value all such classes must be recompiled. Many
 * constants share one value, so editing one leaves its twins unchanged.
 */
package com.global.foodpanda.android.utils.serverUtils;

public abstract class ApiKeys {

	/**
	 * Location keys come in two spellings, latitude/longitude here and lat/lng on the next lines;
	 * the strings differ, so swapping PARAM_LAT_KEY for PARAM_LATITUDE_KEY changes the key
	 * produced from lat to latitude.
	 */
	public static final String PARAM_LATITUDE_KEY = "latitude";
	public static final String PARAM_LNG_KEY = "lng";
	public static final String PARAM_LAT_KEY = "lat";
	public static final String PARAM_LONGITUDE_KEY = "longitude";
	public static final String PARAM_ENVIRONMENT_KEY = "environment";
	public static final String PARAM_VERSION_KEY = "version";

	/**
	 * vendor_id is also the value of JSON_CART_VENDOR_KEY and JSON_GROUPORDER_VENDOR_ID; the three
	 * are separate fields with one value, so a rename must touch each one that should change.
	 */
	public static final String PARAM_VENDOR_ID_KEY = "vendor_id";
	public static final String PARAM_PLATFORM_KEY = "platform";
	public static final String PARAM_SESSION_TOKEN_KEY = "session_token";
	public static final String PARAM_CUSTOMER_TOKEN_KEY = "customer_token";
	public static final String PARAM_AREA_ID_KEY = "area_id";

	/**
	 * PARAM_RATING_TITLE_KEY holds just title, the same string as JSON_VENDOR_TITLE_KEY,
	 * JSON_MENU_TITLE_KEY and others; only the constant name, not the value, tells them apart.
	 * comment and rating likewise equal JSON_REVIEW_COMMENT and JSON_REVIEW_RATING.
	 */
	public static final String PARAM_RATING_KEY = "rating";
	public static final String PARAM_RATING_TITLE_KEY = "title";
	public static final String PARAM_COMMENT_KEY = "comment";

	/**
	 * customer_address_id is also held by PARAM_CUSTOMER_ADDRESS_ID and JSON_ORDER_ADDRESS_ID_KEY.
	 */
	public static final String PARAM_CUSTOMER_ADDRESS_ID_KEY = "customer_address_id";
	public static final String PARAM_CUSTOMER_COMMENT_KEY = "customer_comment";
	public static final String PARAM_PAYMENT_TYPE_ID_KEY = "payment_type_id";
	/**
	 * The value is the plural vouchers, the same string as JSON_SHOPPING_CART_VOUCHERS.
	 */
	public static final String PARAM_VOUCHER_CODE_KEY = "vouchers";
	public static final String PARAM_EXPECTED_TOTAL_AMOUNT_KEY = "expected_total_amount";
	public static final String PARAM_TIME_KEY = "time";
	public static final String PARAM_EXPEDITION_TYPE_KEY = "expedition_type";
	public static final String PARAM_PRODUCTS_KEY = "products";

	public static final String PARAM_SORT_KEY = "sort";
	/**
	 * menucategory_id has no underscore between menu and category, unlike menu_id and menu_type
	 * below, so this key cannot be built by joining words with underscores.
	 */
	public static final String PARAM_MENU_CATEGORY_ID_KEY = "menucategory_id";

	public static final String PARAM_MENU_ID_KEY = "menu_id";
	public static final String PARAM_MENU_TYPE_KEY = "menu_type";
	public static final String PARAM_HAS_CASH_ON_DELIVERY_KEY = "has_cash_on_delivery";

	/**
	 * first_name, last_name, email, mobile_country_code and mobile_number are repeated with the
	 * same values by the CUSTOMER3_ group below.
	 */
	public static final String PARAM_FIRSTNAME_KEY = "first_name";
	public static final String PARAM_LASTNAME_KEY = "last_name";
	public static final String PARAM_EMAIL_KEY = "email";
	public static final String PARAM_MOBILE_COUNTRY_CODE_KEY = "mobile_country_code";
	public static final String PARAM_MOBILE_KEY = "mobile_number";
	/**
	 * lang and language_id are different keys, and GOOGLE_LANGUAGE_KEY uses a third spelling,
	 * language.
	 */
	public static final String PARAM_LANGUAGE_KEY = "lang";
	public static final String PARAM_LANGUAGE_ID_KEY = "language_id";
	public static final String PARAM_POSTCODE_KEY = "postcode";
	public static final String PARAM_CITY_KEY = "city";
	public static final String PARAM_PASSWORD_KEY = "password";
	public static final String PARAM_CURRENT_PASSWORD_KEY = "current_password";
	/**
	 * PARAM_USERNAME_KEY and PARAM_CUSTOMER_USERNAME both hold username, and
	 * PARAM_CUSTOMER_PASSWORD repeats the value of PARAM_PASSWORD_KEY; writing final static
	 * instead of static final changes nothing in Java.
	 */
	public final static String PARAM_USERNAME_KEY = "username";
	public static final String PARAM_CUSTOMER_USERNAME = "username";
	public static final String PARAM_CUSTOMER_PASSWORD = "password";

	/**
	 * PARAM_CITY_NAME_KEY holds city, the same value as PARAM_CITY_KEY, while PARAM_AREAS_KEY
	 * holds areas, as JSON_ADDRESS3_AREA_KEY does.
	 */
	public static final String PARAM_CITY_ID_KEY = "city_id";
	public static final String PARAM_AREAS_KEY = "areas";
	public static final String PARAM_CITY_NAME_KEY = "city";

	/**
	 * customer here and customer_address in GUEST_USER_ADDRESS_KEY are different strings, so the
	 * two keys never collide in one map or JSON object.
	 */
	public static final String GUEST_USER_CUSTOMER_KEY = "customer";
	/**
	 * CUSTOMER_CODE_KEY holds id while CUSTOMER3_CODE_KEY holds code; the similar names carry
	 * different values.
	 */
	public static final String CUSTOMER_CODE_KEY = "id";
	public static final String CUSTOMER3_EMAIL_KEY = "email";
	public static final String CUSTOMER3_CODE_KEY = "code";
	public static final String CUSTOMER3_MOBILE_COUNTRY_CODE_KEY = "mobile_country_code";
	public static final String CUSTOMER3_MOBILE_NUMBER_KEY = "mobile_number";
	public static final String CUSTOMER3_FIRSTNAME_KEY = "first_name";
	public static final String CUSTOMER3_LASTNAME_KEY = "last_name";
	public static final String CUSTOMER3_CUSTOMER_ADDRESSES_KEY = "customer_addresses";

	public static final String VERIFICATION_CODE = "confirmation_code";
	public static final String BUNDLE_NAVIGATION_ACTION_CONTEXT = "navigation_action_context";

	public static final String GUEST_USER_ADDRESS_KEY = "customer_address";

	/**
	 * ACTION_ values are lowercase words, and String.equals and a switch on strings are both
	 * case-sensitive, so Deals would not match ACTION_DEALS. ACTION_PAST_ORDERS holds orders, the
	 * same string as JSON_VENDOR_ORDERS_KEY.
	 */
	public static final String ACTION_NONE = "none";
	public static final String ACTION_DEALS = "deals";
	public static final String ACTION_PAST_ORDERS = "orders";
	public static final String ACTION_VENDOR = "vendor";
	public static final String ACTION_MENU = "menu";
	public static final String ACTION_AREA = "area";
	public static final String ACTION_CATEGORY = "category";
	public static final String ACTION_GEOLOCATION = "geolocation";


	/**
	 * Holds email, as PARAM_EMAIL_KEY and CUSTOMER3_EMAIL_KEY do.
	 */
	public static final String PARAM_CUSTOMER_EMAIL = "email";
	public static final String PARAM_BRAND_KEY = "brand";

	/**
	 * id, area_id, city_id and postcode in this group repeat values from the PARAM_ group, and the
	 * five address line keys run from address_line1 to address_line5 with no underscore before the
	 * digit.
	 */
	public static final String JSON_ADDRESS3_ID_KEY = "id";
	public static final String JSON_ADDRESS3_FLOOR_KEY = "floor";
	public static final String JSON_ADDRESS3_FLAT_NUMBER_KEY = "flat_number";
	public static final String JSON_ADDRESS3_DISTRICT_ID_KEY = "district_id";
	public static final String JSON_ADDRESS3_BUILDING_KEY = "building";
	public static final String JSON_ADDRESS3_AREA_ID_KEY = "area_id";
	public static final String JSON_ADDRESS3_INTERCOM_KEY = "intercom";
	public static final String JSON_ADDRESS3_COMPANY_KEY = "company";
	public static final String JSON_ADDRESS3_ADDRESS_OTHER_KEY = "address_other";
	public static final String JSON_ADDRESS3_ROOM_KEY = "room";
	public static final String JSON_ADDRESS3_CITY_ID_KEY = "city_id";
	public static final String JSON_ADDRESS3_POSTCODE_KEY = "postcode";
	public static final String JSON_ADDRESS3_STRUCTURE_KEY = "structure";
	public static final String JSON_ADDRESS3_ENTRANCE_KEY = "entrance";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_1_KEY = "address_line1";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_2_KEY = "address_line2";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_3_KEY = "address_line3";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_4_KEY = "address_line4";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_5_KEY = "address_line5";
	/**
	 * district and district_id are distinct keys, as are city and city_id; JSON_ADDRESS3_AREA_KEY
	 * holds the plural areas while JSON_ADDRESS3_AREA_ID_KEY holds area_id.
	 */
	public static final String JSON_ADDRESS3_DISTRICT_KEY = "district";
	public static final String JSON_ADDRESS3_CITY_KEY = "city";
	public static final String JSON_ADDRESS3_AREA_KEY = "areas";

	/**
	 * id and name here are strings that other groups also hold, for example JSON_CMS_ID and
	 * GOOGLE_NAME_KEY; file_name has an underscore, unlike filepath in the product keys.
	 */
	public static final String JSON_PAYMENT_ID_KEY = "id";
	public static final String JSON_PAYMENT_NAME_KEY = "name";
	public static final String JSON_PAYMENT_DESCRIPTION_KEY = "description";
	public static final String JSON_PAYMENT_FILENAME_KEY = "file_name";

	public static final String JSON_REVIEW_DATE = "date";
	public static final String JSON_REVIEW_CUSTOMER_ID = "customer_id";
	public static final String JSON_REVIEW_CUSTOMER_NAME = "customer_name";
	public static final String JSON_REVIEW_COMMENT = "comment";
	public static final String JSON_REVIEW_RATING = "rating";

	/**
	 * session_token is also the value of PARAM_SESSION_TOKEN_KEY.
	 */
	public static final String JSON_SESSION_TOKEN_KEY = "session_token";

	/**
	 * JSON_CART_OPTION_ID_KEY is id and JSON_CART_OPTION_TYPE_KEY is type, the same values as
	 * JSON_MENU_OPTIONAL_ID_KEY and JSON_MENU_OPTIONAL_TYPE_KEY; quantity is shared with
	 * JSON_SHOPPING_CART_PRODUCT_QUANTITY_KEY.
	 */
	public static final String JSON_CART_LOCATION_KEY = "location";
	public static final String JSON_CART_LOCATION_AREA_KEY = "area";
	public static final String JSON_CART_LOCATION_POLYGON_KEY = "polygon";
	public static final String JSON_CART_LOCATION_TYPE_KEY = "location_type";
	public static final String JSON_CART_VENDOR_KEY = "vendor_id";
	public static final String JSON_CART_PRODUCTS_KEY = "products";
	public static final String JSON_CART_VARIATION_KEY = "variation_id";
	public static final String JSON_CART_QUANTITY_KEY = "quantity";
	public static final String JSON_CART_CHOICES_KEY = "choices";
	public static final String JSON_CART_TOPPINGS_KEY= "toppings";
	public static final String JSON_CART_OPTION_ID_KEY= "id";
	public static final String JSON_CART_OPTION_TYPE_KEY= "type";

	/**
	 * container_price appears twice in this group, under PRODUCT_CONTAINER_PRICE and
	 * CART_CONTAINER_PRICE names, and optionals equals JSON_PRODUCT_VARIATION_OPTIONALS_KEY.
	 */
	public static final String JSON_SHOPPING_CART_PRODUCT_QUANTITY_KEY = "quantity";
	public static final String JSON_SHOPPING_CART_PRODUCT_CONTAINER_PRICE_KEY = "container_price";
	public static final String JSON_SHOPPING_CART_PRODUCT_OPTIONALS_KEY = "optionals";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRODUCT_VARIATION_TITLE_KEY = "product_variation_title";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRODUCT_VARIATION_ID_KEY = "product_variation_id";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRODUCT_TITLE_KEY = "product_title";
	public static final String JSON_SHOPPING_CART_PRODUCT_MENU_CATEGORY_TITLE_KEY = "menu_category_title";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRICE_AFTER_DISCOUNT_KEY = "price_after_discount";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRICE_KEY = "price";
	public static final String JSON_SHOPPING_CART_HAS_VOUCHER_KEY = "has_voucher";
	public static final String JSON_SHOPPING_CART_HAS_DISCOUNT_KEY = "has_discount";
	public static final String JSON_SHOPPING_CART_SUBTOTAL_BEFORE_DISCOUNT_KEY = "subtotal_before_discount";
	public static final String JSON_SHOPPING_CART_MINIMUM_DELIVERY_VALUE_KEY = "minimum_delivery_value";
	public static final String JSON_SHOPPING_CART_VOUCHER_DISCOUNT_KEY = "voucher_discount";
	public static final String JSON_SHOPPING_CART_SUBTOTAL_AFTER_VOUCHER_KEY = "subtotal_after_voucher";
	public static final String JSON_SHOPPING_CART_SUBTOTAL_AFTER_DISCOUNT_KEY = "subtotal_after_discount";
	public static final String JSON_SHOPPING_CART_ORDER_PRODUCTS_KEY = "order_products";
	public static final String JSON_SHOPPING_CART_COMMISSION_KEY = "commission";
	/**
	 * The value is expected_delivery_duration, which shares no word with the constant name beyond
	 * delivery.
	 */
	public static final String JSON_SHOPPING_CART_DELIVERY_TIME_KEY = "expected_delivery_duration";
	public static final String JSON_SHOPPING_CART_SERVICE_FEE_KEY = "service_fee";
	public static final String JSON_SHOPPING_CART_SERVICE_FEE_TOTAL_KEY = "service_fee_total";
	public static final String JSON_SHOPPING_CART_SERVICE_TAX_KEY = "service_tax";
	/**
	 * servicetax_total has no underscore inside servicetax, while the neighbouring keys are
	 * service_fee, service_fee_total and service_tax; copy the value exactly rather than deriving
	 * it from its neighbours.
	 */
	public static final String JSON_SHOPPING_CART_SERVICE_TAX_TOTAL_KEY = "servicetax_total";
	public static final String JSON_SHOPPING_CART_DELIVERY_FEE_AFTER_DISCOUNT_KEY = "delivery_fee_after_discount";
	public static final String JSON_SHOPPING_CART_DELIVERY_FEE_DISCOUNT_KEY = "delivery_fee_discount";
	public static final String JSON_SHOPPING_CART_TOTAL_VALUE_KEY = "total_value";
	public static final String JSON_SHOPPING_CART_DELIVERY_FEE_TOTAL_KEY = "delivery_fee_total";
	public static final String JSON_SHOPPING_CART_VAT_KEY = "vat";
	public static final String JSON_SHOPPING_CART_VAT_TOTAL_KEY = "vat_total";
	/**
	 * subtotal, subtotal_before_discount, subtotal_after_discount and subtotal_after_voucher are
	 * four distinct keys in this group.
	 */
	public static final String JSON_SHOPPING_CART_VOUCHERS = "vouchers";
	public static final String JSON_SHOPPING_CART_SUBTOTAL_KEY = "subtotal";
	public static final String JSON_SHOPPING_CART_OPTIONAL_POSITION_KEY = "position";
	public static final String JSON_SHOPPING_CART_OPTIONAL_CONFIGURATION_KEY = "configuration";
	public static final String JSON_SHOPPING_CART_CONTAINER_PRICE_KEY = "container_price";

	public static final String JSON_ORDER_GPSID = "gps_adid";

	/**
	 * code equals JSON_ERROR_CODE_KEY, JSON_CMS_CODE_KEY and CUSTOMER3_CODE_KEY; customer_mail and
	 * customer_email, held by JSON_ORDER_CUSTOMER_MAIL_KEY and JSON_ORDER_CUSTOMER_EMAIL_KEY, are
	 * two different strings.
	 */
	public static final String JSON_ORDER_ORDER_CODE_KEY = "code";
	public static final String JSON_ORDER_DELIVERY_AREA_ID_KEY = "delivery_area_id";
	public static final String JSON_ORDER_ADDRESS_ID_KEY = "customer_address_id";
	public static final String JSON_ORDER_PRODUCTS_KEY = "products";
	public static final String JSON_ORDER_PAYMENT_TYPE_ID_KEY = "payment_type_id";
	public static final String JSON_ORDER_CUSTOMER_MAIL_KEY = "customer_mail";
	public static final String JSON_ORDER_CUSTOMER_COMMENT_KEY = "customer_comment";
	public static final String JSON_ORDER_TOTAL_VALUE_KEY = "total_value";
	public static final String JSON_ORDER_CUSTOMER_ID_KEY = "customer_id";
	public static final String JSON_ORDER_CUSTOMER_EMAIL_KEY = "customer_email";
	public static final String JSON_ORDER_SOURCE_KEY = "source";
	public static final String JSON_ORDER_PLATFORM_KEY = "platform";
	public static final String JSON_ORDER_TIMESTAMP_KEY = "timestamp";
	public static final String JSON_ORDER_VENDOR_KEY = "vendor";
	public static final String JSON_ORDER_NEW_HOSTED_PAYMENT = "trigger_hosted_payment_page_handling";
	public static final String JSON_ORDER_INTEGRATION_INFO = "integration_info";

	public final static String JSON_ERROR_CODE_KEY = "code";
	/**
	 * The message key is the short msg, not message.
	 */
	public static final String JSON_ERROR_MESSAGE_KEY = "msg";

	public static final String JSON_VENDOR_TITLE_KEY = "title";
	public static final String JSON_VENDOR_VENDOR_CODE_KEY = "vendor_code";
	public static final String JSON_VENDOR_ORDERS_KEY = "orders";
	public static final String JSON_VENDOR_ACTIVE_KEY = "active";
	public static final String JSON_VENDOR_DELETED_KEY = "deleted";
	public static final String JSON_VENDOR_DELIVERING_KEY = "delivering";
	public static final String JSON_VENDOR_VENDOR_LOGO_FILEPATH_KEY = "vendor_logo_filepath";
	/**
	 * area_id equals PARAM_AREA_ID_KEY and JSON_ADDRESS3_AREA_ID_KEY.
	 */
	public static final String JSON_VENDOR_AREA_ID_KEY = "area_id";

	public static final String JSON_CMS_ID = "id";
	public static final String JSON_CMS_CODE_KEY = "code";
	public static final String JSON_CMS_NAME_KEY = "name";
	public static final String JSON_CMS_CONTENT_KEY = "content";

	/**
	 * This group repeats earlier values: PARAM_CUSTOMER_ADDRESS_ID equals
	 * PARAM_CUSTOMER_ADDRESS_ID_KEY, PARAM_PAYMENT_TYPE_ID equals PARAM_PAYMENT_TYPE_ID_KEY, and
	 * change_for is held twice, by PARAM_CHANGE_FOR_KEY and PARAM_CHANGE_FOR.
	 */
	public static final String PARAM_CUSTOMER_ADDRESS_ID = "customer_address_id";
	public static final String PARAM_OUTDATED_ORDER_CODE = "outdated_order_code";
	public static final String PARAM_CREDIT_CARD_ID = "credit_card_id";
	public static final String PARAM_IS_CREDIT_CARD_STORE_ACTIVE = "is_credit_card_store_active";
	public static final String PARAM_ORDER_CODE_KEY = "order_code";
	public static final String PARAM_AMOUNT = "amount";
	public static final String PARAM_PAYMENT_TYPE_ID = "payment_type_id";
	public static final String PARAM_CHANGE_FOR_KEY = "change_for";
	public static final String PARAM_CHANGE_FOR = "change_for";
	public static final String PARAM_COMPLEATE_AUTOMATICALLY = "authorization_3d_secure_complete_automatically";
	public static final String PARAM_ENCRYPTED_PAYMENT_DATA = "encrypted_payment_data";

	/**
	 * id, title and description recur across the menu, category, product, variation and optional
	 * groups below, so only the constant name shows which level a key belongs to; start_hour and
	 * end_hour are the only hour keys in the class.
	 */
	public static final String JSON_MENU_ID_KEY = "id";
	public static final String JSON_MENU_MENU_TYPE_KEY = "menu_type";
	public static final String JSON_MENU_TITLE_KEY = "title";
	public static final String JSON_MENU_DESCRIPTION_KEY = "description";
	public static final String JSON_MENU_START_HOUR_KEY = "start_hour";
	public static final String JSON_MENU_END_HOUR_KEY = "end_hour";

	public static final String JSON_MENU_CATEGORY_ID_KEY = "id";
	public static final String JSON_MENU_CATEGORY_DESCRIPTION_KEY = "description";
	public static final String JSON_MENU_CATEGORY_FILEPATH_KEY = "filepath";
	public static final String JSON_MENU_CATEGORY_TITLE_KEY = "title";

	public static final String JSON_PRODUCT_ID_KEY = "id";
	public static final String JSON_PRODUCT_DESCRIPTION_KEY = "description";
	public static final String JSON_PRODUCT_TITLE_KEY = "title";
	/**
	 * filepath and filefolder are written as single words, unlike vendor_logo_filepath in the
	 * vendor keys.
	 */
	public static final String JSON_PRODUCT_FILEPATH_KEY = "filepath";
	public static final String JSON_PRODUCT_FILEFOLDER_KEY = "filefolder";
	public static final String JSON_PRODUCT_PRODUCT_VARIATIONS_KEY = "product_variations";
	public static final String JSON_PRODUCT_HALF_TYPE_KEY = "half_type";

	public static final String JSON_PRODUCT_VARIATION_ID_KEY = "id";
	public static final String JSON_PRODUCT_VARIATION_TITLE_KEY = "title";
	/**
	 * has_discount equals JSON_SHOPPING_CART_HAS_DISCOUNT_KEY, and discount_price is a different
	 * key from price_after_discount in the shopping cart group.
	 */
	public static final String JSON_PRODUCT_VARIATION_DISCOUNT_PRICE_KEY = "discount_price";
	public static final String JSON_PRODUCT_VARIATION_HAS_DISCOUNT_KEY = "has_discount";
	public static final String JSON_PRODUCT_VARIATION_PRICE_KEY = "price";
	public static final String JSON_PRODUCT_VARIATION_OPTIONALS_KEY = "optionals";

	public static final String JSON_MENU_OPTIONAL_ID_KEY = "id";
	public static final String JSON_MENU_OPTIONAL_TITLE_KEY = "title";
	public static final String JSON_MENU_OPTIONAL_TYPE_KEY = "type";
	/**
	 * quantity_minimum and quantity_maximum put the bound after the noun; products equals
	 * PARAM_PRODUCTS_KEY, JSON_CART_PRODUCTS_KEY and JSON_ORDER_PRODUCTS_KEY.
	 */
	public static final String JSON_MENU_OPTIONAL_QUANTITY_MIN_KEY = "quantity_minimum";
	public static final String JSON_MENU_OPTIONAL_QUANTITY_MAX_KEY = "quantity_maximum";
	public static final String JSON_MENU_OPTIONAL_PRODUCTS_KEY = "products";

	public static final String JSON_MENU_OPTIONAL_PRODUCT_ID_KEY = "id";
	public static final String JSON_MENU_OPTIONAL_PRODUCT_TITLE_KEY = "title";
	public static final String JSON_MENU_OPTIONAL_PRODUCT_DESCRIPTION_KEY = "description";
	public static final String JSON_MENU_OPTIONAL_PRODUCT_PRICE_KEY = "price";

	/**
	 * These hold the names of OAuth 2.0 request parameters (client_id, client_secret, state,
	 * scope, grant_type, refresh_token), not their values; no credential is stored in this class.
	 */
	public static final String JSON_OAUTH_CLIENT_ID = "client_id";
	public static final String JSON_OAUTH_CLIENT_SECRET = "client_secret";
	public static final String JSON_OAUTH_STATE = "state";
	public static final String JSON_OAUTH_SCOPE = "scope";
	public static final String JSON_OAUTH_GRANT_TYPE = "grant_type";
	public static final String JSON_OAUTH_REFRESH = "refresh_token";

	/**
	 * User keys come in pairs: user_code and user_name, and the _CALCULATE variants, which add a
	 * group_order_ prefix to give group_order_user_code and group_order_user_name.
	 */
	public static final String JSON_GROUPORDER_OWNER_CODE = "owner_code";
	public static final String JSON_GROUPORDER_VENDOR_ID = "vendor_id";
	public static final String JSON_GROUPORDER_VENDOR_NAME = "vendor_name";
	public static final String JSON_GROUPORDER_USER_CODE = "user_code";
	public static final String JSON_GROUPORDER_USER_CODE_CALCULATE = "group_order_user_code";
	public static final String JSON_GROUPORDER_USER_NAME= "user_name";
	public static final String JSON_GROUPORDER_USER_NAME_CALCULATE = "group_order_user_name";
	public static final String JSON_GROUPORDER_GROUP_CODE = "group_code";
	public static final String JSON_GROUPORDER_DEEPLINK = "deeplink";

	/**
	 * delivery_fee is a different key from delivery_fee_total and delivery_fee_after_discount in
	 * the shopping cart group.
	 */
	public static final String JSON_CHECKOUT_DELIVERY_FEE = "delivery_fee";
	public static final String JSON_CHECKOUT_GROSS_PROFIT = "gross_profit";

	public static final String JSON_GROUP_ORDER_VERSION = "group_order_version";

	public static final String JSON_SOCIAL_TOKEN = "social_token";

	/**
	 * payment_type_code is a different key from payment_type_id used by the PARAM_ and order
	 * groups.
	 */
	public static final String JSON_PAYMENT_TYPE_CODE_KEY = "payment_type_code";
	public static final String JSON_PAYMENT_CHECKOUT_TEXT = "checkout_text";

	/**
	 * GOOGLE_ values match field names of Google's geocoding and places web service JSON, such as
	 * results, geometry, formatted_address, address_components and predictions; result and results
	 * are separate keys.
	 */
	public static final String GOOGLE_SENSOR_KEY = "sensor";
	public static final String GOOGLE_STATUS_KEY = "status";
	public static final String GOOGLE_RESULT_KEY = "result";
	public static final String GOOGLE_RESULTS_KEY = "results";
	public static final String GOOGLE_LOCATION_KEY = "location";
	/**
	 * latlng is one word, while GOOGLE_LAT_KEY and GOOGLE_LNG_KEY hold lat and lng, the same
	 * values as PARAM_LAT_KEY and PARAM_LNG_KEY.
	 */
	public static final String GOOGLE_LATLNG_KEY = "latlng";
	public static final String GOOGLE_GEOMETRY_KEY = "geometry";
	public static final String GOOGLE_LAT_KEY = "lat";
	public static final String GOOGLE_LNG_KEY = "lng";
	public static final String GOOGLE_PREDICTIONS_KEY = "predictions";
	public static final String GOOGLE_KEY_KEY = "key";
	public static final String GOOGLE_INPUT_KEY = "input";
	public static final String GOOGLE_DESCRIPTION_KEY = "description";
	public static final String GOOGLE_REFERENCE_KEY = "reference";
	public static final String GOOGLE_NAME_KEY = "name";
	public static final String GOOGLE_ID_KEY = "id";
	public static final String GOOGLE_TYPES_KEY = "types";
	public static final String GOOGLE_FORMATTED_ADDRESS_KEY = "formatted_address";
	public static final String GOOGLE_ADDRESS_COMPONENTS_KEY = "address_components";
	public static final String GOOGLE_COMPONENTS_KEY = "components";
	public static final String GOOGLE_LANGUAGE_KEY = "language";
	/**
	 * route, street_address, postal_code, locality and country are address type names, and
	 * short_name and long_name are the two name forms of an address component.
	 */
	public static final String GOOGLE_ROUTE_KEY = "route";
	public static final String GOOGLE_STREET_ADDRESS_KEY = "street_address";
	public static final String GOOGLE_POSTAL_CODE_KEY = "postal_code";
	public static final String GOOGLE_LOCALITY_KEY = "locality";
	public static final String GOOGLE_COUNTRY_KEY = "country";
	public static final String GOOGLE_SHORT_NAME_KEY = "short_name";
	public static final String GOOGLE_LONG_NAME_KEY = "long_name";
}
