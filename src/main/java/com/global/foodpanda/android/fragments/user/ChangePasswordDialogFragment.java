/*
 * Asks for the current password and a new one typed twice, and sends a change request. The OK
 * button, or the Done action on the confirm field, calls submitPasswords. That method runs
 * validatePasswords and only then builds a JSON body. It starts a ChangePasswordRequest whose
 * listener stores a returned token and closes the dialog. Cancel just dismisses.
 */
package com.global.foodpanda.android.fragments.user;

import android.os.Bundle;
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
import com.global.foodpanda.android.net.requests.ChangePasswordRequest;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.ApiKeys;
import com.global.foodpanda.android.utils.serverUtils.Network;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that asks for the current password and a new one typed twice, and changes the password
 * of the logged-in customer.
 */
public class ChangePasswordDialogFragment extends InputDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * The three fields are set in onCreateView and used by the validation and submit code. They
     * are null before the view is created.
     */
    private FoodPandaEditText currentPasswordField;
    private FoodPandaEditText passwordField;
    private FoodPandaEditText confirmPasswordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar but keeps the theme the dialog already has.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fragment_change_password, container);
        currentPasswordField = (FoodPandaEditText) root.findViewById(R.id.editTextCurrentPassword);
        passwordField = (FoodPandaEditText) root.findViewById(R.id.editTextPassword);
        confirmPasswordField = (FoodPandaEditText) root.findViewById(R.id.editTextConfirmPassword);
        currentPasswordField.setShouldKeepSpaceForHintAlways(true);
        passwordField.setShouldKeepSpaceForHintAlways(true);
        confirmPasswordField.setShouldKeepSpaceForHintAlways(true);

        root.findViewById(R.id.buttonOk).setOnClickListener(this);
        root.findViewById(R.id.buttonCancel).setOnClickListener(this);

        // Only the last field submits on Done; the first two keep their default editor action.
        confirmPasswordField.setOnEditorActionListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focus goes to the current password field first, and the keyboard is opened for it.
        currentPasswordField.requestFocus();
        Utils.showKeyboard(getActivity(), currentPasswordField);
    }

    /**
     * An inner, non-static class, so the callbacks can use the fragment's getActivity, isAdded and
     * dismiss.
     */
    class ChangePasswordResponseListener implements VolleyListener<TreeMap<String, String>> {
        private ChangePasswordResponseListener() {}

        @Override
        public void onResponse(TreeMap<String, String> result) {
            // A token in the reply replaces the OAuth token, as after saving the account data.
            if (result != null && result.containsKey("token") && Network.getOAuthData() != null) {
                Network.getOAuthData().setToken(result.get("token"));
            }
            Utils.showToast(getActivity(), R.string.NEXTGEN_PASSWORD_CHANGED);

            // The reply can come after the dialog is detached or being removed, so it only
            // dismisses while still added. The state-loss variant allows this after the activity
            // has saved its state.
            if (isAdded() && !isDetached() && !isRemoving()) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            // The dialog stays open; the request shows the server's error message.
        }
    }

    /**
     * Every field is checked before returning, so each one can show its own error.
     */
    private boolean validatePasswords() {
        boolean valid = true;
        // The current password is only checked for being non-empty; the server decides whether it
        // is right.
        if (currentPasswordField.getText().length() == 0) {
            currentPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
            valid = false;
        }
        // The match check runs before the strength check, so a short new password typed
        // differently twice shows errors on both fields.
        if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString())) {
            confirmPasswordField.setCustomError(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH);
            valid = false;
        }
        if (!Utils.isPasswordValid(passwordField.getText().toString())) {
            passwordField.setCustomError(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS);
            valid = false;
        }
        return valid;
    }

    private void submitPasswords() {
        if (validatePasswords()) {
            JSONObject passwordJson = new JSONObject();
            try {
                // Only the current and the new password are sent; the confirmation never leaves
                // the device.
                passwordJson.put(ApiKeys.PARAM_CURRENT_PASSWORD_KEY, currentPasswordField.getText().toString());
                passwordJson.put(ApiKeys.PARAM_PASSWORD_KEY, passwordField.getText().toString());
            } catch (JSONException e) {
                // Do nothing
            }
            // The host activity must be a FoodPandaActivity, or this cast throws. Loading is
            // forced so the user sees progress while the change is sent.
            new ChangePasswordRequest(passwordJson, (FoodPandaActivity) getActivity(), new ChangePasswordResponseListener())
                    .withLoadingForced().start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonOk:
                submitPasswords();
                break;
            case R.id.buttonCancel:
                dismiss();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done submits and then returns false, so the event is not reported as consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitPasswords();
        }
        return false;
    }
}
