/*
 * Guest checkout variant of the basket user section. It collects user and address fields plus a
 * terms checkbox that may be hidden, and turns them into a guest account on the server.
 * validateCheckout always returns false; with valid input it posts the address and customer fields
 * as JSON through CreateGuestAccount. GuestAccountListener then stores the returned guest, sets
 * its access token and reports it to the parent listener as ready for checkout. addLocalParams
 * later adds the guest's ids and email to the order JSON, so it relies on that guest having been
 * stored first.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.CustomClickableSpan;
import com.global.foodpanda.android.custom.views.CheckableImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.AddressFormView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.CreateGuestAccount;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BasketUserLoggedOutFragment extends BasketUserLoggedBaseFragment implements View.OnClickListener {

    // Views
    private CheckableImageView termsCheckBox;
    private View termsView;

    // User Data
    private UserFormView userFormView;
    private GuestUser guestUser;

    public static BasketUserLoggedOutFragment getInstance() {
        final Bundle args = new Bundle();

        final BasketUserLoggedOutFragment fragment = new BasketUserLoggedOutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.basket_user_logged_out, container, false);

        // Views
        termsCheckBox = (CheckableImageView) view.findViewById(R.id.checkBoxTermsAndConditions);
        termsCheckBox.setOnCheckedChangeListener(termsCheckedListener);
        termsView = view.findViewById(R.id.viewTermsAndConditions);
        // Must run after termsView is assigned, since showTermsIfRequired returns false and
        // changes nothing while termsView is null.
        setTermsCheckedDefault(termsCheckBox);
        userFormView = (UserFormView) view.findViewById(R.id.userDataFields);

        view.findViewById(R.id.signInCheckout).setOnClickListener(this);

        // Terms and Conditions
        final FoodPandaTextView termsConditionTextView = (FoodPandaTextView) view
                .findViewById(R.id.buttonTermsAndConditions);
        termsConditionTextView.setClickableText(R.string.NEXTGEN_I_HAVE_READ_CLICK);
        termsConditionTextView.setClickSpanListener(termsClickSpan);
        termsConditionTextView.setErrorTextView((TextView) termsView.findViewById(R.id.errorView));
        // Links the checkbox's error display to the terms text view, which was given the errorView
        // inside termsView.
        termsCheckBox.setErrorHandler(termsConditionTextView);
        return view;
    }

    private void setTermsCheckedDefault(final CheckableImageView termsCheckBox) {
        // The configured default check state is applied only when the checkbox is shown and an API
        // configuration exists.
        if (showTermsIfRequired() && ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
            termsCheckBox.setChecked(ConfigurationStore.getConfiguration().getApiConfiguration().isAreTermsCheckedDefault());
        }
    }

    private boolean showTermsIfRequired() {
        boolean isTermsRequired = false;
        if (termsView != null) {

            // Terms are shown when there is no configuration or API configuration, or when the
            // configuration asks for the checkbox.
            isTermsRequired = ConfigurationStore.getConfiguration() == null
                    || ConfigurationStore.getConfiguration().getApiConfiguration() == null
                    || ConfigurationStore.getConfiguration().getApiConfiguration().isShowTermsCheckbox();

            if (isTermsRequired) {
                termsView.setVisibility(View.VISIBLE);
            } else {
                termsView.setVisibility(View.GONE);
            }
        }
        return isTermsRequired;
    }

    /**
     * Opens the help screen with the terms-and-conditions extra set.
     */
    private final CustomClickableSpan termsClickSpan = new CustomClickableSpan(false) {
        @Override
        public void onClick(final View widget) {
            final Intent intent = NavigationUtils.goToHelp(getActivity());
            intent.putExtra("terms-and-conditions", true);
            startActivity(intent);
        }
    };

    private final CheckableImageView.OnCheckedChangeListener termsCheckedListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CheckableImageView checkbox, final boolean isChecked) {
            // Validates on every toggle, so the error appears or clears at once.
            validateTerms();
        }
    };

    public TreeMap<String, String> getParams() {
        TreeMap<String, String> params = null;
        // Returns null when there is no view; otherwise it starts from the area view's params, or
        // an empty map, and lets the additional address form add its own entries.
        if (getView() != null) {
            // Area Params
            final AddressView addressView = (AddressView) getView().findViewById(R.id.areaFrame);
            if (addressView != null) {
                params = addressView.getParams();
            }

            if (params == null) {
                params = new TreeMap<>();
            }

            final AddressFormView form = (AddressFormView) getView().findViewById(R.id.additionalAddressForm);
            form.getParams(params);
        }
        return params;
    }

    private boolean validateTerms() {
        boolean valid = true;

        // A hidden terms view always counts as valid, so the checkbox state matters only while it
        // is shown.
        if (termsView.getVisibility() == View.VISIBLE) {
            valid = termsCheckBox.isChecked();
            if (valid) {
                termsCheckBox.displayError(0);
            } else {
                termsCheckBox.displayError(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
            }
        }

        return valid;
    }

    @Override
    boolean validateCheckout() {
        // Inputs are validated before the terms so every field error shows even when the terms
        // fail; the && below would otherwise skip validateInputs.
        final boolean allValid = BaseAccountView.validateInputs((ViewGroup) getView());

        final boolean validForm = validateTerms() && allValid;
        if (validForm) {
            // Call Guest User request
            final JSONObject jsonGuest = new JSONObject();
            try {

                // Add Address
                if (mAddressView != null) {

                    // The area view's params are merged with the extra address fields into
                    // customer_address, and the user form's params become customer. A
                    // JSONException leaves the object partly filled, and the request is still
                    // started.
                    final TreeMap<String, String> params = mAddressView.getParams();
                    jsonGuest.put("customer_address", new JSONObject(mAddressFieldsView.getParams(params)));
                }

                // Add User Fields
                if (userFormView != null) {
                    jsonGuest.put("customer", new JSONObject(userFormView.getParams(null)));
                }

            } catch (final JSONException e) {
                // Do nothing
            }
            new CreateGuestAccount(jsonGuest, this, new GuestAccountListener()).withLoadingForced().start();

        } else {
            if (mBasketListener != null) {
                mBasketListener.checkoutErrorOnScreen(2);
            }
        }

        // Checkout moves on only through onAddressReadyForCheckout once the guest account exists.
        return false;
    }

    class GuestAccountListener implements VolleyListener<GuestUser> {

        @Override
        public void onResponse(final GuestUser response) {
            onGuestAccountCreated(response);
        }

        public void onGuestAccountCreated(final GuestUser user) {
            // Accepts the response only if the address and user maps both carry an id and the user
            // an email, the keys addLocalParams later reads; anything else shows an unknown-error
            // toast and sets error state 2.
            if (user != null && user.getAddress() != null && user.getUser() != null && user.getAddress().containsKey("id")
                    && user.getUser().containsKey("id") && user.getUser().containsKey("email")) {
                final BasketUserLoggedOutFragment that = BasketUserLoggedOutFragment.this;
                that.guestUser = user;
                if (user.getAccessToken() != null) {
                    // Sets the guest's access token on Network's OAuth data for later requests.
                    Network.getOAuthData().setToken(user.getAccessToken());
                }

                if (mBasketListener != null) {
                    mBasketListener.onAddressReadyForCheckout(user);
                }

            } else {
                Utils.showToast(getActivity(), R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                if (mBasketListener != null) {
                    mBasketListener.checkoutErrorOnScreen(2);
                }
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // An ApiError whose exception type names an existing account or an existing Facebook
            // account opens login with the entered email, the boolean telling which. An ApiError
            // without a type has its error list shown on the form fields. Every error ends in
            // listener error state 2.
            if (error instanceof ApiError) {
                final ApiError apiError = (ApiError) error;
                // Handle E-Mail Already Registered
                if (mBasketListener != null) {
                    if (apiError.getExceptionType() != null) {
                        if ("ApiCustomerAlreadyExistsException".equalsIgnoreCase(apiError.getExceptionType())
                                && mBasketListener != null) {
                            mBasketListener.goToLogin(getCurrentEmailAddress(), false);
                        }
                        if ("ApiFacebookCustomerAlreadyExistsException".equalsIgnoreCase(apiError.getExceptionType())
                                && mBasketListener != null) {
                            mBasketListener.goToLogin(getCurrentEmailAddress(), true);
                        }

                    } else if (apiError.getErrorList() != null) {
                        // Validate and show fields
                        UserFormView.setErrorMessages((ViewGroup) getView(), apiError.getErrorList());
                    }

                }
            }

            // Handle Errors
            if (mBasketListener != null) {
                mBasketListener.checkoutErrorOnScreen(2);
            }
        }

    }

    @Override
    public String getCurrentEmailAddress() {
        Map<String, String> userMap = null;

        // Uses the email typed in the form; without the form view it uses stored guest customer
        // data, and it returns null when there is no email key.
        if (userFormView != null) {
            userMap = userFormView.getParams(null);

        } else {
            userMap = ConfigurationStore.getGuestCustomerData();
        }
        return userMap != null && userMap.containsKey("email") ? userMap.get("email") : null;
    }

    @Override
    public JSONObject addLocalParams(JSONObject json) {
        try {

            if (json == null) {
                json = new JSONObject();
            }
            // Uses the guestUser stored by onGuestAccountCreated; the ids arrive as strings and
            // are parsed to ints, and a non-numeric id ends filling at that point. A null json
            // gets a new object.
            json.put("customer_address_id", Integer.parseInt(guestUser.getAddress().get("id")));
            json.put("customer_id", Integer.parseInt(guestUser.getUser().get("id")));
            json.put("customer_mail", guestUser.getUser().get("email"));

        } catch (final NumberFormatException e) {
            // Do nothing
        } catch (JSONException e) {
            // Do nothing
        }
        return json;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInCheckout:
                if (mBasketListener != null) {
                    // Sends the email typed so far to the login screen as a non-Facebook login.
                    mBasketListener.goToLogin(getCurrentEmailAddress(), false);
                }
                break;
            default:
                break;

        }

    }

}
