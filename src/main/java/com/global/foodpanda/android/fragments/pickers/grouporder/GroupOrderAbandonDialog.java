/*
 * Confirms either leaving the current group order or removing one joiner from it, chosen by
 * whether a joiner code was passed. With no joiner code the user's own membership is deleted,
 * using the owner code when the cart's group order marks them as owner and the user code
 * otherwise. With a code, that joiner is deleted and the texts switch to a yes/no removal prompt.
 * Both paths send DeleteGroupOrder, each with its own listener.
 */
package com.global.foodpanda.android.fragments.pickers.grouporder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.listeners.RemoveSelfFromGroupOrderListener;
import com.global.foodpanda.android.net.listeners.RemoveUsersFromGroupOrderListener;
import com.global.foodpanda.android.net.requests.DeleteGroupOrder;

public class GroupOrderAbandonDialog extends GroupOrderDialog implements View.OnClickListener {

	private String joinerCode;
	
	public static GroupOrderAbandonDialog getInstance(String joinerCode) {
		final GroupOrderAbandonDialog dialog = new GroupOrderAbandonDialog();
		// A null URL makes getBundleParams use the current cart vendor's logo; help is hidden.
		final Bundle arguments = getBundleParams(null, false);
		arguments.putString("joiner_code", joinerCode);
		dialog.setArguments(arguments);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set in onCreate because DialogFragment applies the style only later, when it builds its
		// dialog.
		setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);
		
		if (getArguments() != null) {
			this.joinerCode = getArguments().getString("joiner_code");
		}
	}
	
	@Override
	protected View onCreateNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result =  inflater.inflate(R.layout.group_order_abandon_dialog, container, false);
		final FoodPandaButton leftButton = (FoodPandaButton) result.findViewById(R.id.leftButton);
		final FoodPandaButton rightButton = (FoodPandaButton) result.findViewById(R.id.rightButton);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		// Without a joiner code the layout's own texts are kept for the leave prompt.
		if (!TextUtils.isEmpty(this.joinerCode)) {
			leftButton.setCustomText(R.string.NEXTGEN_YES);
			rightButton.setCustomText(R.string.NEXTGEN_NO);
			final FoodPandaTextView message = (FoodPandaTextView) result.findViewById(android.R.id.message);
			message.setCustomText(R.string.NEXTGEN_GROUP_ORDER_REMOVE_USER);
		}
		
		return result;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			
			final ShoppingCart cart = ShoppingCart.getInstance();

			// Nothing is sent when the cart holds no group order, but the dialog still closes
			// below.
			if (cart != null && cart.getGroupOrder() != null) {
				if (TextUtils.isEmpty(this.joinerCode)) {
					deleteGroupOrder(cart.getGroupOrder().getGroupCode(), cart.getGroupOrder().isGroupOwner() 
		                  ? cart.getGroupOrder().getOwnerCode() : cart.getGroupOrder().getUserCode(), new RemoveSelfFromGroupOrderListener());
				} else {
					deleteGroupOrder(cart.getGroupOrder().getGroupCode(), joinerCode, new RemoveUsersFromGroupOrderListener());
				}
			}
		}

		// Runs for every click, so the right button only cancels.
		dismissAllowingStateLoss();
	}
	
	private void deleteGroupOrder(String groupOrderCode, String userCode, VolleyListener<Void> callback) {
		new DeleteGroupOrder(groupOrderCode, userCode, callback, (FoodPandaActivity)getActivity()).withLoadingForced().start();
	}

	@Override
	protected String getScreenName() {
		// Uses the same joiner-code test as onClick, so the tracked screen matches the action
		// taken.
		return TextUtils.isEmpty(this.joinerCode) ? "Abandon Group Order Screen" : "Remove Group Joiner Screen";
	}

}
