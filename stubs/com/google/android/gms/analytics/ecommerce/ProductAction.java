// Stand-in for Google Analytics v4 ecommerce ProductAction: the action (click, detail,
// checkout, purchase...) and transaction fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new HashMap<String, String>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    public ProductAction setProductActionList(String list) {
        return put("&pal", list);
    }

    public ProductAction setCheckoutStep(int step) {
        return put("&cos", String.valueOf(step));
    }

    public ProductAction setCheckoutOptions(String options) {
        return put("&col", options);
    }

    public ProductAction setTransactionId(String id) {
        return put("&ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("&ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("&tr", String.valueOf(revenue));
    }

    public ProductAction setTransactionTax(double tax) {
        return put("&tt", String.valueOf(tax));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("&ts", String.valueOf(shipping));
    }

    private ProductAction put(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
        return this;
    }

    /** The hit parameters of this action. */
    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
