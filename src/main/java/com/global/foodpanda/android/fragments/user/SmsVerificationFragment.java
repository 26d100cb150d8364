/*
 * Runs SMS verification of the user's phone number. Each onCreate requests an SMS code and
 * schedules a status poll every 60 seconds. Every finished SMS send, whether it succeeds or fails,
 * starts a 60-second countdown on the confirmation view. The user can submit a code, ask for a
 * resend, or flip to a phone editor; the editor PUTs the new number, stores the returned data,
 * flips back and sends a fresh SMS. A confirmed code result or a poll reporting confirmation ends
 * the activity with RESULT_OK, and phoneNumber and countryCode are shared by both views and kept
 * across recreation.
 */
package com.global.foodpanda.android.fragments.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.MobileCodeCallback;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.EditPhoneNumberView;
import com.global.foodpanda.android.custom.views.checkout.SmsVerificationView;
import com.global.foodpanda.android.data.models.MobileCountryCode;
import com.global.foodpanda.android.data.models.smsVerification.Verification;
import com.global.foodpanda.android.fragments.pickers.MobileCodePicker;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetVerificationNeededRequest;
import com.global.foodpanda.android.net.requests.PostSendSmsVerificationSmsRequest;
import com.global.foodpanda.android.net.requests.PostVerificationCodeRequest;
import com.global.foodpanda.android.net.requests.PutUserPhoneNumberRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.ViewUtils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import java.util.TreeMap;

public class SmsVerificationFragment extends FoodpandaFragment implements View.OnClickListener, EditPhoneNumberView.EditPhoneListenerListener, SmsVerificationView.OrderVerificationListener {

    /**
     * Created with the no-argument Handler constructor, so it uses the creating thread's looper.
     * It only runs the poll and is cleared in onDestroy.
     */
    private final Handler handler = new Handler();
    /**
     * Each run posts itself again 60000 ms later from the finally block, which also runs after the
     * return in the catch. Polling therefore continues until onDestroy removes the callbacks.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // reschedule the next poll even if this one fails
            try {
                pollVerificationStatus();
            } catch (Exception e) {
                return;
            } finally {
                handler.postDelayed(this, 60000);
            }
        }
    };
    private SmsVerificationView confirmationView;
    private EditPhoneNumberView phoneView;
    private View changeNumberView;
    private String phoneNumber;
    private String countryCode;

    /**
     * Counts down 60 seconds in 1-second ticks and shows whole seconds left. For example,
     * millisUntilFinished 59800 divided by 1000 gives "59". The view may be null before
     * onCreateView or after it, hence the checks.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long secondsRemaining = millisUntilFinished / 1000;
            if(confirmationView != null){
                confirmationView.updateTimer(secondsRemaining + "");
            }
        }

        @Override
        public void onFinish() {
            if(confirmationView != null){
                confirmationView.finishTimer();
            }
        }
    };

    /**
     * Returns an empty bundle; the fragment reads no arguments.
     */
    public static Bundle getParamsForFragment() {
        return new Bundle();
    }

    public static SmsVerificationFragment getInstance() {
        SmsVerificationFragment fragment = new SmsVerificationFragment();
        fragment.setArguments(getParamsForFragment());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            countryCode = savedInstanceState.getString("mobile_country_code");
        }
        // Runs on every onCreate, including after recreation, so a recreated screen sends another
        // SMS and starts a new poll schedule.
        sendSmsCode();
        handler.postDelayed(pollRunnable, 60000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sms_verification_layout, container, false);
        confirmationView = (SmsVerificationView)v.findViewById(R.id.confirmationView);
        phoneView = (EditPhoneNumberView)v.findViewById(R.id.editPhoneView);

