/*
 * Login screen for email and password. attemptLogin checks both fields locally, then runs two
 * requests in a chain: the token listener stores the returned OAuth data in Network and starts a
 * customer-info request, whose listener calls doLogin and finishes the host activity with
 * RESULT_OK. A failed token request is tracked with the screen tag, and a failed customer-info
 * request calls ConfigurationStore.userLoggedOut. The forgot-password link opens
 * ForgotPasswordDialogFragment as a child dialog. The keyboard opens after the enter animation and
 * closes on stop and when the login button is tapped.
 */
package com.global.foodpanda.android.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.custom.fragments.AnimatedFragment;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetCustomerInfoRequest;
import com.global.foodpanda.android.net.requests.UserTokenRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import java.util.TreeMap;

public class LoginFragment extends AnimatedFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private FoodPandaEditText emailField;
    private FoodPandaEditText passwordField;

    private String screenTag;
    private String emailGuest;

    /**
     * A null emailGuest is left out of the arguments, so getString later returns null and the
     * email field starts empty.
     */
    public static LoginFragment getInstance(String screenTag, String emailGuest) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        if (emailGuest != null) {
            args.putString("email_guest", emailGuest);
        }
        args.putString("screen_tag", screenTag);
        loginFragment.setArguments(args);

        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            screenTag = getArguments().getString("screen_tag");
            emailGuest = getArguments().getString("email_guest");
        }
    }

    @Override
    protected String getScreenName() {
        return "Login Screen";
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_LOG_IN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        initializeViews(v);

        return v;
    }

    public void initializeViews(View root) {
        FoodPandaButton logInButton = (FoodPandaButton) root.findViewById(R.id.buttonLogin);
        FoodPandaTextView forgotPasswordButton = (FoodPandaTextView) root.findViewById(R.id.textViewForgotPassword);

        logInButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);

        emailField = (FoodPandaEditText) root.findViewById(R.id.editTextEmail);
        // Focus is set at once, but the keyboard waits for the enter animation (see
        // onEnterAnimationEnded).
        emailField.requestFocus();
        if(emailGuest != null){
            emailField.setText(emailGuest);
        }
        passwordField = (FoodPandaEditText) root.findViewById(R.id.editTextPassword);
        passwordField.setOnEditorActionListener(this);
    }

    @Override
    protected void onEnterAnimationEnded() {
        focusEmailField();
    }

    private void focusEmailField() {
        // Null until initializeViews has run.
        if (emailField != null) {
            emailField.requestFocus();
            Utils.showKeyboard(getActivity(), emailField);
        }
    }

    /**
     * Both fields are always checked, so each invalid one shows its own error in one pass; an
     * error already on a field is kept rather than replaced.
     */
    public boolean areInputsValid() {
        boolean isValid = true;

        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            if (emailField.getCustomError() == null) {
                emailField.setCustomError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
            }

            isValid = false;
        }

        if (!Utils.isPasswordValid(passwordField.getText().toString())) {
            if (passwordField.getCustomError() == null) {
                passwordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
            }

            isValid = false;
        }

        return isValid;
    }

    private void attemptLogin() {
        if (areInputsValid()) {
            UserTokenRequest utr = new UserTokenRequest(new OAuthResultListener(), this, emailField.getText().toString(), passwordField.getText().toString());
            utr.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                // The keyboard is hidden only for the button path; the Done action in
                // onEditorAction calls attemptLogin directly.
                Utils.hideKeyboard(getActivity(), getView());
                attemptLogin();
                break;
            case R.id.textViewForgotPassword:
                showForgotPasswordDialog();
                break;
        }
    }

    private void showForgotPasswordDialog() {
        ForgotPasswordDialogFragment forgotPasswordDialog = ForgotPasswordDialogFragment.newInstance(screenTag);
        // The child fragment manager makes the dialog belong to this fragment.
        showDialogFragment(forgotPasswordDialog, null, getChildFragmentManager());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }

        return false;
    }

    @Override
    public void onStop() {
        // The keyboard is closed whenever the fragment stops, whether or not a login finished.
        Utils.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    class OAuthResultListener implements VolleyListener {
        private OAuthResultListener() {}

        @Override
        public void onResponse(Object result) {
            handleOAuthData((OAuthData) result);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only the failure is tracked; the screen stays as it is.
            TrackingMaster.trackLoginFailed(screenTag);
        }

        public void handleOAuthData(OAuthData oauthData) {
            if (oauthData != null) {
                // Stored first, so the OAuth data is in place before the customer-info request
                // starts.
                Network.setOAuthData(oauthData);
                GetCustomerInfoRequest getCustomerInfoRequest = new GetCustomerInfoRequest(LoginFragment.this, new LoginResultListener(), null);
                getCustomerInfoRequest.start();
            }
        }
    }

    class LoginResultListener implements VolleyListener {
        private LoginResultListener() {}

        @Override
        public void onResponse(Object result) {
            handleLoginResult((TreeMap<String, String>) result);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Runs when the customer info can't be loaded after the token was already stored in
            // Network.
            ConfigurationStore.userLoggedOut();
        }

        public void handleLoginResult(TreeMap<String, String> customer) {
            if (customer != null) {
                // Completes the login from the customer fields, then closes the screen with
                // RESULT_OK for the caller.
                doLogin(screenTag, customer, false);
                // The activity may be gone when the response arrives; doLogin has still run, but
                // nothing is finished.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
    }
}
