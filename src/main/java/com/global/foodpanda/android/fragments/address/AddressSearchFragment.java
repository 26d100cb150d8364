/*
 * Home screen fragment where the user picks a delivery location, either through country data
 * pickers or through the device location, and then asks to see restaurants. AddressUtils holds the
 * selected local data and AddressView shows and validates it. The picker dialog reports selections
 * back through onItemSelected, and location fixes arrive through onNewLocation and are handed to
 * AddressUtils as coordinates. A successful search calls the home listener's showRestaurantsList
 * at most once per start. The fragment registers on the EventBus in onCreate so it can refresh
 * local data on country changes, and unregisters in onDestroy.
 */
package com.global.foodpanda.android.fragments.address;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.AdjustTrackingManager;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.AuthenticationEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryChangedEvent;
import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantRatingPopup;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.LocationHandler;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

public class AddressSearchFragment extends HomePageFragment implements AddressView.AreaFragmentListener, CountryDataPickerFragment.CountryDataPickerListener, LocationHandler.LocationHandlerInterface {

    private AddressView addressView;

    private AddressUtils addressUtils;
    private LocationHandler locationHandler;

    /**
     * Set once showRestaurantsList has been called, so repeated button taps or picker selections
     * do not open the list twice; onStart clears it.
     */
    private boolean restaurantsRequested;

    /**
     * Buttons listener
     */
    protected View.OnClickListener mAddressButtonsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.locationButton:
                    requestLocation();
                    break;
                case R.id.showRestaurantsButton:
                    searchRestaurants(true);
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // address utils
        addressUtils = new AddressUtils(ConfigurationStore.getConfiguration(), this, true);
        // Created once per instance. The first getLocation call passes no callback, so its result
        // is not delivered to onNewLocation here.
        if (locationHandler == null) {
            // get location handler
            locationHandler = new LocationHandler(getActivity());

            // request for quick location
            locationHandler.getLocation(null);
        }

        AdjustTrackingManager.trackHomeScreen();
        // register for events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // The handler built in onCreate is connected on every start and stopped in onStop, pairing
        // the two calls.
        locationHandler.connect();
        restaurantsRequested = false;
    }

    @Override
    public void onStop() {
        // Hides the location loading state shown by requestLocation before the search is stopped.
        if (locationHandler.isSearchingForLocation()) {
            hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
        }
        // stop location searching
        locationHandler.stop(false);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.address_layout_fragment, container, false);

        // Area View
        addressView = (AddressView) view.findViewById(R.id.areaFrame);
        addressView.initView(this, null);

        // Buttons
        view.findViewById(R.id.locationButton).setOnClickListener(mAddressButtonsListener);
        view.findViewById(R.id.showRestaurantsButton).setOnClickListener(mAddressButtonsListener);

        Utils.checkClosed(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateAllDisplay(savedInstanceState);
        RestaurantRatingPopup.showDisplayPopupIfNeeded("search", this);
    }

    public void onEvent(CountryChangedEvent event) {
        addressUtils.setLocalData(ConfigurationStore.getConfiguration());
    }

    /**
     * Request for a location in the AreaView
     */
    private void requestLocation() {
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, an alert is shown instead of searching. With GPS on, a new search starts
        // only if none is running, so the loading state is not shown twice. The click is tracked
        // in both cases.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DeviceUtils.buildAlertMessageNoGps(getActivity());
        } else if (!locationHandler.isSearchingForLocation()) {
            showLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
            locationHandler.getLocation(this);
        }
        GTMUtils.clickOnGPS();
    }

    /** AREA METHODS */

    @Override
    public void showPicker(int type) {
        // Stop location searching if needed
        if (locationHandler.isSearchingForLocation()) {
            locationHandler.stop(false);
            hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
        }

        // Passed unchanged to the picker together with the requested type.
        final int[] supportedTypes = new int[] { 2, 3, 4, 5 };

        //show only if not already shown
        CountryDataPickerFragment countryFragment = (CountryDataPickerFragment) getChildFragmentManager().findFragmentByTag(
                "countryPicker");
        // The tag lookup keeps a second tap from stacking another picker on the child fragment
        // manager.
        if (countryFragment == null) {
            countryFragment = CountryDataPickerFragment.getInstance(addressUtils.getLocalData(), type, supportedTypes);
            showDialogFragment(countryFragment, "countryPicker", getChildFragmentManager());
        }
    }

    /**
     * Returns the screen name.
     */
    @Override
    protected String getScreenName() {
        return "Select Location Screen";
    }

    /**
     * Update the Content of the Area View
     *
     * @param savedInstanceState
     */
    public void updateAllDisplay(Bundle savedInstanceState) {
        // Refreshes the displayed local data only on a fresh creation, not when a saved state
        // exists.
        if (savedInstanceState == null && addressView != null) {
            addressView.updateLocalDataDisplayed();
        }
    }

    protected void searchRestaurants(boolean checkErrors) {
        if (addressView != null) {
            if (addressUtils.getLocalData() != null && addressUtils.getLocalData().getApiConfiguration() != null) {
            	// A positive code is an error string resource id. It is shown as a toast only when
            	// checkErrors is true, so the button click reports the error while searches
            	// started after a picker selection fail silently.
            	final int errorCode = addressView.validateRestaurantSearchFields();
				if (errorCode > 0) {
                    // errors
					if (checkErrors) {
						Utils.showToast(getActivity(), errorCode);
					}
				} else {
					if (mHomeListener != null && !restaurantsRequested) {
                        restaurantsRequested = true;
						mHomeListener.showRestaurantsList();
					}
				}
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
	public String getTitle(Context context) {
		return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_ADDRESS);
	}

    @Override
    public void showRestaurants() {
        // No search starts while the picker dialog is open; onItemSelected starts one after a
        // valid choice.
        if (getChildFragmentManager().findFragmentByTag("countryPicker") == null) {
            searchRestaurants(false);
        }
    }

    @Override
    public AddressUtils getAddressHandler() {
        return addressUtils;
    }

    /** LOCATION METHODS */

    @Override
    public void onError(LocationHandler handler) {
        // The toast and tracking happen only when the fragment is visible and resumed, but the
        // loading state is hidden in every case.
        if (isVisible() && isResumed()) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_ERROR_LOCATING);
            GTMUtils.gpsError();
        }
        hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationHandler = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onNewLocation(LocationHandler locationHandler, double latitude, double longitude) {
        // The fix is passed to AddressUtils as coordinates, and the loading state from
        // requestLocation is cleared.
        addressUtils.setGoogleAddress(latitude, longitude);
        hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    @Override
    public void showErrorDialog(DialogFragment fragment) {
        // The dialog is shown under the tag "Location Updates" only while the fragment is added
        // and not detached.
        if (isAdded() && !isDetached() && getChildFragmentManager() != null) {
            showDialogFragment(fragment, "Location Updates", getChildFragmentManager());
        }

    }

    @Override
    public boolean onItemSelected(CountryLocalData country, boolean valid) {
        if (valid) {
            // Pending local requests are cancelled only when a different, non-null country
            // replaces the current one; the new data is then stored and a silent search attempted.
            // An AuthenticationEvent is posted for every selection, valid or not, and true is
            // always returned.
            if (country != addressUtils.getLocalData()) {
                if (country != null) {
                    addressUtils.cancelAllLocalRequests();
                }
            }
            addressUtils.setLocalData(country);
            searchRestaurants(false);
        }
        EventBus.getDefault().post(new AuthenticationEvent());
        return true;
    }
}