        FoodPandaTextView phoneButton = (FoodPandaTextView)v.findViewById(R.id.buttonChangePhone);
        phoneButton.setOnClickListener(this);
        changeNumberView = v.findViewById(R.id.changeNumberView);
        loadPhoneFields();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pollRunnable);
        countdownTimer.cancel();
    }

    /**
     * Without a restored number, it takes the number and country code from the registered customer
     * data first, then from the guest data. Missing keys leave phoneNumber empty and countryCode
     * unchanged. For example, "+49" and "1511234" give the confirmation view "+491511234".
     */
    private void loadPhoneFields() {
        if(TextUtils.isEmpty(phoneNumber)){
            phoneNumber = "";
            TreeMap<String, String> data = null;
            if(ConfigurationStore.getCustomerData() != null) {
                data = ConfigurationStore.getCustomerData();
            }
            if(data == null) {
                if(ConfigurationStore.getGuestCustomerData() != null) {
                    data = ConfigurationStore.getGuestCustomerData();
                }
            }
            if(data != null){
                String number = data.get("mobile_number");
                String countryCode = data.get("mobile_country_code");
                if(countryCode != null){
                    this.countryCode = countryCode;
                }
                if(number != null){
                    phoneNumber = number;
                }
            }
        }
        confirmationView.initView(countryCode + phoneNumber, this);
        phoneView.initView(phoneNumber, countryCode, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("mobile_country_code", countryCode);
    }

    @Override
    protected String getScreenName() {
        return "SMS Verification Screen";
    }

    @Override
    public void submitCodeClicked(String code) {
        new PostVerificationCodeRequest(code, new CodeVerificationListener(), this).withLoadingForced().start();
    }

    /**
     * changeNumberView is GONE only while the phone editor is showing. In that state, back flips
     * to the confirmation view and is consumed; otherwise it returns false and default back
     * handling applies.
     */
    @Override
    public boolean handleBackLocally() {
        boolean handled = false;
        if(changeNumberView != null && changeNumberView.getVisibility() == View.GONE) {
            handled = true;
            showConfirmationView();
        }
        return handled;
    }

    @Override
    public void resendCodeClicked() {
        sendSmsCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonChangePhone:
                // Prefills the editor with the current values. Hiding changeNumberView marks the
                // editing state that handleBackLocally checks.
                phoneView.updateView(phoneNumber, countryCode);
                ViewUtils.replaceViewWithRotation(confirmationView, phoneView);
                phoneView.setCursorEndPosition();
                changeNumberView.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void cancelClicked() {
        showConfirmationView();
    }

    /**
     * Used by cancel, by back, and after a successful phone update. It refreshes the shown number
     * before rotating back.
     */
    private void showConfirmationView() {
        if(confirmationView != null) {
            confirmationView.updateView(phoneNumber);
            ViewUtils.replaceViewWithRotation(phoneView, confirmationView);
        }
        if(changeNumberView != null) {
            changeNumberView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void submitPhoneClicked(String ccode, String phone) {
        // The new values are kept even if the update request fails, so the editor and any later
        // resend use them.
        countryCode = ccode;
        phoneNumber = phone;
        new PutUserPhoneNumberRequest(countryCode, phoneNumber, new PhoneUpdateListener(), this).withLoadingForced().start();
    }

    @Override
    public void onCountryCodeClicked() {
        // The country code picker opens only when the API configuration allows editing the code.
        if(ConfigurationStore.getConfiguration().getApiConfiguration().isMobileCountryCodeEditable()) {
            MobileCodePicker.getDialog(getActivity(), new MobileCodeCallback() {
                @Override
                public void onCodeSelected(MobileCountryCode mobileCountryCode) {
                    // The stored code gets a "+" prefix, and the phone view shows it so: the
                    // submit sends what the view shows.
                    countryCode = "+" + mobileCountryCode.getMobileCode();
                    phoneView.setMobileCountryCode(countryCode);
                }
            }).show();
        }
    }

    private void sendSmsCode() {
        new PostSendSmsVerificationSmsRequest(new SendSmsListener(), this).withLoadingForced().start();
    }

    private void pollVerificationStatus() {
        // Runs in the background with no fragment reference. A result only finishes the activity
        // when it reports the number as confirmed.
        new GetVerificationNeededRequest(new VerificationPollListener(), null).start();
    }

    /**
     * Only fills the code field; the code is not submitted here.
     */
    public void onSmsRecieved(String code) {
        if(confirmationView != null) {
            confirmationView.setVerificationCode(code);
        }
    }

    private void showVerificationError() {
        if(confirmationView != null) {
            confirmationView.setError();
        }
    }

    /**
     * A late response may find no activity, so nothing is finished in that case.
     */
    private void finishWithSuccess() {
        if(getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Both outcomes start the countdown, so the resend wait applies even when sending failed.
     */
    class SendSmsListener implements VolleyListener<Void> {

        @Override
        public void onResponse(Void response) {
            onSmsSent(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            countdownTimer.start();
        }

        public void onSmsSent(Void response) {
            countdownTimer.start();
        }
    }

    class VerificationPollListener implements VolleyListener<Verification> {

        @Override
        public void onResponse(Verification response) {
            onPollResult(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        /**
         * Only a confirmed result ends the screen. Otherwise the screen waits for the next poll.
         */
        public void onPollResult(Verification response) {
            if(response != null && response.isMobileConfirmed()){
                finishWithSuccess();
            }
        }
    }

    class CodeVerificationListener implements VolleyListener<Verification> {

        @Override
        public void onResponse(Verification response) {
            onCodeResult(response);
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            showVerificationError();
        }

        /**
         * A null response changes nothing. An unconfirmed response shows the same error as a
         * failed request.
         */
        public void onCodeResult(Verification response) {
            if(response != null){
                if(response.isMobileConfirmed()){
                    finishWithSuccess();
                } else {
                    showVerificationError();
                }
            }
        }
    }

    class PhoneUpdateListener implements VolleyListener<TreeMap<String, String>> {

        @Override
        public void onResponse(TreeMap<String, String> response) {
            onPhoneUpdated(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        /**
         * Replaces the token only when the response carries one and OAuth data exists. The
         * response goes to the registered customer store if present, otherwise the guest store.
         * The view flips back only while the fragment is attached, but a new SMS is sent to the
         * updated number either way.
         */
        public void onPhoneUpdated(TreeMap<String, String> response) {
            if(response != null && response.containsKey("token") && Network.getOAuthData() != null){
                Network.getOAuthData().setToken(response.get("token"));
            }
            if(response != null) {
                if (ConfigurationStore.getCustomerData() != null) {
                    ConfigurationStore.saveCustomerData(response);
                } else if (ConfigurationStore.getGuestCustomerData() != null) {
                    ConfigurationStore.saveGuestCustomerData(response);
                }
                if(isAdded() && !isDetached()) {
                    showConfirmationView();
                }
                sendSmsCode();
            }
        }

    }

}
