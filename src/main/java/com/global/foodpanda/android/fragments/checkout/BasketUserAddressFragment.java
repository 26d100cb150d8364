/*
 * Keeps the checkout's selected delivery address in step across this fragment, the shared
 * ShoppingCart singleton and subclasses, which render it through the abstract updateAddress hook.
 * The address comes from saved state first, and otherwise from the cart once the activity exists.
 * On each start, if nothing is selected, the current vendor's customer addresses are fetched and
 * the first deliverable one is selected. Creating an address triggers a forced reload that goes
 * through the same selection path. While the view exists, NewAddressSelectedEvent posts on the
 * default EventBus replace the selection.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.callbacks.basket.NewAddressSelectedEvent;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.CreateUserAddress;
import com.global.foodpanda.android.net.requests.GetCustomerAddressesRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Fragment with address handling capabilities
 */
public abstract class BasketUserAddressFragment extends BasketUserLoggedBaseFragment {

    /**
     * Selects the first deliverable address from the loaded customer addresses.
     */
    class CustomerAddressesListener implements VolleyListener<ArrayList<Address>> {

        /**
         * Passed unchanged to updateAddress; loads started by reloadAddresses or after address
         * creation use true, the passive load from getCurrentVendorId uses false.
         */
        private boolean forceLoading = false;

        public CustomerAddressesListener(boolean forceLoading) {

            this.forceLoading = forceLoading;

        }

        @Override
        public void onResponse(ArrayList<Address> response) {
            handleAddresses(response);
        }

        public void handleAddresses(ArrayList<Address> addresses) {

            selectDeliverableAddress(addresses, forceLoading);

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Logs out if the failure comes while no user is logged in, then still clears the
            // selection below when the fragment is attached.
            if (!ConfigurationStore.isUserLoggedIn()) {
                logout();
            }
            if (!isAdded() || isDetached()) {
                return;
            }
            // A null list yields a null selection, which clears the cart's address and tells
            // updateAddress that nothing deliverable was found.
            selectDeliverableAddress(null, forceLoading);
        }
    }

    /**
     * Reloads the customer addresses once a new address was created.
     * On error reports it on screen and refreshes the addresses.
     */
    private VolleyListener<Address> addressListener = new VolleyListener<Address>() {
        @Override
        public void onResponse(Address response) {
            loadCustomerAddresses(response);

        }

        public void loadCustomerAddresses(Address address) {
            // The response can arrive after the fragment was removed, in which case it is dropped.
            if (!isAdded() || isDetached()) {
                return;
            }
            ShoppingCart shoppingCart = ShoppingCart.getInstance();

            // Without a cart or a current vendor there is no vendor id to load addresses for, so
            // the hosting activity is closed.
            if ((shoppingCart == null) || (shoppingCart.getCurrentVendor() == null)) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

            // The returned address is not selected directly; the full list is reloaded with
            // forceLoading true, so selection still picks the first deliverable entry.
            new GetCustomerAddressesRequest(shoppingCart.getCurrentVendor().id, BasketUserAddressFragment.this,
                    new CustomerAddressesListener(true)).withLoadingForced().start();

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mBasketListener != null) {
                mBasketListener.checkoutErrorOnScreen(2);
            }
            // After a failed creation, either the address list is loaded again or the existing
            // selection is re-applied.
            getCurrentVendorId();
            changesOnLoginLogout();

        }
    };

    protected abstract void updateAddress(Address newAddress, boolean forceLoading);

    /**
     * Mirrored into ShoppingCart by setSelectedAddress and saved under "selected_address" across
     * recreation.
     */
    private Address selectedAddress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedAddress = savedInstanceState.getParcelable("selected_address");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ShoppingCart.getInstance() == null) {
            getActivity().finish();
            return;
        }
        // A restored selection takes priority over the address stored in the cart.
        if (selectedAddress == null) {
            selectedAddress = ShoppingCart.getInstance().getUserAddress();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses receive the initial address, possibly null, only once their views exist.
        updateAddress(selectedAddress, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getCurrentVendorId();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Loads addresses when none is selected, otherwise re-applies the selection; returns without
     * doing anything if there is no cart or vendor.
     */
    private void getCurrentVendorId() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if ((shoppingCart == null) || (shoppingCart.getCurrentVendor() == null)) {
            return;
        }
        if (selectedAddress == null) {
            startLocalRequest(
                    new GetCustomerAddressesRequest(shoppingCart.getCurrentVendor().id, this, new CustomerAddressesListener(false)));
        } else {
            updateAddress(selectedAddress, false);
        }

    }


    public Address getSelectedAddress() {
        return selectedAddress;
    }

    /**
     * The order is: set the field, store it in the cart, call the subclass hook, then update the
     * area, and the area update is skipped for null.
     */
    private void setSelectedAddress(Address address, boolean forceLoading) {
        selectedAddress = address;
        if (ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().setUserAddress(selectedAddress);
        }
        updateAddress(selectedAddress, forceLoading);
        if (address != null) {
            onAreaUpdated(address.convertAddress());
        }
    }

    /**
     * Example: for [A without delivery, B delivering, C delivering] B is chosen; an empty list or
     * one with no deliverable entry yields null, and that null is still applied.
     */
    private void selectDeliverableAddress(ArrayList<Address> addresses, boolean forceLoading) {
        if ((getActivity() == null) || isDetached()) {
            return;
        }
        Address result = null;
        if ((addresses != null) && (addresses.size() > 0)) {
            for (Address address : addresses) {
                if (address.isDeliveryAvailable()) {
                    result = address;
                    break;

                }
            }
        }
        setSelectedAddress(result, forceLoading);
    }

    /**
     * The available address list is passed as null.
     */
    protected void selectAnotherAddress() {
        mBasketListener.onAddressClicked(selectedAddress, null);
    }

    /**
     * Creates an address on the server from the address form fields.
     */
    protected void createUserAddress() {
        // The area parameters and the extra address fields are merged into one JSON body; both
        // inherited views must be non-null here.
        TreeMap<String, String> mParams = mAddressView.getParams();
        CreateUserAddress request = new CreateUserAddress(new JSONObject(mAddressFieldsView.getParams(mParams)), this,
                addressListener);
        startLocalRequest(request.withLoadingForced());
    }

    protected void reloadAddresses() {
        // Unlike loadCustomerAddresses, this assumes the cart and its current vendor exist.
        new GetCustomerAddressesRequest(ShoppingCart.getInstance().getCurrentVendor().id, this,
                new CustomerAddressesListener(true)).withLoadingForced().start();
    }

    public void onEvent(NewAddressSelectedEvent event) {
        // The event's address replaces the selection without a reload; it is not filtered for
        // deliverability.
        setSelectedAddress(event.newAddress, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putParcelable("selected_address", selectedAddress);
        super.onSaveInstanceState(outState);
    }

}
