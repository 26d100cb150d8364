// Stand-in for the Adjust SDK Criteo plugin AdjustCriteo: adds the listing, product, cart or
// transaction data (as JSON text) and the customer id to an event's partner parameters.
package com.adjust.sdk.plugin;

import com.adjust.sdk.AdjustEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AdjustCriteo {

    private AdjustCriteo() {
    }

    public static void injectViewListingIntoEvent(AdjustEvent event, List<String> productIds, String customerId) {
        event.addPartnerParameter("product_ids", new JSONArray(productIds).toString());
        addCustomerId(event, customerId);
    }

    public static void injectViewProductIntoEvent(AdjustEvent event, String productId, String customerId) {
        event.addPartnerParameter("product_id", productId);
        addCustomerId(event, customerId);
    }

    public static void injectCartIntoEvent(AdjustEvent event, List<CriteoProduct> products, String customerId) {
        event.addPartnerParameter("products", productsJson(products));
        addCustomerId(event, customerId);
    }

    public static void injectTransactionConfirmedIntoEvent(AdjustEvent event, List<CriteoProduct> products,
            String transactionId, String customerId) {
        event.addPartnerParameter("products", productsJson(products));
        event.addPartnerParameter("transaction_id", transactionId);
        addCustomerId(event, customerId);
    }

    private static void addCustomerId(AdjustEvent event, String customerId) {
        if (customerId != null) {
            event.addPartnerParameter("customer_id", customerId);
        }
    }

    private static String productsJson(List<CriteoProduct> products) {
        JSONArray array = new JSONArray();
        for (CriteoProduct product : products) {
            JSONObject line = new JSONObject();
            try {
                line.put("id", product.productID);
                line.put("price", Double.parseDouble(Float.toString(product.price)));
                line.put("quantity", product.quantity);
            } catch (JSONException e) {
                // a price that is not a number (NaN, infinite) is left out of the line
            }
            array.put(line);
        }
        return array.toString();
    }
}
