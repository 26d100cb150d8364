/*
 * A panel for editing a phone number with a country-code prefix. Cancel, submit and (when
 * configuration allows) country-code taps are forwarded to the listener set through initView.
 * Until initView is called, taps are ignored. updateView fills the fields but never blanks them
 * with empty values.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.utils.ConfigurationStore;

public class EditPhoneNumberView extends LinearLayout implements View.OnClickListener {
    /**
     * setupViews sets this as the view's tag, so a parent can find the panel with findViewWithTag.
     */
    public static String TAG = "PhoneNumberEditView";
    private EditPhoneListenerListener phoneListener;
    private FoodPandaTextView countryCodeView;
    private FoodPandaEditText phoneNumberEditText;

    public EditPhoneNumberView(Context context) {
        super(context);
        setupViews();
    }

    public EditPhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public EditPhoneNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditPhoneNumberView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    /**
     * Empty or null arguments leave the current field contents unchanged.
     */
    public void updateView(String number, String countryCode) {
        if (!TextUtils.isEmpty(number)) {
            phoneNumberEditText.setText(number);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            setMobileCountryCode(countryCode);
        }
    }

    private void setupViews() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.sms_verification_bkg);
        int padding = (int) getContext().getResources().getDimension(R.dimen.padding_medium);
        setPadding(padding, 2 * padding, padding, padding);


        LayoutInflater.from(getContext()).inflate(R.layout.edit_phone_number_view, this, true);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        findViewById(R.id.submitPhoneNumber).setOnClickListener(this);
        phoneNumberEditText = (FoodPandaEditText) findViewById(R.id.editPhoneNumber);
        countryCodeView = (FoodPandaTextView) findViewById(R.id.countryCode);

        // The country code is clickable only when the configuration and its API configuration are
        // both present and mark the code as editable.
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
            if (ConfigurationStore.getConfiguration().getApiConfiguration().isMobileCountryCodeEditable()) {
                countryCodeView.setOnClickListener(this);
            }
        }
        phoneNumberEditText.setDrawAtStartOfParent(true);
        phoneNumberEditText.setShouldKeepSpaceForHintAlways(true);
        setTag(TAG);
        updateView(null, null);
    }

    /**
     * The second argument is written into the phone-number field and the third becomes the country
     * code.
     */
    public void initView(String border, String mobileCountryCode, EditPhoneListenerListener listener) {
        this.phoneListener = listener;
        updateView(border, mobileCountryCode);
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        countryCodeView.setText(mobileCountryCode);
    }

    @Override
    public void onClick(View v) {
        if (phoneListener != null) {
            if (v.getId() == R.id.buttonCancel) {
                phoneListener.cancelClicked();
            } else if (v.getId() == R.id.submitPhoneNumber) {
                // Submit passes the displayed country code and the raw typed number; nothing is
                // validated here.
                phoneListener.submitPhoneClicked(countryCodeView.getText().toString(), phoneNumberEditText.getText().toString());
            } else if (v.getId() == R.id.countryCode) {
                phoneListener.onCountryCodeClicked();
            }
        }
    }

    /**
     * Places the cursor after the last character of the number.
     */
    public void setCursorEndPosition() {
        if (phoneNumberEditText != null) {
            phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
        }
    }

    public interface EditPhoneListenerListener {
        void cancelClicked();

        void submitPhoneClicked(String countryCode, String text);

        void onCountryCodeClicked();
    }
}
