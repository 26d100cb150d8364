/*
 * Walks the user through starting a group order in two dialogs of the same class, told apart by
 * the "step" argument. Step 1 shows instructions and, on continue, opens a new step-2 instance and
 * dismisses itself. Step 2 asks for a name and posts a PostGroupOrder request. On success the
 * callback stores the returned order in the ShoppingCart singleton, posts a GroupOrderEvent on the
 * default EventBus and replaces this dialog with GroupOrderInviteFriends for the new group code.
 */
package com.global.foodpanda.android.fragments.pickers.grouporder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.GroupOrderEvent;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.GroupOrder;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.PostGroupOrder;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

public class CreateGroupOrderPageDialog extends GroupOrderDialog implements View.OnClickListener {

	/**
	 * Screen number, 1 or 2; any other value leaves the inflated layout unchanged, gives no screen
	 * name and makes every click just dismiss.
	 */
	private int step;
	private FoodPandaEditText nameBox;

	public static CreateGroupOrderPageDialog getInstance(String vendorUrl) {
		// The public entry always starts at step 1; step-2 instances are only built from onClick.
		return CreateGroupOrderPageDialog.create(vendorUrl, 1);
	}
	
	private static CreateGroupOrderPageDialog create(String vendorUrl, int step) {
		final CreateGroupOrderPageDialog dialog = new CreateGroupOrderPageDialog();
		// Help is off for both steps, so the base dialog hides the help view; a null URL falls
		// back to the cart vendor's logo.
		final Bundle arguments = getBundleParams(vendorUrl, false);
		arguments.putInt("step", step);
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			// Read from the arguments, so a recreated fragment comes back on the same step.
			step = getArguments().getInt("step");
		}
	}
	
	@Override
	protected View onCreateNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.fragment_one_create_group, container, false);

		final FoodPandaTextView message = (FoodPandaTextView) result.findViewById(R.id.message);
		this.nameBox = (FoodPandaEditText) result.findViewById(R.id.editNameBox);
		this.nameBox.setShouldKeepSpaceForHintAlways(true);
		final FoodPandaTextView continueButton = (FoodPandaTextView) result.findViewById(R.id.buttonContinue);
		continueButton.setOnClickListener(this);
		
		switch (step) {
		case 1:
			message.setCustomText(R.string.NEXTGEN_GROUP_ORDER_INSTRUCTIONS);
			this.nameBox.setVisibility(View.GONE);
			continueButton.setCustomText(R.string.NEXTGEN_GROUP_ORDER_GOT_IT);
			break;

		case 2:
			message.setCustomText(R.string.NEXTGEN_GROUP_ORDER_START_INSTRUCTIONS);
			this.nameBox.setVisibility(View.VISIBLE);
			// Prefills only for a logged-in user whose customer data holds "first_name"; otherwise
			// the box starts empty.
			if (ConfigurationStore.isUserLoggedIn() && ConfigurationStore.getCustomerData() != null && ConfigurationStore.getCustomerData().containsKey("first_name")) {
				this.nameBox.setText((CharSequence) ConfigurationStore.getCustomerData().get("first_name"));
			}
			
			continueButton.setCustomText(R.string.NEXTGEN_GROUP_ORDER_INVITE_FRIENDS);			
			break;
			
		default:
			break;
		}

		return result;
	}

	@Override
	protected String getScreenName() {
		
		switch (step) {
		case 1:
			return "Group Order Screen 1";
			
		case 2:
			return "Group Order Screen 2";

		default:
			break;
		}

		return null;
	}

	@Override
	public void onClick(View v) {
		
		switch (step) {
		case 1:
			if (v.getId() == R.id.buttonContinue) {
				// Moves to step 2 by building a new dialog with the same vendor URL, so the logo
				// stays the same, then dismisses this one.
				final CreateGroupOrderPageDialog dialog = CreateGroupOrderPageDialog.create(getVendorUrl(), 2);
				dialog.show(getFragmentManager(), null);
				dismissAllowingStateLoss();
			}
			
			break;
			
		case 2:
			if (v.getId() == R.id.buttonContinue) {
				this.submitGroupOrder();
			}
			
			break;

		default:
			dismissAllowingStateLoss();
			break;
		}
	}

	private void submitGroupOrder() {
		final ShoppingCart cart = ShoppingCart.getInstance();
		// A blank name shows a toast and sends nothing.
		if (this.nameBox == null || this.nameBox.getText().toString().length() <= 0 ) {
			Utils.showToast(getActivity(), R.string.NEXTGEN_GROUP_ORDER_NAME_MISSING);
		} else if (getActivity() != null && cart.getCurrentVendor() != null) {
			new PostGroupOrder(cart.getCurrentVendor().name, cart.getCurrentVendor().id, TrackingMaster.getVendorDeeplink(getActivity()), this.nameBox.getText().toString(), orderCallback, (FoodPandaActivity) getActivity())
			.withLoadingForced()
			.start();
		}
    }

	private VolleyListener<GroupOrder> orderCallback = new VolleyListener<GroupOrder>() {

		@Override
		public void onResponse(GroupOrder response) {
			onGroupOrderCreated(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (getActivity() != null) {
				Utils.showToast(getActivity(), R.string.NEXTGEN_GROUP_ORDER_CREATION_ERROR);
			}
		}

		public void onGroupOrderCreated(GroupOrder order) {
			if (order != null) {
				ShoppingCart cart = ShoppingCart.getInstance();
				if (cart != null) {
					cart.setGroupOrder(order);
				}
				
				// Posted even when this dialog is no longer attached; only the follow-up dialog
				// depends on attachment.
				EventBus.getDefault().post(new GroupOrderEvent());
				
				// getFragmentManager needs a live fragment, so the invite dialog is shown only
				// while this one is added and not detached.
				if (isAdded() && !isDetached()) {
					GroupOrderInviteFriends dialog = GroupOrderInviteFriends.getInstance(getVendorUrl(), order.getGroupCode());
					showDialogFragment(dialog, null, getFragmentManager());	
					dismissAllowingStateLoss();
				}			
			}

		}
	};
}
