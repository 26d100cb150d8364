/*
 * Runs a dialog whose ViewPager shows picker pages for country, language, city, district, sub area
 * and address, all sharing one AddressUtils that holds the CountryLocalData being edited. Each
 * child picker reports a choice through one of the listener interfaces implemented here; the
 * matching onItemSelected updates AddressUtils, sets dataChanged and moves the pager, usually to
 * the page after the picker just used. AddressUtils changes come back as EventBus events, filtered
 * by instance count, which refresh the pages or finish the dialog by handing the local data to a
 * CountryDataPickerListener. Loadings shown by children are counted in a LoadingHandler and
 * forwarded to the activity, so onDetach can close any still open. The adapter is built in
 * onCreate, so onCreate must run before onCreateView attaches it to the pager.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.CountryDataPickerAdapter;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryConfigChangedEvent;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.LoadingHandler;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class CountryDataPickerFragment extends FPDialogFragment implements DialogInterface.OnKeyListener, Listeners.FPLoadingListener, AreasPickerFragment.AreaPickerListener, CityPickerFragment.CityPickerListener, CountryPickerFragment.CountryPickerListener, LanguagePickerFragment.LanguagePickerListener, PolygonPickerFragment.PolygonAreaPickerListener {
	/**
	 * Picker type ids, not page positions; the code converts them with
	 * pickerAdapter.getItemPosition and treats the result as a pager index.
	 */
	public static final int COUNTRY_PICKER = 0;
	public static final int LANGUAGE_PICKER = 1;
	public static final int CITY_PICKER = 2;
	public static final int DISTRICT_PICKER = 3; // main area
	public static final int SUB_AREA_PICKER = 4; // sub area
	public static final int ADDRESS_PICKER = 5;
	private AddressUtils addressUtils;
	private CountryDataPickerAdapter pickerAdapter;
	private CountryDataPickerListener callbackListener;
	private Listeners.FPLoadingListener loadingListener;
	/**
	 * initialPicker is a type id to open once and is reset to 0 after use; currentPicker is a page
	 * position.
	 */
	private int initialPicker = 0;
	private int currentPicker = 0;
	private ViewPager viewPager;
	/**
	 * Set by any selection that changes the local data, passed to the listener and kept across
	 * saved state.
	 */
	private boolean dataChanged = false;
	/**
	 * True until onResume and again from onSaveInstanceState; while true, pages are not refreshed,
	 * back does not pop, and onDismiss reports nothing.
	 */
	private boolean paused = true;
	private LoadingHandler loadingHandler = new LoadingHandler();

	public static CountryDataPickerFragment getInstance(CountryLocalData localData, int initialPicker) {
		return getInstance(localData, initialPicker, null);
	}

	/**
	 * initHandler runs on the new instance before arguments are set, so onCreate finds
	 * addressUtils already built and keeps it; a recreated instance skips this and onCreate
	 * rebuilds the handler itself.
	 */
	public static CountryDataPickerFragment getInstance(CountryLocalData localData, int initialPicker, int[] allowedPickers) {
		CountryDataPickerFragment fragment = new CountryDataPickerFragment();
		fragment.initHandler(localData);
		Bundle args = new Bundle();
		args.putInt("initial_picker", initialPicker);

		if (allowedPickers != null) {
			args.putIntArray("allowed_pickers", allowedPickers);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);

		// Null when the two-argument getInstance was used.
		int[] allowedPickers = getArguments() != null ? getArguments().getIntArray("allowed_pickers") : null;

		if (savedInstanceState != null) {
			// The value saved under "initial_picker" is the pager position written by
			// onSaveInstanceState, so it restores currentPicker; initialPicker stays 0 and
			// applyInitialPicker does nothing after a restore.
			currentPicker = savedInstanceState.getInt("initial_picker", currentPicker);
			dataChanged = savedInstanceState.getBoolean("data_changed");
		}
		else if (getArguments() != null) {
			initialPicker = getArguments().getInt("initial_picker", initialPicker);
		}

		if (addressUtils == null) {
			CountryLocalData localData = null;

			// With addressUtils still null here, getLocalData falls back to
			// ConfigurationStore.getConfiguration().
			if (savedInstanceState == null) {
				// start from the current configuration
				localData = getLocalData();
			}
			else {
				// restore from the instance state
				localData = (CountryLocalData) savedInstanceState.getParcelable("country_data");
			}

			addressUtils = new AddressUtils(localData, this, false);
		}

		// The adapter shares addressUtils with this fragment, so both see the same selections.
		pickerAdapter = new CountryDataPickerAdapter(getChildFragmentManager(), addressUtils, allowedPickers, initialPicker);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the activity does not implement
		// FPLoadingListener.
		loadingListener = (Listeners.FPLoadingListener) activity;

		// A listener given through setAddressSelectedListener is kept; otherwise the parent
		// fragment wins over the activity, and the field may stay null.
		if (callbackListener == null) {
			if (getParentFragment() instanceof CountryDataPickerListener) {
				callbackListener = (CountryDataPickerListener) getParentFragment();
			}
			else if (activity instanceof CountryDataPickerListener) {
				callbackListener = (CountryDataPickerListener) activity;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;

		// With no handler the dialog closes; otherwise the pages are refreshed and the pager
		// returns to the remembered page.
		if (addressUtils == null) {
			dismissAllowingStateLoss();
		}
		else if (pickerAdapter != null) {
			pickerAdapter.notifyDataSetChanged();

			if (viewPager != null) {
				viewPager.setCurrentItem(currentPicker, true);
			}
		}
	}

	private void refreshPages() {
		// Refreshes only between onResume and onSaveInstanceState.
		if (!paused && pickerAdapter != null) {
			pickerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		// let the dialog window resize when the soft input is shown
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pending requests are cancelled and the callback is dropped, so a later onDismiss reports
		// nothing.
		addressUtils.cancelAllLocalRequests();
		callbackListener = null;

		// force close all loadings that are shown in this fragment
		if (loadingHandler.getCurrentLoadingCount() > 0) {
			// Each pass takes the forced flag from whether forced loadings remain, hides the
			// current message in the activity, then in loadingHandler; the loop ends only once
			// loadingHandler.hideLoading brings the count to zero.
			while (loadingHandler.getCurrentLoadingCount() > 0) {
				boolean force = loadingHandler.getForcedLoadingCount() > 0;
				int tempMsg = loadingHandler.getCurrentLoadingMessage();
				loadingListener.hideLoading(force, loadingHandler.getCurrentLoadingMessage());
				loadingHandler.hideLoading(force, tempMsg);
			}
		}

		loadingListener = null;

		// clear the child fragment manager via reflection
		try {
			// Sets the support Fragment's private mChildFragmentManager field to null by
			// reflection; if the field is absent or inaccessible, the exception is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		}
		catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getDialog() != null) {
			// Routes the dialog's key events to onKey.
			getDialog().setOnKeyListener(this);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// On back key-up, a current page with child back stack entries has one entry
				// popped (only while not paused) and the event is consumed even when paused; every
				// other case returns false and leaves the key to the dialog.
				Fragment fragment = getPickerFragment(viewPager.getCurrentItem());

				// if the current picker has nested fragments, pop those instead of closing the dialog
				if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
					if (!paused)
						fragment.getChildFragmentManager().popBackStackImmediate();
					return true;
				}
			}
		}

		// back does the default pop off
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.country_data_picker_layout, container, false);
		viewPager = (ViewPager) root.findViewById(R.id.pager);
		viewPager.setPageMargin((int) getResources().getDimension(R.dimen.padding_medium));
		// A limit of 5 on each side keeps all six picker pages alive once created.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setAdapter(pickerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the pager has its adapter; registration is paired with the unregister in
		// onDestroyView, and the isRegistered check avoids registering twice.
		applyInitialPicker();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		// release the adapter from the pager
		viewPager.setAdapter(null);
	}

	/**
	 * Only moves forward: with currentPicker 3 and the pager on page 1, it goes to page 3 if the
	 * adapter has at least 4 pages and stays otherwise.
	 */
	private void restoreCurrentPage() {
		if (isInteractive() && viewPager != null && currentPicker >= 0) {
			if (viewPager.getCurrentItem() < currentPicker) {
				if (pickerAdapter.getCount() > currentPicker) {
					viewPager.setCurrentItem(currentPicker, true);
				}
			}
		}

	}

	@SuppressWarnings("unused")
	public void onEvent(CountryConfigChangedEvent event) {
		// Events whose currentInstanceCount differs from this handler's are ignored.
		if (addressUtils.getCurrentInstanceCount() == event.currentInstanceCount) {
			if (pickerAdapter != null) {
				// update the available pickers, update the pager, then apply the current page
				refreshPages();
				applyInitialPicker();
				restoreCurrentPage();
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(AreaChangedEvent event) {
		if (addressUtils.getCurrentInstanceCount() == event.currentInstanceCount) {
			// A district change only refreshes; a sub area or polygon area change may finish the
			// dialog.
			if (event.type == AreaChangedEvent.TYPE_DISTRICT) {
				refreshOnAreaChanged(event.newArea);
			}
			else if (event.type == AreaChangedEvent.TYPE_SUB_AREA) {
				dismissIfAddressSelected(event.newArea, event.isNewArea);
			}
			else if (event.type == AreaChangedEvent.TYPE_POLYGON_AREA) {
				dismissIfAreaChosen(event.newArea, event.isNewArea);
			}
		}
	}

	private void applyInitialPicker() {
		// A type id of 0 (COUNTRY_PICKER) counts as nothing pending, and a position of 0 or less
		// leaves the request pending for the next CountryConfigChangedEvent; e.g. if
		// getItemPosition(CITY_PICKER) returns 2, the pager jumps to page 2 and currentPicker
		// becomes 2.
		if (initialPicker > 0) {
			int order = pickerAdapter.getItemPosition(initialPicker);

			if (order > 0) {
				viewPager.setCurrentItem(order);
				currentPicker = order;
				initialPicker = 0; // set initialized, does not work twice
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Marked paused first, so no refresh, back pop or dismiss callback runs after state is
		// saved.
		paused = true;

		if (viewPager != null) {
			outState.putInt("initial_picker", viewPager.getCurrentItem());
		}

		outState.putBoolean("data_changed", dataChanged);
		outState.putParcelable("country_data", addressUtils.getLocalData());
		super.onSaveInstanceState(outState);
	}

	private void refreshOnAreaChanged(Area newArea) {
		refreshPages();
	}

	private boolean isInteractive() {
		// True only while resumed, added, attached, not being removed, with an activity, and not
		// paused.
		return isResumed() && isAdded() && !isDetached() && !isRemoving() && getActivity() != null && !paused;
	}

	private void dismissIfAddressSelected(Area newArea, boolean isNewArea) {
		// hasAddress is false when the local data or its API configuration is missing; the dialog
		// finishes after a sub area only for a newly chosen area when no address step exists and
		// the listener returns true, and the listener is cleared first so onDismiss does not
		// report a second time.
		boolean hasAddress = addressUtils.getLocalData() != null && addressUtils.getLocalData().getApiConfiguration() != null ? addressUtils.getLocalData().getApiConfiguration().isHasAddress() : false;
		if (newArea != null) {
			if (isNewArea) {
				if (!hasAddress) {
					if (callbackListener != null) {
						if (callbackListener.onItemSelected(addressUtils.getLocalData(), dataChanged)) {
							callbackListener = null;
							dismissAllowingStateLoss();
						}
					}
				}
			}
		}
	}

	/**
	 * Same as dismissIfAddressSelected but without the address-step check.
	 */
	private void dismissIfAreaChosen(Area newArea, boolean isNewArea) {
		if (newArea != null) {
			if (isNewArea) {
				if (callbackListener != null) {
					if (callbackListener.onItemSelected(addressUtils.getLocalData(), dataChanged)) {
						callbackListener = null;
						dismissAllowingStateLoss();
					}
				}
			}
		}
	}

	private Fragment getPickerFragment(int position) {
		// Null for a negative position or before the adapter and pager exist.
		return (position >= 0 && pickerAdapter != null && viewPager != null) ? pickerAdapter.instantiateManually(viewPager, position) : null;
	}

	@Override
	public void showLoading(boolean forced, int messageId) {
		// Counted locally first so onDetach can still close it, then forwarded while an activity
		// listener is attached.
		loadingHandler.showLoading(forced, messageId);

		if (loadingListener != null) {
			loadingListener.showLoading(forced, messageId);
		}
	}

	@Override
	public void hideLoading(boolean forced, int messageId) {
		loadingHandler.hideLoading(forced, messageId);

		if (loadingListener != null) {
			loadingListener.hideLoading(forced, messageId);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Undoes the adjust-resize mode that onStart set on API 11 and later by putting the
		// activity window back to adjust-pan.
		if (getActivity() != null && getActivity().getWindow() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}

		Utils.hideKeyboard(getActivity(), viewPager);

		// notify for the last selection (back or touch outside)
		if (!paused) {
			if (callbackListener != null) {
				callbackListener.onItemSelected(addressUtils.getLocalData(), dataChanged);
			}
		}
	}

	/**
	 * Null data is ignored, and the same object (a reference comparison) keeps the current
	 * handler; otherwise the old handler's requests are cancelled and the new one is handed to an
	 * existing adapter.
	 */
	public void initHandler(CountryLocalData localData) {
		if (localData != null) {
			if (addressUtils == null || addressUtils.getLocalData() != localData) {
				if (addressUtils != null) {
					addressUtils.cancelAllLocalRequests();

				}
				addressUtils = new AddressUtils(localData, this, false);

				if (pickerAdapter != null) {
					pickerAdapter.setAddressHandler(addressUtils);
					refreshPages();
				}
			}
		}
	}

	public CountryLocalData getLocalData() {
		// Falls back to the global configuration until a handler exists.
		return addressUtils != null ? addressUtils.getLocalData() : ConfigurationStore.getConfiguration();
	}

	@Override
	public void onItemSelected(City item) {
		if (item != null) {
			City currentCity = getLocalData().getCity();
			// Only a different city id marks the data changed; the pager always advances, and
			// pageChangeListener then updates currentPicker.
			if (currentCity == null || currentCity.getId() != item.getId()) {
				dataChanged = true;
				addressUtils.setSelectedCity(item, true);
				refreshPages();
			}

			int pageIndex = pickerAdapter.getItemPosition(CITY_PICKER);
			// advance to the page after the city picker
			viewPager.setCurrentItem(pageIndex + 1, true);

			// track the selection
			TrackingMaster.pickersCityListSelection(item);
		}
	}

	@Override
	public void onItemSelected(Country item) {
		// needs to reload if the country is another one or its config is missing
		CountryLocalData currentData = getLocalData();
		// Stays true only when data exists, its country code equals the chosen one, and its API
		// configuration is loaded.
		boolean configLoaded = currentData != null;
		if (currentData != null) {
			if (currentData.getCountry() != null && currentData.getCountry().getCode().equals(item.getCode())) {
				if (currentData.getApiConfiguration() == null) {
					configLoaded = false;
				}
			}
			else {
				configLoaded = false;
			}
		}

		int pageIndex = pickerAdapter.getItemPosition(COUNTRY_PICKER);
		// Set before loading, so when the new configuration arrives, restoreCurrentPage can move
		// forward to this page.
		currentPicker = pageIndex + 1; // remember next page

		if (!configLoaded) {
			dataChanged = true;

			// update the country data for the selected country
			addressUtils.updateCountryData(item);
		}
		else {
			viewPager.setCurrentItem(currentPicker, true);
		}
	}

	@Override
	public void onItemSelected(Area item) {
		dataChanged = true;

		// either apply the polygon area or go directly to the subareas
		if (addressUtils == null || addressUtils.getLocalData() == null || addressUtils.getLocalData().getApiConfiguration() == null || addressUtils.getLocalData().getApiConfiguration().isLocationPolygons()) {
			boolean success = addressUtils != null ? addressUtils.setPolygonArea(item) : false;

			if (success) {

				if (addressUtils.getLocalData() != null && addressUtils.getLocalData().getCity() != null) {
					// The area goes into tracking as its string form.
					TrackingMaster.pickersAddressSelection(addressUtils.getLocalData().getCity(), item + "");
				}

			}
			else {
				// the area could not be applied, inform the user that the location is invalid
				Utils.showToast(getActivity(), com.global.foodpanda.android.R.string.NEXTGEN_INVALID_ADDRESS_PLEASE_TRY_A_DIFFERENT_LOCATION);
			}
		}
		else {
			onItemSelected(item, SUB_AREA_PICKER);
		}
	}

	@Override
	public void onItemSelected(Language item) {
		CountryLocalData localData = addressUtils.getLocalData();

		if (localData != null) {
			Language currentLanguage = localData.getLanguage();

			// Languages are compared with equals; the page still advances when the language is
			// unchanged.
			if (currentLanguage == null || !currentLanguage.equals(item)) {
				dataChanged = true;
				addressUtils.updateCountryLanguage(item);
			}

			int pageIndex = pickerAdapter.getItemPosition(LANGUAGE_PICKER);
			currentPicker = pageIndex + 1; // remember next page
			refreshPages(); // refresh everything
			viewPager.setCurrentItem(currentPicker, true);
		}
	}

	@Override
	public void onItemSelected(Area item, int itemType) {
		if (itemType == DISTRICT_PICKER) {
			Area currentDistrict = addressUtils.getLocalData().getMainArea();
			// Only a different district id marks the data changed; the pager still moves past the
			// district picker.
			if (currentDistrict == null || currentDistrict.getId() != item.getId()) {
				dataChanged = true;
				addressUtils.setSelectedMainArea(item, true);
			}

			int pageIndex = pickerAdapter.getItemPosition(DISTRICT_PICKER);
			currentPicker = pageIndex + 1; // remember next page
			viewPager.setCurrentItem(currentPicker, true);
		}
		else {
			// Any other type counts as a sub area and always marks the data changed.
			dataChanged = true;
			addressUtils.setSelectedSubArea(item, true);
			refreshPages();
			int pageIndex = pickerAdapter.getItemPosition(SUB_AREA_PICKER);
			currentPicker = pageIndex + 1; // remember next page
			viewPager.setCurrentItem(currentPicker, true);
		}

		if (addressUtils.getLocalData() != null && addressUtils.getLocalData().getCity() != null) {
			TrackingMaster.pickersAreaListSelection(addressUtils.getLocalData().getCity(), item);
		}
	}

	/**
	 * When set before onAttach, this listener takes precedence over the parent fragment and
	 * activity.
	 */
	public void setAddressSelectedListener(CountryDataPickerListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Polygon pages open the keyboard; every other page hides it.
			currentPicker = position;

			Fragment pickerFragment = getPickerFragment(position);

			// if this is polygon picker, open the keyboard, in general hide it
			if (pickerFragment instanceof PolygonPickerFragment) {
				((PolygonPickerFragment) pickerFragment).showKeyboard();
			}
			else {
				Utils.hideKeyboard(getActivity(), viewPager);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onItemDataUpdated(City item) {
		if (addressUtils != null) {
			addressUtils.setSelectedCity(item, false);
		}
	}

	@Override
	public void onItemDataUpdated(Area item, int type) {
		if (addressUtils != null) {
			// Types other than district and sub area are ignored.
			if (type == DISTRICT_PICKER) {
				addressUtils.setSelectedMainArea(item, false);
			}
			else if (type == SUB_AREA_PICKER) {
				addressUtils.setSelectedSubArea(item, false);
			}
		}
	}

	/**
	 * Returning true lets the dismiss paths clear the listener and close the dialog; onDismiss
	 * ignores the result.
	 */
	public static interface CountryDataPickerListener {
		public boolean onItemSelected(CountryLocalData localData, boolean dataChanged);
	}

}
