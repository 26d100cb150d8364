/*
 * Dialog that asks for an email address and sends it with the ForgotPassword request. The OK
 * button and the keyboard's Done action both go through submitEmail, which checks the address
 * locally before starting the request with forced loading. Cancel only dismisses. A non-null
 * response shows a success toast and closes the dialog if it is still attached, while an error
 * leaves the dialog open so the user can try again.
 */
package com.global.foodpanda.android.fragments.user;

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
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.InputDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.ForgotPassword;
import com.global.foodpanda.android.utils.Utils;

public class ForgotPasswordDialogFragment extends InputDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private FoodPandaEditText emailField;

    /**
     * Factory that stores the caller's screen tag under "screen_tag" in the arguments.
     */
    public static ForgotPasswordDialogFragment newInstance(String screenTag) {
        ForgotPasswordDialogFragment fragment = new ForgotPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString("screen_tag", screenTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the current theme is kept.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fragment_forgot_password, container);
        emailField = (FoodPandaEditText) root.findViewById(R.id.editTextEmail);
        emailField.setShouldKeepSpaceForHintAlways(true);

        root.findViewById(R.id.buttonOk).setOnClickListener(this);
        root.findViewById(R.id.buttonCancel).setOnClickListener(this);

        emailField.setOnEditorActionListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focuses the email field and opens the keyboard once the view exists, so the user can
        // type at once.
        emailField.requestFocus();
        Utils.showKeyboard(getActivity(), emailField);
    }

    class ForgotPasswordResponseListener implements VolleyListener {
        private ForgotPasswordResponseListener() {}

        @Override
        public void onResponse(Object result) {
            // Only null versus non-null matters below, so a false value still counts as success.
            handleResult((Boolean)result);
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            // we will stay on the same page
        }

        public void handleResult(Boolean success) {
            if (success != null) {
                Utils.showToast(getActivity(), R.string.NEXTGEN_FORGOT_PASSWORD_SUCCESS);

                // The response can arrive after the dialog has left the screen, so it is dismissed
                // only while it is added and not detached or being removed; the state-loss variant
                // also allows dismissal after the state was saved.
                if (isAdded() && !isDetached() && !isRemoving()) {
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    private void submitEmail() {
        // An empty field and text that fails the platform's email pattern get the same error, and
        // no request is sent.
        if (emailField.getText().length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            emailField.setCustomError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
        } else {
            ForgotPassword fpRequest = new ForgotPassword(emailField.getText().toString(), (FoodPandaActivity) getActivity(), new ForgotPasswordResponseListener());
            // Forced loading shows the loading state while the request runs.
            fpRequest.withLoadingForced().start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonOk:
                submitEmail();
                break;
            case R.id.buttonCancel:
                dismiss();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitEmail();
        }

        // Returning false does not consume the action, so the default handling still runs.
        return false;
    }
}
