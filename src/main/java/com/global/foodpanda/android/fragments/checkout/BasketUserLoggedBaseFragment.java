/*
 * Shared base for the checkout basket's user section. It keeps the delivery area data in an
 * AddressUtils built in onCreate, and the address view reaches it through getAddressHandler. When
 * the area picker reports a final selection, onItemSelected asks the server whether the cart's
 * current vendor delivers there. A positive answer dismisses the picker and goes to
 * applyLocalData, which on a real area change sets the cart's area, fetches the vendor again and
 * asks the parent listener to recompute the cost. Form fields are copied into the cart in onStop
 * and restored in onViewCreated, and changesOnLoginLogout swaps in the subclass that matches the
 * login state.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetVendorRequest;
import com.global.foodpanda.android.net.requests.ValidateAreaForVendorRequest;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class BasketUserLoggedBaseFragment extends FoodpandaFragment implements AddressView.AreaFragmentListener,
        CountryDataPickerFragment.CountryDataPickerListener {

    /**
     * Taken from the parent fragment in onAttach and cleared in onDetach, so every use checks it
     * for null; the cast requires any parent fragment to implement
     * BasketUserLoggedBaseFragmentListener.
     */
    protected BasketUserLoggedBaseFragmentListener mBasketListener;

    // Address
    private AddressUtils addressUtils;
    protected AddressView mAddressView;
    protected UserFormView mAddressFieldsView;

    // Login state at creation time
    private boolean userLoggedIn;

    /**
     * Receives the vendor fetched by requestVendor; errors are ignored, so the cart keeps its
     * previous vendor.
     */
    private VolleyListener<Vendor> vendorListener = new VolleyListener<Vendor>() {

        @Override
        public void onResponse(final Vendor response) {
            updateCurrentVendor(response);
        }

        // Copies the web params of the vendor already in the cart onto the fetched vendor before
        // making it current, so those params survive the swap; nothing changes if the cart or the
        // response is null.
        public void updateCurrentVendor(final Vendor vendor) {
            if (ShoppingCart.getInstance() != null && vendor != null) {
                if (ShoppingCart.getInstance().getCurrentVendor() != null) {
                    vendor.setWebParams(ShoppingCart.getInstance().getCurrentVendor().getWebParams());
                }
                ShoppingCart.getInstance().setCurrentVendor(vendor);
            }
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            // Do nothing
        }
    };

    /**
     * Answer to the ValidateAreaForVendorRequest started in validateArea; an error leaves the
     * picker open and the area unchanged.
     */
    private VolleyListener<Boolean> deliveryCheckListener = new VolleyListener<Boolean>() {

        @Override
        public void onResponse(final Boolean response) {
            onDeliveryChecked(response);
        }

        // Only an explicit true applies the picker's data; null or false shows a toast and logs a
        // tracking event. On success the picker's listener is cleared before it is dismissed, and
        // dismissAllowingStateLoss does not throw if the answer arrives after the state was saved.
        public void onDeliveryChecked(final Boolean responseDeliversHere) {
            if (responseDeliversHere != null && responseDeliversHere.booleanValue()) {
                if (getChildFragmentManager() != null) {
                    final CountryDataPickerFragment frag = (CountryDataPickerFragment) getChildFragmentManager()
                            .findFragmentByTag("countryPicker");
                    if (frag != null) {
                        applyLocalData(frag.getLocalData());
                        frag.setAddressSelectedListener(null);
                        frag.dismissAllowingStateLoss();
                    }
                }
            } else {
                // Doesn't deliver
                Utils.showToast(getActivity(), R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION);
                GTMUtils.xORestaurantDoesntDeliver(TranslationUtils.getInstance().loadString(getActivity(), null, null,
                        R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION));
            }
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            // Do nothing
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBasketListener = (BasketUserLoggedBaseFragmentListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear Listener
        mBasketListener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get Local Data
        CountryLocalData localData = ConfigurationStore.getConfiguration();
        userLoggedIn = ConfigurationStore.isUserLoggedIn();

        // With a vendor in the cart the stored configuration is used; otherwise a recreated
        // fragment takes the area data written in onSaveInstanceState under local_data.
        if (getCurrentVendorId() > 0) {
            // Do nothing
        } else {
            if (savedInstanceState == null) {
                if (localData != null) {
                    localData.clone();
                }
            } else {
                // Get Area
                localData = savedInstanceState.getParcelable("local_data");
            }
        }

        // AddressUtils
        addressUtils = new AddressUtils(localData, this, false);
    }

    /**
     * Returns -1 when there is no cart or no vendor; callers treat any id above zero as a vendor
     * being present.
     */
    private int getCurrentVendorId() {
        final ShoppingCart cart = ShoppingCart.getInstance();
        return cart != null && cart.getCurrentVendor() != null ? cart.getCurrentVendor().id : -1;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Address
        mAddressView = (AddressView) view.findViewById(getAddressViewId());
        // Passes this fragment, which implements AreaFragmentListener, so the address view can
        // call showPicker and getAddressHandler.
        mAddressView.initView(this, null);

        // Address Fields
        mAddressFieldsView = (UserFormView) view.findViewById(getAddressFieldsId());

        // User Fields
        if (savedInstanceState == null && ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getUserData() != null) {
            // Runs only on a fresh view, so fields restored on recreation are not overwritten by
            // the copy saved in the cart by onStop.
            BaseAccountView.setValues((ViewGroup) view, ShoppingCart.getInstance().getUserData());
        }
    }

    /**
     * Installs picker data into addressUtils and does nothing for null. A different object cancels
     * pending address requests, and it calls onAreaUpdated only when there was earlier data whose
     * selected area differs; the same instance is just set again. Example: old area A, new data
     * with area B gives dataUpdated true and pushes B to the cart; with no earlier data the result
     * is false and the cart is left alone.
     */
    private void applyLocalData(final CountryLocalData localData) {
        // Check data
        if (localData != null) {
            boolean dataUpdated = false;
            if (addressUtils.getLocalData() != localData) {
                // Compare
                if (addressUtils.getLocalData() != null) {
                    final Area oldArea = addressUtils.getLocalData().getSelectedArea();
                    dataUpdated = !Utils.areObjectsEqual(localData.getSelectedArea(), oldArea);
                }
                // Apply
                addressUtils.cancelAllLocalRequests();
                addressUtils.setLocalData(localData);
                if (dataUpdated) {
                    onAreaUpdated(addressUtils.getLocalData().getSelectedArea());
                }
            } else {
                // Just apply given data
                addressUtils.setLocalData(localData);
            }
            if (mAddressView != null) {
                mAddressView.updateLocalDataDisplayed();
            }
        }
    }

    protected int getAddressViewId() {
        return R.id.areaFrame;
    }

    protected int getAddressFieldsId() {
        return R.id.additionalAddressForm;
    }

    /**
     * Returns true when no server check is needed: there is no vendor (id -1) or the area equals
     * the current one. Otherwise it returns false and, for a non-null area, starts the check. A
     * positive answer then applies the data through deliveryCheckListener, so an area change tied
     * to a vendor never takes effect inside this call.
     */
    private boolean validateArea(final Area selectedArea) {
        final Area areaOld = addressUtils.getLocalData().getSelectedArea();
        final int vendorId = getCurrentVendorId();
        boolean validated = true;
        if (vendorId > 0 && (areaOld == null || !areaOld.equals(selectedArea))) {
            validated = false;
            if (selectedArea != null) {
                // Validate
                new ValidateAreaForVendorRequest(vendorId, selectedArea, this, deliveryCheckListener).withLoadingForced().start();
            }
        }
        return validated;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the form fields only if the login state matches the one read in onCreate, so a
        // fragment left over from before a login or logout does not store its fields. With no
        // view, the cart's user data is set to null.
        if (ShoppingCart.getInstance() != null && ConfigurationStore.isUserLoggedIn() == userLoggedIn) {
            HashMap<String, String> userData = null;
            if (getView() != null) {
                userData = new HashMap<String, String>();
                BaseAccountView.saveAllFields((ViewGroup) getView(), userData);
            }
            ShoppingCart.getInstance().setUserData(userData);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the cart has no current vendor.
        outState.putParcelable("local_data", addressUtils.getLocalData());
    }

    @Override
    public void showPicker(int fieldId) {
        // The countryPicker tag keeps a second picker from being opened; the picker gets a clone
        // of the current data and reports back through onItemSelected.
        final CountryDataPickerFragment frag = (CountryDataPickerFragment) getChildFragmentManager().findFragmentByTag("countryPicker");
        if (frag == null) {
            final int[] restrictions = { 2, 3, 4, 5 };
            final CountryDataPickerFragment countryDataPickerFragment = CountryDataPickerFragment.getInstance(addressUtils.getLocalData()
                    .clone(), fieldId, restrictions);
            showDialogFragment(countryDataPickerFragment, "countryPicker", getChildFragmentManager());
        }
    }

    @Override
    public boolean onItemSelected(final CountryLocalData localData, final boolean isTerminal) {
        // Null data and non-final selections return true with no change. A final selection is
        // applied at once only when validateArea allows it, and false is returned while a server
        // check is pending or the area is null.
        boolean valid = true;
        if (localData != null && isTerminal) {
            // Validate Area is deliverable
            valid = validateArea(localData.getSelectedArea());
            if (valid) {
                applyLocalData(localData);
            }
        }

        return valid;
    }

    @Override
    public void showRestaurants() {
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    // Changes on Shopping Cart
    protected void onAreaUpdated(Area area) {
        // Only a real change of the cart's area fetches the vendor again and asks the parent to
        // recompute the cart cost; setting an equal area stops after storing it.
        if (ShoppingCart.getInstance() != null) {
            final Area areaOld = ShoppingCart.getInstance().getArea();
            ShoppingCart.getInstance().setArea(area);
            if (areaOld == null || !areaOld.equals(area)) {
                // Do vendor request
                requestVendor();

                // Notify Listeners
                if (mBasketListener != null) {
                    mBasketListener.updateCartCost();
                }
            }
        }
    }

    private void requestVendor() {
        final ShoppingCart cart = ShoppingCart.getInstance();
        // Cancels any earlier request tagged vendor_request first, so an older response for
        // another area cannot replace the vendor after a newer one; the result goes to
        // vendorListener.
        if (cart != null && cart.getCurrentVendor() != null) {
            // Cancel Current Requests
            Utils.cancelAllRequests("vendor_request");

            // Runs only with a current vendor in the cart.
            final JsonRequest<Vendor> vendorRequest = new GetVendorRequest(false, cart.getCurrentVendor().id, cart.getArea(), this,
                    vendorListener);
            vendorRequest.setTag("vendor_request");
            vendorRequest.start();
        }
    }

    // User Credentials
    protected void changesOnLoginLogout() {
        // Replaces this fragment with the subclass that matches the current login state; the
        // instanceof checks stop the matching fragment from replacing itself.
        if (ConfigurationStore.isUserLoggedIn()) {
            // User Logged In
            if (!(this instanceof BasketUserLoggedInFragment)) {
                // check added to avoid creating of new fragment
                final BasketUserLoggedInFragment userLoggedIn = new BasketUserLoggedInFragment();
                replaceFragment(userLoggedIn, false);
            }
        } else {
            // User Logged Out
            if (!(this instanceof BasketUserLoggedOutFragment)) {
                // check added to avoid creating of new fragment
                final BasketUserLoggedOutFragment userLoggedOut = new BasketUserLoggedOutFragment();
                replaceFragment(userLoggedOut, false);
            }
        }

    }

    // To Implement

    public interface BasketUserLoggedBaseFragmentListener extends NewBasketGenericFragment.NewBasketGenericFragmentListener {

        /**
         * Triggered when an Adrress is clicked
         *
         * @param selectedAdrress
         *            the address selected
         */
        public void onAddressClicked(Address selectedAdrress, ArrayList<Address> existingAddresses);

    }

    /**
     * True means checkout may proceed now; the subclasses return false while they start async work
     * and report the outcome through mBasketListener.
     */
    abstract boolean validateCheckout();

    /**
     * Adds the subclass's customer fields to the order JSON and returns it.
     */
    abstract JSONObject addLocalParams(final JSONObject json);

    abstract String getCurrentEmailAddress();

    @Override
    public AddressUtils getAddressHandler() {
        return addressUtils;
    }

}
