/*
 * Handles the reply to a leave-group-order call by clearing group state on the ShoppingCart
 * singleton and posting an event on the default EventBus. A success always clears it. A failure
 * clears it only when the server names one of three exception types. Owners and other participants
 * get different events.
 */
package com.global.foodpanda.android.net.listeners;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.callbacks.GroupOrderEvent;
import com.global.foodpanda.android.callbacks.LeaveGroupOrderEvent;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;

import de.greenrobot.event.EventBus;

public class RemoveSelfFromGroupOrderListener implements VolleyListener<Void> {
	@Override
	public void onResponse(Void Void) {
		clearGroupOrder();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only an ApiError carries a server exception type, so network errors and timeouts leave
		// the cart as it is.
		if (error instanceof ApiError) {
			String exceptionType = ((ApiError) error).getExceptionType();
			// The match ignores case; a null type or any other type changes nothing.
			if (exceptionType != null
					&& (exceptionType.equalsIgnoreCase("ApiInvalidOwnerCodeException")
					|| exceptionType.equalsIgnoreCase("ApiGroupClosedException")
					|| exceptionType.equalsIgnoreCase("ApiObjectDoesNotExistException"))) {
				clearGroupOrder();
			}
		}
	}

	private void clearGroupOrder() {
		ShoppingCart shoppingCart = ShoppingCart.getInstance();
		// Ownership must be read before setGroupOrder(null) below, because afterwards
		// getGroupOrder no longer returns it. With no cart this is false.
		boolean isGroupOwner = shoppingCart != null && shoppingCart.getGroupOrder() != null && shoppingCart.getGroupOrder().isGroupOwner();

		if (shoppingCart != null) {
			shoppingCart.setGroupOrder(null);
		}

		// A true value implies the cart was non-null, so this branch cannot touch a null cart.
		// With no cart, only LeaveGroupOrderEvent is posted.
		if (isGroupOwner) {
			shoppingCart.setGroupShoppingCartWrapper(null);
			EventBus.getDefault().post(new GroupOrderEvent());
		} else {
			EventBus.getDefault().post(new LeaveGroupOrderEvent());
		}
	}
}
