/*
 * Checkout step for a logged-in customer whose stored data lacks required fields. It shows a user
 * form prefilled from stored customer data, plus either the selected deliverable address or the
 * area and address form for entering one. validateCheckout drives the flow. Invalid inputs report
 * error 2, a missing address is created or reloaded, and with an address the user form is sent
 * through PutCustomerRequest. A successful save stores the returned data and posts
 * AccountDataUpdated, which makes the parent fragment pick its child again.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.basket.AccountDataUpdated;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.AddressFormView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.PutCustomerRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout fragment with incomplete user data.
 */
public class BasketUserIncompleteDataFragment extends BasketUserAddressFragment implements View.OnClickListener {

    /**
     * Returns the fragment with an empty argument bundle.
     */
    public static BasketUserIncompleteDataFragment getInstance() {
        BasketUserIncompleteDataFragment fragment = new BasketUserIncompleteDataFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View addressLayout;
    private FoodPandaTextView deliveryAddressView;
    private UserFormView userFormView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basket_user_incomplete_user, container, false);
        view.findViewById(R.id.buttonDeliveryAddress).setOnClickListener(this);
        userFormView = (UserFormView) view.findViewById(R.id.userDataFields);
        userFormView.setValues(ConfigurationStore.getCustomerData());
        addressLayout = view.findViewById(R.id.addressLayout);
        deliveryAddressView = (FoodPandaTextView) view.findViewById(R.id.deliveryAddress);
        // The base class also registers in onViewCreated; the isRegistered guard keeps a single
        // registration, and both onDestroyView methods use the same guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns null before the view exists. Otherwise it starts from the area parameters, or an
     * empty map, and the extra address fields are added into that same map.
     */
    public TreeMap<String, String> getParams() {
        TreeMap<String, String> mParams = null;
        if (getView() != null) {
            AddressView mAddressView = (AddressView) getView().findViewById(R.id.areaFrame);
            if (mAddressView != null) {
                mParams = mAddressView.getParams();
            }
            if (mParams == null) {
                mParams = new TreeMap<>();
            }
            AddressFormView mAddressFieldsView = (AddressFormView) getView().findViewById(R.id.additionalAddressForm);
            mAddressFieldsView.getParams(mParams);
        }
        return mParams;
    }

    private VolleyListener<TreeMap<String, String>> customerDataListener = new VolleyListener<TreeMap<String, String>>() {
        @Override
        public void onResponse(TreeMap<String, String> response) {
            handleCustomerData(response);
        }

        public void handleCustomerData(TreeMap<String, String> response) {
            // A token in the response replaces the stored OAuth token before the data is saved.
            if (response != null && response.containsKey("token")) {
                Network.getOAuthData().setToken(response.get("token"));
            }
            ConfigurationStore.saveCustomerData(response);
            // Stored data is saved before the form is re-checked and before checkout is told the
            // step is ready, with null user data.
            userFormView.checkState();
            if (mBasketListener != null) {
                mBasketListener.onAddressReadyForCheckout(null);
            }
            // Makes the parent fragment re-check validity, which can swap this fragment for the
            // logged-in one.
            EventBus.getDefault().post(new AccountDataUpdated());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!ConfigurationStore.isUserLoggedIn()) {
                logout();
            }
            // Only ApiError failures show field messages and report error 2; other errors only get
            // the logout check.
            if (error instanceof ApiError) {
                ApiError apiError = (ApiError) error;
                if (apiError.getErrorList() != null) {
                    BaseAccountView.setErrorMessages((ViewGroup) getView(), apiError.getErrorList());
                }
                if (mBasketListener != null) {
                    mBasketListener.checkoutErrorOnScreen(2);
                }
            }
        }

    };

    @Override
    boolean validateCheckout() {
        // A request still loading blocks a new round.
        if (getLoadingCount() > 0) {
            return false;
        }
        if (!BaseAccountView.validateInputs((ViewGroup) getView())) {
            if (mBasketListener != null) {
                mBasketListener.checkoutErrorOnScreen(2);
            }
        } else if (getSelectedAddress() == null) {
            if (mAddressView != null) {
                createUserAddress();
            } else {
                reloadAddresses();
            }

        } else {
            requestVendor();
        }
        return false;
    }

    @Override
    public String getCurrentEmailAddress() {
        // Falls back to guest customer data when the form view was never created.
        Map<String, String> customerData = userFormView != null ? userFormView.getParams(null)
                : ConfigurationStore.getGuestCustomerData();
        if ((customerData != null) && customerData.containsKey("email")) {
            return customerData.get("email");
        }
        return null;
    }

    @Override
    public JSONObject addLocalParams(JSONObject params) {

        // A JSONException is swallowed, and params is returned as filled so far.
        try {
            TreeMap<String, String> customerData = userFormView.getParams(null);
            if (customerData != null) {
                params.put("mobile_number", customerData.get("mobile_number"));
                params.put("mobile_country_code", customerData.get("mobile_country_code"));
                // Requires a selected address; a null selection throws here.
                params.put("customer_address_id", Integer.toString(getSelectedAddress().getId()));
            }
        } catch (JSONException e) {
        }
        return params;
    }

    private void showSelectedAddress(@NonNull Address address) {
        addressLayout.setVisibility(View.VISIBLE);
        mAddressView.setVisibility(View.GONE);
        mAddressFieldsView.setVisibility(View.GONE);
        // The text is rewritten only when it differs, and a null formatted address is shown as
        // empty.
        if ((deliveryAddressView != null) && !(TextUtils.equals(deliveryAddressView.getText(), address.getFormattedAddress()))) {
            deliveryAddressView.setText(address.getFormattedAddress() != null ? address.getFormattedAddress() : "");
        }
    }

    @Override
    protected void updateAddress(Address address, boolean forceLoading) {

        // No deliverable address means the entry form is shown; after a forced reload a toast also
        // says the saved address is not delivered to, and error 2 is reported.
        if (address == null) {
            getCurrentVendorId();
            if (forceLoading) {
                Utils.showToast(getActivity(), R.string.NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS);
                if (mBasketListener != null) {
                    mBasketListener.checkoutErrorOnScreen(2);
                }
            }
        } else {
            showSelectedAddress(address);
            // A deliverable address found by a forced reload goes straight on to saving the
            // customer data.
            if (forceLoading) {
                requestVendor();
            }
        }

    }

    /**
     * Being private, this is separate from the base class method of the same name; it only
     * switches the view to the entry form.
     */
    private void getCurrentVendorId() {
        addressLayout.setVisibility(View.GONE);
        mAddressView.setVisibility(View.VISIBLE);
        mAddressFieldsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDeliveryAddress:
                selectAnotherAddress();
                break;
        }
    }

    private void requestVendor() {
        // Only the user form fields are sent in this body.
        JSONObject params = new JSONObject(userFormView.getParams(null));
        new PutCustomerRequest(params, customerDataListener, this).start();
    }
}
