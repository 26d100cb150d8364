/*
 * Holds opaque six-character tokens used as identifiers, grouped under the banners below into
 * events, screens, a second set of screens with FB_ prefixes, and a CRITEO_ set. The class has
 * constants only and no logic, so each token is sent exactly as written and the code gives no
 * meaning to its characters. Editing a value changes which identifier every caller reports.
 */
package com.global.foodpanda.android.analytics;

/**
 * Only public static final strings; callers read the fields directly without creating an instance.
 */
public class AdjustKeys {
    /********************************************************
     * EVENTS
     ********************************************************/

    public static final String SIGNUP_EVENT = "oo5gbp";
    public static final String LOGIN_EVENT = "dgitu0";
    public static final String SALE_EVENT = "bib61m";
    public static final String ADD_TO_CART_EVENT = "nn78i6";
    public static final String REMOVED_FROM_CART_EVENT = "82v4mq";
    public static final String LAUNCH_EVENT = "qhcbir";
    public static final String CUSTOMER_EVENT = "tl24ei";
    public static final String VOUCHER_CHECKOUT_EVENT = "mfqgv5";
    public static final String VOUCHER_REJECTED_EVENT = "z4ryav";
    public static final String VOUCHER_ACCEPTER_EVENT = "spldt1";
    public static final String LOGOUT_EVENT = "96h4u6";


    /********************************************************
     * SCREENS
     ********************************************************/

    public static final String HOMESCREEN = "272fp1";
    /**
     * Together with HOMESCREEN above, each of the seven screen tokens has an FB_ counterpart with
     * the same suffix in the next block.
     */
    public static final String RESTAURANT_LISTING = "itchmv";
    public static final String RESTAURANT_VIEW = "d83hff";
    public static final String DISH_VIEW = "yl727n";
    public static final String DEAL_VIEW = "ukry6w";
    public static final String CART = "34b1rs";
    public static final String SALE = "qf0crq";

    /********************************************************
     * FACEBOOK SCREENS
     ********************************************************/

    public static final String FB_HOMESCREEN = "vjq6sb";
    public static final String FB_RESTAURANT_LISTING = "kwz993";
    public static final String FB_RESTAURANT_VIEW = "ko33jh";
    public static final String FB_DISH_VIEW = "tc6mcj";
    public static final String FB_DEAL_VIEW = "wqb3t9";
    public static final String FB_CART = "x95oqz";
    public static final String FB_SALE = "i0ak2p";
    /**
     * SEARCH_QUERY is placed in the FB_ block but carries no FB_ prefix, so it is referred to by
     * this name alone.
     */
    public static final String SEARCH_QUERY = "80mudy";

    /********************************************************
     * CRITEO EVENT NAMES
     ********************************************************/
    public static final String CRITEO_PRODUCT_VIEW = "6zlyyb";
    public static final String CRITEO_PRODUCTLIST_VIEW = "6htzos";
    public static final String CRITEO_RESTAURANTS_LIST = "6htzos";
    public static final String CRITEO_CART_TRACKING = "jpk4fm";
    public static final String CRITEO_TRANSACTION = "h8rdm0";

}
