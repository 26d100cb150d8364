/*
 * Callbacks for cart product removal, product clicks and user removal, each taking a string.
 */
package com.global.foodpanda.android.callbacks;

public interface CartProductsViewInterface {
    void onProductRemoved(String productCart);
    void removeUser(String vendorCode);
    void onProductClicked(String position);
}
