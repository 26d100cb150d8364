// Stand-in for the Adjust SDK Criteo plugin's CriteoProduct: one product line (price, quantity,
// id) for AdjustCriteo.
package com.adjust.sdk.plugin;

public class CriteoProduct {

    final float price;
    final int quantity;
    final String productID;

    public CriteoProduct(float price, int quantity, String productID) {
        this.price = price;
        this.quantity = quantity;
        this.productID = productID;
    }
}
