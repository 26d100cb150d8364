/*
 * Handles the reply to removing users from a group order. It drops the group shopping cart wrapper
 * from the ShoppingCart singleton and posts a GroupOrderEvent. It does this on success and on the
 * same three server exception types used when leaving a group. Unlike leaving, it leaves the group
 * order itself in place.
 */
package com.global.foodpanda.android.net.listeners;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.callbacks.GroupOrderEvent;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;

import de.greenrobot.event.EventBus;

public class RemoveUsersFromGroupOrderListener implements VolleyListener<Void> {
    @Override
    public void onResponse(Void Void) {
        clearGroupShoppingCart();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof ApiError) {
            String exceptionType = ((ApiError) error).getExceptionType();
            // Compared without regard to case; a non-ApiError failure, a null type or any other
            // type clears nothing.
            if (exceptionType != null && (exceptionType.equalsIgnoreCase("ApiInvalidOwnerCodeException")
                    || exceptionType.equalsIgnoreCase("ApiGroupClosedException")
                    || exceptionType.equalsIgnoreCase("ApiObjectDoesNotExistException"))) {
                clearGroupShoppingCart();
            }
        }
    }

    private void clearGroupShoppingCart() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        // Without a cart instance nothing is cleared and no event is posted, so listeners are not
        // told.
        if (shoppingCart != null) {
            shoppingCart.setGroupShoppingCartWrapper(null);
            EventBus.getDefault().post(new GroupOrderEvent());
        }
    }
}
