/*
 * Shows the code of a newly created group order and lets the owner share an invitation.
 * getInstance fills a missing URL or code from the ShoppingCart singleton and turns help on.
 * onCreateNormalView renders a translated message with the code part in a separate typeface. The
 * send button builds a plain-text ACTION_SEND intent from a translated lead-in and the group
 * order's landing page, while continue just closes the dialog.
 */
package com.global.foodpanda.android.fragments.pickers.grouporder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

public class GroupOrderInviteFriends extends GroupOrderDialog implements View.OnClickListener {

	private String orderCode;

	public static GroupOrderInviteFriends getInstance(String vendorUrl, String orderCode) {
		final ShoppingCart cart = ShoppingCart.getInstance();
		String fixedUrl = vendorUrl;
		// Same logo fallback as getBundleParams, applied before the URL is passed on.
		if (vendorUrl == null && cart != null && cart.getCurrentVendor() != null) {
			fixedUrl = cart.getCurrentVendor().logo;
		}
		
		String fixedOrderCode = orderCode;
		// A null code falls back to the cart's current group order, so the dialog can be reopened
		// without the caller knowing the code.
		if (orderCode == null && cart != null && cart.getGroupOrder() != null) {
		    fixedOrderCode = cart.getGroupOrder().getGroupCode();
		}
		
		final GroupOrderInviteFriends dialog = new GroupOrderInviteFriends();
		final Bundle arguments = getBundleParams(fixedUrl, true);
		arguments.putString("orderCode", fixedOrderCode);
		dialog.setArguments(arguments);
		
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			this.orderCode = getArguments().getString("orderCode");
		}
	}
	
	@Override
	protected String getScreenName() {
		return "Group Order Screen 3";
	}

	@Override
	protected View onCreateNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.group_order_invite_dialog, container, false);
		result.findViewById(R.id.buttonContinue).setOnClickListener(this);
		result.findViewById(R.id.sendInvitationButton).setOnClickListener(this);

		// Render the text from the order code on in a different typeface
		if (!TextUtils.isEmpty(this.orderCode)) {
			String message = TranslationUtils.getInstance().loadString(getActivity(), null, null, R.string.NEXTGEN_GROUP_ORDER_INVITE_CODE_PARAM, orderCode);
			int startIndex = message.indexOf(this.orderCode);
			// If the code is empty or not found in the translated text, codeView keeps its layout
			// text. The span runs from the code's first occurrence to the end of the message: for
			// "Your code is XY7" with code "XY7", indices 13 to 16 are styled.
			if (startIndex >= 0) {
				FoodPandaTextView codeView = (FoodPandaTextView)result.findViewById(R.id.codeView);
				SpannableString modifiedMessage = new SpannableString(message);
				CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", TypefaceFactory.getFont(getActivity(), 1));
				modifiedMessage.setSpan(typefaceSpan, startIndex, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				codeView.setText(modifiedMessage);
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonContinue) {
			dismissAllowingStateLoss();
		} else if (v.getId() == R.id.sendInvitationButton) {
			shareInvitation();
		}
	}

	private void shareInvitation() {
		final ShoppingCart cart = ShoppingCart.getInstance();
		// Sharing needs a group order with a landing page; otherwise the tap does nothing.
		if (cart != null && cart.getGroupOrder() != null && cart.getGroupOrder().getLandingPage() != null) {
			final String textToShare = TranslationUtils.getInstance().loadString(getActivity(), null, null, R.string.NEXTGEN_GROUP_ORDER_INVITE_SHARE) + " " + cart.getGroupOrder().getLandingPage();
			final Intent actionIntent = new Intent();
			actionIntent.setAction(Intent.ACTION_SEND);
			actionIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
			actionIntent.setType("text/plain");
			// Starts the share only when NavigationUtils reports a matching activity; otherwise
			// nothing happens.
			if (NavigationUtils.isIntentAvailable(getActivity().getPackageManager(), actionIntent)) {
				startActivity(actionIntent);
			}
		}
	}
}
