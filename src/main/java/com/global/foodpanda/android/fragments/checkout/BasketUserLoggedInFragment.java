/*
 * Logged-in variant of the basket user section. It shows either the chosen saved address with the
 * customer's phone number, or the address entry form. The updateAddress override switches between
 * those two layouts and, when asked to take action, notifies the parent listener. validateCheckout
 * passes only with a selected address and a valid phone; otherwise it starts address creation or a
 * reload and returns false. addLocalParams adds the phone and address id to the order JSON,
 * falling back to stored customer data when the views do not exist.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BasketUserLoggedInFragment extends BasketUserAddressFragment implements View.OnClickListener {

    // Layouts
    private View addressLayout;

    // Views
    private FoodPandaTextView mobileCountryCodeView;
    private FoodPandaTextView phoneNumberView;
    private FoodPandaTextView deliveryAddressView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.basket_user_logged_in, container, false);

        // Views
        view.findViewById(R.id.buttonDeliveryAddress).setOnClickListener(this);

        mobileCountryCodeView = (FoodPandaTextView) view.findViewById(R.id.mobileCountryCodeUserData);
        deliveryAddressView = (FoodPandaTextView) view.findViewById(R.id.deliveryAddress);
        phoneNumberView = (FoodPandaTextView) view.findViewById(R.id.phoneNumber);
        phoneNumberView.setDrawAtStartOfParent(true);

        // Layouts
        addressLayout = view.findViewById(R.id.addressLayout);

        return view;
    }

    @Override
    public void onStart() {
        // Refreshes the phone fields every time the fragment starts, so changes to stored customer
        // data appear.
        super.onStart();
        // Update User Fields
        updateUserDataFields();
    }

    @Override
    public JSONObject addLocalParams(final JSONObject json) {
        try {
            // phoneNumberView is null until onCreateView has run, which selects the fallback. That
            // path reads stored customer data and the cart's user address. A JSONException leaves
            // the object partly filled, and the same json is returned either way.
            if (phoneNumberView != null) {
                json.put("mobile_number", phoneNumberView.getText().toString());
                json.put("mobile_country_code", mobileCountryCodeView.getText().toString());
                json.put("customer_address_id", Integer.toString(getSelectedAddress().getId()));
            } else {
                final TreeMap<String, String> customerData = ConfigurationStore.getCustomerData();
                if (customerData != null) {
                    json.put("mobile_number", customerData.get("mobile_number"));
                    json.put("mobile_country_code", customerData.get("mobile_country_code"));
                    json.put("customer_address_id", Integer.toString(ShoppingCart.getInstance().getUserAddress().getId()));
                }
            }

        } catch (final JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    // View Manipulation
    private void showSelectedAddress(@NonNull final Address address) {
        // Hides both form views and shows the saved-address layout; the text is set only when it
        // differs, and a null formatted address shows as empty.
        addressLayout.setVisibility(View.VISIBLE);
        mAddressView.setVisibility(View.GONE);
        mAddressFieldsView.setVisibility(View.GONE);

        if (deliveryAddressView != null) {
            // Update Delivery Address
            if (!TextUtils.equals(deliveryAddressView.getText(), address.getFormattedAddress())) {
                deliveryAddressView.setText(address.getFormattedAddress() != null ? address.getFormattedAddress() : "");
            }

        }
    }

    @Override
    protected void updateAddress(final Address address, final boolean takeAction) {
        // A null address shows the entry form, and with takeAction it also shows a toast and sets
        // listener error state 2. A non-null address is displayed, and with takeAction the
        // listener is told the address is ready, passing null because there is no guest user in
        // this flow.
        if (address == null) {
            // Show Address View
            showAddressForm();
            if (takeAction) {
                // Show Message
                Utils.showToast(getActivity(), R.string.NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS);
                // Change Checkout Error State
                if (mBasketListener != null) {
                    mBasketListener.checkoutErrorOnScreen(2);
                }
            }

        } else {
            // Show this Address
            showSelectedAddress(address);

            if (takeAction && mBasketListener != null) {
                mBasketListener.onAddressReadyForCheckout(null);
            }
        }
    }

    protected void updateUserDataFields() {
        // Copies the stored mobile number and country code into the views only when they differ,
        // skips null values and does nothing before the views exist.
        if (ConfigurationStore.getCustomerData() != null && phoneNumberView != null) {
            String phone = ConfigurationStore.getCustomerData().get("mobile_number");
            String phoneCode = ConfigurationStore.getCustomerData().get("mobile_country_code");

            // Update number
            if (phone != null && !TextUtils.equals(phone, phoneNumberView.getText().toString())) {
                phoneNumberView.setText(phone);
            }

            // Update Code
            if (phoneCode != null && !TextUtils.equals(phoneCode, mobileCountryCodeView.getText().toString())) {
                mobileCountryCodeView.setText(phoneCode);
            }
        }
    }

    private void showAddressForm() {
        addressLayout.setVisibility(View.GONE);
        mAddressView.setVisibility(View.VISIBLE);
        mAddressFieldsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.buttonDeliveryAddress:
                selectAnotherAddress();
                break;
            default:
                // Do Nothing
                break;
        }
    }

    private boolean validatePhone() {
        boolean valid = true;
        final String mobileCountryCode = mobileCountryCodeView.getText().toString();
        final String phoneNumber = phoneNumberView.getText().toString();
        // Both fields must be non-empty and the number must pass Utils.isPhoneValid; any failure
        // shows the mandatory-field error on the phone number view and sets listener error state
        // 2.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(mobileCountryCode) || !Utils.isPhoneValid(phoneNumber)) {
            valid = false;
            phoneNumberView.displayError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);

            // Change Checkout Error State
            if (mBasketListener != null) {
                mBasketListener.checkoutErrorOnScreen(2);
            }
        }
        return valid;
    }

    @Override
    boolean validateCheckout() {
        // Returns false while requests are loading. Only the selected-address path can return
        // true. Without an address view it reloads addresses, and with valid form input it starts
        // creating the address; both return false so the caller does not proceed yet.
        if (getLoadingCount() > 0) {
            return false;
        }

        if (getSelectedAddress() != null) {
            return validatePhone();
        } else {
            if (mAddressView == null) {
                reloadAddresses();
                return false;
            }
            // Check inputs
            final boolean allValid = BaseAccountView.validateInputs((ViewGroup) getView());
            if (allValid) {
                // Create Address
                createUserAddress();
                return false;
            } else {
                if (mBasketListener != null) {
                    mBasketListener.checkoutErrorOnScreen(2);
                }
                return false;
            }
        }
    }

    @Override
    String getCurrentEmailAddress() {
        // Null when no customer data is stored.
        return ConfigurationStore.getCustomerData() != null ? ConfigurationStore.getCustomerData().get("email") : null;
    }
}
