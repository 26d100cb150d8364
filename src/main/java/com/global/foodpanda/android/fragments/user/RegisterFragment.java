/*
 * Runs the registration screen, which collects user details, a password, a delivery address and
 * consent to the terms, then makes a chain of server calls. On the register button, the form and
 * password checks run first. A logged-in user only gets an address created. Otherwise a customer
 * is posted, and its response starts a token request that uses the same password. The token
 * response then creates the address, and saving the address finishes the activity with RESULT_OK.
 * The country data in addressUtils and the city field survive recreation through the "local_data"
 * parcel and are updated by picker callbacks and by CityChangedEvent from the event bus.
 */
package com.global.foodpanda.android.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.addressHandler.CityChangedEvent;
import com.global.foodpanda.android.custom.CustomClickableSpan;
import com.global.foodpanda.android.custom.fragments.AnimatedFragment;
import com.global.foodpanda.android.custom.views.CheckableImageView;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.AddressFormView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.CreateUserAddress;
import com.global.foodpanda.android.net.requests.PostCustomerRequest;
import com.global.foodpanda.android.net.requests.PostNewsletterSubscription;
import com.global.foodpanda.android.net.requests.UserTokenRequest;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends AnimatedFragment implements View.OnClickListener, AddressView.AreaFragmentListener, CountryDataPickerFragment.CountryDataPickerListener {

    /**
     * Stores screenTag under "screen_tag" in the arguments so it survives fragment recreation.
     * onCreate reads it back, and it is passed to the tracking and failure-logging calls.
     */
    public static RegisterFragment getInstance(String screenTag) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("screen_tag", screenTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    private UserFormView userForm;
    private AddressFormView additionalAddressForm;
    private FoodPandaEditText passwordField;
    private FoodPandaEditText confirmPasswordField;
    private AddressView addressView;
    private CheckableImageView termsCheckBox;
    private View termsContainer;
    private CheckableImageView newsletterCheckBox;
    /**
     * Holds the country data that the address picker works on. Because it is handed to showPicker
     * and saved in onSaveInstanceState, picker choices persist across rotation.
     */
    private AddressUtils addressUtils;
    /**
     * Supplies the id for the newsletter payload. It is seeded from the local data and replaced
     * whenever a CityChangedEvent arrives.
     */
    private City city;
    private String screenTag;

    /**
     * Spans
     * ===============
     */
    private CustomClickableSpan termsSpan = new CustomClickableSpan(false) {
        @Override
        public void onClick(View widget) {
            Intent intent = NavigationUtils.goToHelp(getActivity());
            intent.putExtra("terms-and-conditions", true);
            startActivity(intent);
        }
    };

    /**
     * Re-validates on every toggle, so the terms error appears or clears as soon as the box
     * changes, not only on submit.
     */
    private CheckableImageView.OnCheckedChangeListener termsCheckListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableImageView checkBox, boolean currentState) {
            validateTerms();
        }
    };

    protected String getScreenName() {
        return "Register Screen";
    }

    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_REGISTER);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            screenTag = getArguments().getString("screen_tag");
        }
        CountryLocalData localData;
        if(savedInstanceState == null) {
            // A fresh start uses the result of clone() on the global configuration. After
            // recreation, it uses the parcel written by onSaveInstanceState instead, so earlier
            // picker choices are kept.
            localData = ConfigurationStore.getConfiguration().clone();
        } else {
            localData = (CountryLocalData) savedInstanceState.getParcelable("local_data");
        }
        // If neither source yields data, city stays null and AddressUtils is built with a null
        // local data.
        if(localData != null) {
            city = localData.getCity();
        }
        addressUtils = new AddressUtils(localData, this, false);
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first. The matching unregister happens in onDestroy, not onStop, so city events still
        // arrive while the fragment is stopped.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        userForm = (UserFormView) view.findViewById(R.id.userDataFields);

        initViews(view);
        TrackingMaster.trackOnRegistrationStart(screenTag);
        // Prefills from the cart's user data only on first creation, so values present before a
        // recreation are not overwritten.
        if (savedInstanceState == null) {
            if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getUserData() != null) {
                BaseAccountView.setValues((ViewGroup)view, ShoppingCart.getInstance().getUserData());
            }
        }
        return view;
    }

    private void showFormKeyboard() {
        userForm.showKeyboard();
    }

    /**
     * Order matters here: termsContainer must be assigned before applyTermsDefault runs.
     * updateTermsVisibility treats a null container as hidden, and in that case the server default
     * would be skipped.
     */
    private void initViews(View view) {
        addressView = (AddressView) view.findViewById(R.id.areaFrame);
        addressView.initView(this, null);

        additionalAddressForm = (AddressFormView) view.findViewById(R.id.additionalAddressForm);
        // Starts the additional address fields from an empty map.
        additionalAddressForm.setValues(new TreeMap<String, String>());

        passwordField = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
        passwordField.setShouldKeepSpaceForHintAlways(true);
        confirmPasswordField = (FoodPandaEditText) view.findViewById(R.id.editTextConfirmPassword);
        confirmPasswordField.setShouldKeepSpaceForHintAlways(true);

        View buttonRegister = view.findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(this);

        termsCheckBox = (CheckableImageView) view.findViewById(R.id.checkBoxTermsAndConditions);
        termsCheckBox.setOnCheckedChangeListener(termsCheckListener);
        termsContainer = view.findViewById(R.id.viewTermsAndConditions);
        applyTermsDefault(termsCheckBox);

        FoodPandaTextView termsAndConditions = (FoodPandaTextView) view.findViewById(R.id.buttonTermsAndConditions);
        termsAndConditions.setClickableText(R.string.NEXTGEN_I_HAVE_READ_CLICK);
        termsAndConditions.setClickSpanListener(termsSpan);
        // The terms error text lives inside the terms container. The checkbox reports its errors
        // through the terms text view, set on the next statement, which writes them there.
        termsAndConditions.setErrorTextView((TextView) termsContainer.findViewById(R.id.errorView));

        termsCheckBox.setErrorHandler(termsAndConditions);

        newsletterCheckBox = (CheckableImageView) view.findViewById(R.id.checkBoxNewsletter);

        View newsletterLayout = view.findViewById(R.id.newsletterLayout);

        // The newsletter option starts unchecked and its whole row is hidden.
        newsletterCheckBox.setChecked(false);
        newsletterLayout.setVisibility(View.GONE);
    }

    /**
     * Applies the server's default checked state only when the terms row is shown and an API
     * configuration exists. Otherwise the box keeps the state it got from the layout.
     */
    private void applyTermsDefault(CheckableImageView termsCheckBox) {
        boolean visible = updateTermsVisibility();
        if(visible && ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
            termsCheckBox.setChecked(ConfigurationStore.getConfiguration().getApiConfiguration().isAreTermsCheckedDefault());
        }
    }

    /**
     * Returns false only when termsContainer is null, or when the API configuration exists and
     * turns the checkbox off. A missing configuration or API configuration counts as visible. For
     * example, with isShowTermsCheckbox() false the row is set GONE, and false is returned.
     */
    private boolean updateTermsVisibility() {
        boolean visible = false;
        if(termsContainer != null) {
            visible = true;
            if((ConfigurationStore.getConfiguration() != null
                    && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                    && !ConfigurationStore.getConfiguration().getApiConfiguration().isShowTermsCheckbox())) {
                visible = false;
            }
            if(visible) {
                termsContainer.setVisibility(View.VISIBLE);
            } else {
                termsContainer.setVisibility(View.GONE);
            }
        }
        return visible;
    }

    private boolean validateTerms() {
        boolean valid = true;
        // A hidden terms row always passes, so registration is not blocked on a box the user
        // cannot see.
        if(termsContainer.getVisibility() == View.VISIBLE) {
            valid = termsCheckBox.isChecked();
            if(valid) {
                termsCheckBox.displayError(0);
            } else {
                termsCheckBox.displayError(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
            }
        }
        return valid;
    }

    /**
     * Both checks always run, so both fields can show errors in one pass. The password check runs
     * second, so when both fail, focus ends on the password field. For example, "abc" and "abd"
     * set the mismatch error on the confirm field; if "abc" also fails isPasswordValid, the
     * password error is set, focus moves there, and false is returned. The result is true only
     * when the password is valid and the two fields match.
     */
    private boolean validatePasswords() {
        boolean valid = false;
        boolean passwordMatches = true;
        if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString())) {
            confirmPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH);
            confirmPasswordField.requestFocus();
            passwordMatches = false;
        }
        if(!Utils.isPasswordValid(passwordField.getText().toString())) {
            passwordField.setCustomError(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS);
            passwordField.requestFocus();
        } else if(passwordMatches) {
            valid = true;
        }
        return valid;
    }
    
    private void submitRegistration() {
        // Both results are computed before the if, so password errors are shown even when the
        // other inputs already failed; a short-circuit && would skip them.
        boolean validInputs = BaseAccountView.validateInputs((ViewGroup)getView());
        boolean validPasswords = validatePasswords();
        if(validInputs && validPasswords) {
            // A logged-in user needs no account, so only the address is created. Its success
            // closes the activity through addressListener.
            if (ConfigurationStore.isUserLoggedIn()) {
                startLocalRequest(new CreateUserAddress(new JSONObject(collectAddressParams()), this, addressListener).withLoadingForced());
            } else {
                // The customer payload is the user form's fields, with the password added here.
                JSONObject data = new JSONObject(userForm.getParams(null));
                if (passwordField != null) {
                    try {
                        data.put("password", passwordField.getText().toString());
                    } catch (JSONException e) {
                    }
                }

                // The response goes to registerListener, which continues the chain with the token
                // request.
                new PostCustomerRequest(data, registerListener, this).withLoadingForced().start();
            }
            // The newsletter request is sent as soon as the registration request starts, without
            // waiting for it to succeed.
            if (newsletterCheckBox.isChecked()) {
                subscribeNewsletter();
            }
        }
    }

    /**
     * Handles the created customer. It requests a token with the returned email and the typed
     * password, then saves and tracks the customer data. doLogin in oauthListener later reads the
     * customer data saved here.
     */
    private VolleyListener<TreeMap<String, String>> registerListener = new VolleyListener<TreeMap<String, String>>() {

        @Override
        public void onResponse(TreeMap<String, String> registerData) {
            if (registerData != null) {
                new UserTokenRequest(oauthListener, RegisterFragment.this, registerData.get("email"),
                        passwordField.getText().toString()).withLoadingForced().start();

                ConfigurationStore.saveCustomerData(registerData);
                TrackingMaster.trackRegister(registerData);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only ApiError responses are handled. Field-level errors are written onto the
            // matching form views, while a plain message is only logged. Any other error type
            // leaves the screen unchanged.
            if (error instanceof ApiError) {
                ApiError apiError = ((ApiError) error);
                if (apiError.getErrorList() != null) {
                    GTMUtils.registerFailed(screenTag, ((ApiError) error).getErrorListString());
                    BaseAccountView.setErrorMessages((ViewGroup) getView(), apiError.getErrorList());
                } else if (apiError.getMessage() != null) {
                    GTMUtils.registerFailed(screenTag, apiError.getMessage());
                }
            }
        }
    };

    /**
     * On a token, it stores the OAuth data and logs in with the saved customer data. Address
     * creation is started in either case, even when data is null.
     */
    private VolleyListener<OAuthData> oauthListener = new VolleyListener<OAuthData>() {

        @Override
        public void onResponse(OAuthData data) {
            if (data != null) {
                Network.setOAuthData(data);
                doLogin(screenTag, ConfigurationStore.getCustomerData(), false);
            }

            JsonRequest<Address> request = new CreateUserAddress(new JSONObject(collectAddressParams()), RegisterFragment.this, addressListener).withLoadingForced();
            startLocalRequest(request);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * Saving the address is the last step of both the logged-in path and the new-account path.
     */
    private VolleyListener<Address> addressListener = new VolleyListener<Address>() {

        @Override
        public void onResponse(Address response) {
            onAddressSaved(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        public void onAddressSaved(Address response) {
            // The response can arrive after the fragment has left its activity, so there is
            // nothing to finish in that case.
            if (getActivity() == null) {
                return;
            }
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonRegister:
            submitRegistration();
            break;
        }
    }

    /**
     * Delivered by EventBus because the fragment registers in onCreate. Only the city used for the
     * newsletter payload changes here.
     */
    @SuppressWarnings("unused")
    public void onEvent(CityChangedEvent event) {
        this.city = event.newCity;
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard when the screen stops, if a view still exists to supply the
        // window token.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The keyboard opens only after the enter animation, not when the view is created.
     */
    protected void onEnterAnimationEnded(){
        showFormKeyboard();
    }

    private VolleyListener<String> newsletterListener = new VolleyListener<String>() {

        @Override
        public void onResponse(String response) {
            onSubscribed(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        public void onSubscribed(String message) {
            Utils.showTranslatedToast(getActivity(), message);
        }
    };

    /**
     * Builds the subscription payload from the email field of the user form and the current city's
     * id.
     */
    private void subscribeNewsletter() {
        JSONObject data = new JSONObject();
        try {
            data.put("email", userForm.getParams(null).get("email"));
            data.put("city_id", city.getId());
        } catch (JSONException e) {
        }

        new PostNewsletterSubscription(data, newsletterListener, this).start();
    }

    /**
     * Looks up an existing picker under "countryPicker" first, so repeated calls do not stack
     * dialogs. A new picker gets the current local data, the requested pickerType and the four
     * allowed picker kinds.
     */
    public void showPicker(int pickerType) {
        CountryDataPickerFragment cityPicker = (CountryDataPickerFragment) getChildFragmentManager().findFragmentByTag("countryPicker");
        if (cityPicker == null) {
            cityPicker = CountryDataPickerFragment.getInstance(addressUtils.getLocalData(), pickerType, new int[]{CountryDataPickerFragment.CITY_PICKER, CountryDataPickerFragment.DISTRICT_PICKER,
                    CountryDataPickerFragment.SUB_AREA_PICKER, CountryDataPickerFragment.ADDRESS_PICKER});
            showDialogFragment(cityPicker, "countryPicker", getChildFragmentManager());
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current selection, which onCreate reads back under the same key.
        outState.putParcelable("local_data", addressUtils.getLocalData());
    }


    @Override
    public boolean onItemSelected(CountryLocalData localData, boolean processChanges) {
        if (localData != null && processChanges) {
            if (localData != addressUtils.getLocalData()) {
                addressUtils.cancelAllLocalRequests();
            }
        }
        addressUtils.setLocalData(localData);
        return true;
    }

    @Override
    public void showRestaurants() {
        //nothing to do here.
    }

    @Override
    public AddressUtils getAddressHandler() {
        return addressUtils;
    }

    /**
     * Merges the address view's params and the additional address fields into one map;
     * getParams(data) adds into the map it is given. Returns null when the fragment has no view,
     * and an empty map is used if addressView yields none.
     */
    private TreeMap<String, String> collectAddressParams() {
        TreeMap<String, String> data = null;

        if (getView() != null) {
            if (addressView != null) {
                data = addressView.getParams();
            }
            if (data == null) {
                data = new TreeMap<String, String>();
            }
            additionalAddressForm.getParams(data);
        }

        return data;
    }

}
