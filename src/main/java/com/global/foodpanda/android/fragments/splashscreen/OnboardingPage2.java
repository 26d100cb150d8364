/*
 * Second onboarding page: on the same layout as the first, it shows a restaurants image with a
 * payment title and text, which updateFields binds.
 */
package com.global.foodpanda.android.fragments.splashscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;

/**
 * Marketing page that presents the ways to pay.
 */
public class OnboardingPage2 extends OnBoardingPageFragment {

	public OnboardingPage2() {
	}

	/**
	 * The value is kept as the position type, so a value of POSITION_LAST hides the swipe arrow on
	 * this page.
	 */
	public static OnboardingPage2 getInstance( int position ) {
		OnboardingPage2 fragment = new OnboardingPage2();
		fragment.setArguments( getBundle( position ) );
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// attachToRoot is false, so the pager, not the inflater, adds the view.
		View view = inflater.inflate( R.layout.onboarding_page_fragment, container, false );
		updateFields( view );
		return view;
	}

	@Override
	protected int getImageResource() {
		return R.drawable.restaurants_image_selector;
	}

	@Override
	protected int getTitleResource() {
		return R.string.NEXTGEN_ONBOARDS_PAY_YOUR_WAY;
	}

	@Override
	protected int getTextResource() {
		return R.string.NEXTGEN_ONBOARDS_PAY_YOUR_WAY_TEXT;
	}
}
