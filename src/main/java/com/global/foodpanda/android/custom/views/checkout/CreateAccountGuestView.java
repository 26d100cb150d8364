/*
 * Shows a panel that turns a guest checkout into a registered account once a password is entered.
 * init stores the checkout response, the loading listener and the tracking source, and must run
 * before clicks do anything. Tapping the create button validates the password and posts the
 * guest's user data plus the password as a customer request. A successful registration starts a
 * token request with the returned email and the typed password. A successful login stores the
 * OAuth data, clears the guest and checkout records, shows a toast and posts an
 * AuthenticationEvent. Subclasses can change the layout through the protected inflate and lookup
 * methods.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.AuthenticationEvent;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.PostCustomerRequest;
import com.global.foodpanda.android.net.requests.UserTokenRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountGuestView extends LinearLayout implements View.OnClickListener {
    /**
     * Field initialisers run before the constructor body, so setupViews sees this default title.
     */
    private int titleTextResId = R.string.NEXTGEN_GUEST_CREATE_ACCOUNT_INFORMATION;
    private FoodPandaEditText passwordEditText;
    private CheckoutResponse checkoutResponse;
    private Listeners.FPLoadingListener loadingListener;
    private String trackingSource;

    public CreateAccountGuestView(Context context) {
        super(context);
        setupViews();
    }

    public CreateAccountGuestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public CreateAccountGuestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreateAccountGuestView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    public void init(CheckoutResponse checkoutResponse, Listeners.FPLoadingListener loadingListener, String trackingSource) {
        init(checkoutResponse, loadingListener, trackingSource, titleTextResId);
    }

    /**
     * A resource id above zero shows the title and a zero or negative id hides it. Layouts without
     * a title view are skipped silently.
     */
    protected void setTitleText(int resId) {
        titleTextResId = resId;
        FoodPandaTextView textView = (FoodPandaTextView) findViewById(R.id.title);
        if (textView != null) {
            if (resId > 0) {
                textView.setVisibility(VISIBLE);
                textView.setCustomText(titleTextResId);
            } else {
                textView.setVisibility(GONE);
            }
        }
    }

    public void init(CheckoutResponse checkoutResponse, Listeners.FPLoadingListener loadingListener, String trackingSource, int titleRes) {
        this.loadingListener = loadingListener;
        this.checkoutResponse = checkoutResponse;
        this.trackingSource = trackingSource;
        this.titleTextResId = titleRes;
        // Stores the guest's data from the checkout as soon as the panel is initialised.
        // handleOAuthResult clears it again after a successful login.
        if (this.checkoutResponse != null && this.checkoutResponse.user != null) {
            ConfigurationStore.saveGuestCustomerData(this.checkoutResponse.user);
        }
        setTitleText(titleTextResId);

    }

    /**
     * Any layout substituted here must provide the create-account button, because setupViews
     * attaches the click listener without a null check.
     */
    protected void inflateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.create_account_order_status_view, this, true);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.white_background_big_border);
        int padding = (int) getResources().getDimension(R.dimen.padding_medium);
        setPadding(padding, padding, padding, padding);
    }

    protected FoodPandaEditText getPasswordView() {
        return (FoodPandaEditText) findViewById(R.id.passwordEditText);
    }

    protected View getCreateAccountButton() {
        return findViewById(R.id.createAccount);
    }

    private void setupViews() {
        inflateView();
        passwordEditText = getPasswordView();
        setTitleText(titleTextResId);
        getCreateAccountButton().setOnClickListener(this);

        // Both listeners stay null in the layout editor, so no network callbacks exist there.
        if (!isInEditMode()) {
            oAuthListener = new VolleyListener<OAuthData>() {
                @Override
                public void onResponse(OAuthData response) {
                    handleOAuthResult(response);
                }

                // Runs the clean-up and the event even when the response is null; only storing the
                // OAuth data depends on a non-null response.
                public void handleOAuthResult(OAuthData response) {
                    if (response != null) {
                        Network.setOAuthData(response);
                    }

                    ConfigurationStore.saveGuestCustomerData(null);
                    SharedPreferencesData.clearOrderCheckout(SharedPreferencesData.getCountryCode());
                    Utils.showToast(CreateAccountGuestView.this.getContext(), R.string.NEXTGEN_GUEST_ACCOUNT_CREATED);
                    EventBus.getDefault().post(new AuthenticationEvent());
                }


                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };

            registerListener = new VolleyListener<TreeMap<String, String>>() {
                @Override
                public void onResponse(TreeMap<String, String> response) {
                    handleRegisterResult(response);
                }


                public void handleRegisterResult(TreeMap<String, String> response) {
                    //user is registered, then login with oauth
                    if (response != null) {
                        // Logs in with the email the server returned and the password still typed
                        // in the field, then saves the returned customer data and tracks the
                        // registration.
                        new UserTokenRequest(oAuthListener, loadingListener, response.get("email"), passwordEditText.getText().toString()).withLoadingForced().start();
                        ConfigurationStore.saveCustomerData(response);
                        TrackingMaster.trackRegister(response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only ApiError failures with a message are reported to tracking, tagged with
                    // the tracking source from init. Other errors produce no feedback here.
                    if (error instanceof ApiError) {
                        if (error.getMessage() != null) {
                            GTMUtils.registerFailed(error.getMessage(), trackingSource);
                        }
                    }
                }
            };
        }
    }

    /**
     * On failure it shows the minimum-length error on the field and moves focus there.
     */
    private boolean isPasswordValid() {
        boolean isValid = true;
        if (!Utils.isPasswordValid(passwordEditText.getText().toString())) {
            passwordEditText.setCustomError(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS);
            passwordEditText.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Both are built in setupViews and stay null in edit mode.
     */
    private VolleyListener<OAuthData> oAuthListener;
    private VolleyListener<TreeMap<String, String>> registerListener;

    private void submitGuestAccount() {
        // The password check runs first, so an invalid password still shows its error even when
        // there is no checkout user.
        if (isPasswordValid() && checkoutResponse != null && checkoutResponse.user != null) {
            JSONObject guestData = new JSONObject(checkoutResponse.user);
            if (passwordEditText != null) {
                try {
                    // If put throws, the request is sent without a password key.
                    guestData.put("password", passwordEditText.getText().toString());
                } catch (JSONException ex) {
                    //do nothing
                }
            }
            new PostCustomerRequest(guestData, registerListener, loadingListener).withLoadingForced().start();
        }
    }

    @Override
    public void onClick(View v) {
        // Until init has supplied a loading listener and a checkout response, taps on the button
        // are ignored.
        if (loadingListener != null && checkoutResponse != null) {
            if (v.getId() == R.id.createAccount) {
                submitGuestAccount();
            }
        }
    }
}
