/*
 * Shows the country list in the area picker: tryLoadingData sends a GetAllCountriesRequest, and
 * its response fills the list through setItems. A selection goes to a parent fragment or activity
 * implementing CountryPickerListener, or to the base class when neither does. Country and language
 * change events are ignored, so the list is not reloaded.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.addressHandler.CountryChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetAllCountriesRequest;

import java.util.ArrayList;

public class CountryPickerFragment extends ItemPickerFragment<Country> {
	private CountryPickerListener pickerListener;

	/**
	 * Errors are ignored and the list keeps its current items.
	 */
	private VolleyListener<ArrayList<Country>> responseListener = new VolleyListener<ArrayList<Country>>() {

		@Override
		public void onResponse(ArrayList<Country> response) {
			applyItems(response);
		}

		public void applyItems(ArrayList<Country> items) {
			setItems(items);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	public static CountryPickerFragment getInstance(Country currentItem) {
		CountryPickerFragment fragment = new CountryPickerFragment();
		fragment.setArguments(getBundleParams(currentItem, null, R.string.NEXTGEN_COUNTRY));
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The parent fragment takes precedence over the activity; when neither implements the
		// interface, pickerListener stays null.
		if (getParentFragment() instanceof CountryPickerListener) {
			try {
				pickerListener = (CountryPickerListener) getParentFragment();
			}
			catch (ClassCastException e) {
			}
		}
		else if (activity instanceof CountryPickerListener) {
			try {
				pickerListener = (CountryPickerListener) activity;
			}
			catch (ClassCastException e) {
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		pickerListener = null;
	}

	@Override
	protected void notifyListener() {
		if (pickerListener != null) {
			pickerListener.onItemSelected(mCurrentItem);
		}
		else {
			super.notifyListener();
		}
	}

	@Override
	protected void tryLoadingData() {
		startLocalRequest(new GetAllCountriesRequest(this, responseListener));
	}

	@Override
	public int getType() {
		// Matches the type id the dialog uses to find this page's position.
		return CountryDataPickerFragment.COUNTRY_PICKER;
	}

	// ignore country changes
	@Override
	public void onEvent(CountryChangedEvent event) {

	}

	// ignore language changes
	@Override
	public void onEvent(LanguageChangedEvent event) {

	}

	@Override
	protected String getScreenName() {
		return null;
	}

	public static interface CountryPickerListener {

		public void onItemSelected(Country country);

	}
}
