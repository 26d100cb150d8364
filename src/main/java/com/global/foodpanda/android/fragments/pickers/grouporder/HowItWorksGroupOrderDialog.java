package com.global.foodpanda.android.fragments.pickers.grouporder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;

/**
 * Explains how a group order works; opened from the help button of the other group order dialogs.
 * It has no help button of its own.
 */
public class HowItWorksGroupOrderDialog extends GroupOrderDialog implements View.OnClickListener {

	public HowItWorksGroupOrderDialog() {
		// Null vendor URL makes the header show the current vendor's logo, if the cart has one.
		setArguments(getBundleParams(null, false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog has no title bar and takes its background from the
		// TransparentBackgroundDialog style.
		setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);
	}

	@Override
	protected View onCreateNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.group_order_how_it_works_dialog, container, false);
		result.findViewById(R.id.buttonContinue).setOnClickListener(this);
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonContinue) {
			// dismissAllowingStateLoss does not throw when the tap comes after the state was
			// saved, as dismiss() would.
			dismissAllowingStateLoss();
		}
	}

	@Override
	protected String getScreenName() {
		return "How Group Order Works Screen";
	}
}
