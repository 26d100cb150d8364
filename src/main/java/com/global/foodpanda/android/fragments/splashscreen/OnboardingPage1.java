/*
 * First onboarding page: it inflates the shared onboarding layout and lets the base class fill in
 * the logo, title and text resources it returns.
 */
package com.global.foodpanda.android.fragments.splashscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;

/**
 * Marketing page that presents ordering from the restaurants around the user.
 */
public class OnboardingPage1 extends OnBoardingPageFragment {

	public OnboardingPage1() {
	}

	/**
	 * The argument is stored as the page's position type, which decides whether the arrow shows
	 * and which screen name is reported. Pass a value from getPositionType.
	 */
	public static OnboardingPage1 getInstance( int position ) {
		OnboardingPage1 fragment = new OnboardingPage1();
		fragment.setArguments( getBundle( position ) );
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// The fields are bound before the view is returned, because the resource getters are
		// constant.
		View view = inflater.inflate( R.layout.onboarding_page_fragment, container, false );
		updateFields( view );
		return view;
	}

	@Override
	protected int getImageResource() {
		return R.drawable.app_logo;
	}

	@Override
	protected int getTitleResource() {
		return R.string.NEXTGEN_ONBOARDS_ORDER_FOOD;
	}

	@Override
	protected int getTextResource() {
		return R.string.NEXTGEN_ONBOARDS_ORDER_FOOD_TEXT;
	}
}
