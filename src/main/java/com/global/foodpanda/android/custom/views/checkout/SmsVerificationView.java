/*
 * Compound panel for entering an SMS verification code: it inflates its own layout, shows a
 * message with the phone number in bold, and reports submit and resend actions to an
 * OrderVerificationListener. A caller binds it with initView, then drives the resend countdown
 * through updateTimer and finishTimer, and marks a rejected code with setError. The code reaches
 * the listener either from the submit button or automatically when the field holds four
 * characters. Until initView supplies a listener, clicks and typing produce no callbacks.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

public class SmsVerificationView extends LinearLayout implements TextWatcher,
        View.OnClickListener {
    
    private FoodPandaTextView messageView, resendCodeView, timeLeftView;
    private FoodPandaEditText codeEditText;
    private OrderVerificationListener listener;
    /**
     * Set as this view's tag in initViews, so a parent can find the panel with
     * findViewWithTag(TAG).
     */
    public static String TAG = "SMSVerificationView";
    
    public SmsVerificationView(Context context) {
        super(context);
        initViews();
    }
    
    public SmsVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
	    
    }
	    
    public SmsVerificationView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        
    }
    
    @TargetApi(21)
    public SmsVerificationView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        
    }
    
    /**
     * Formats the translated verification message around phoneNumber and bolds the first place the
     * number occurs; for example, with the text "Code sent to 555" and the number "555", the bold
     * span covers characters 13 to 16. If the translation omits the number, indexOf gives -1 and
     * the text is shown unstyled, while a null or empty number leaves the current text untouched.
     */
    public void updateView(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            String message = TranslationUtils.getInstance().loadString(
                    getContext(), null, null, R.string.NEXTGEN_VERIFICATION_MSG,
                    phoneNumber);
            SpannableString spannableString = new SpannableString(message);
            int start = message.indexOf(phoneNumber);
            if (start >= 0) {
                spannableString
                        .setSpan(new CustomTypefaceSpan("", TypefaceFactory.getFont(
                                getContext(), Typeface.BOLD)), start, start
                                + phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            messageView.setText(spannableString);
        }
    }
    
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.sms_verification_bkg);
        int padding = (int) getContext().getResources().getDimension(R.dimen.padding_medium);
        // Top padding is twice the medium padding; the other sides use it once.
        this.setPadding(padding, 2*padding, padding, padding);
        // Attaches the layout to this LinearLayout, so every findViewById below searches that
        // inflated content.
        LayoutInflater.from(getContext()).inflate(R.layout.sms_verification_code_view, this, true);
        findViewById(R.id.submit).setOnClickListener(this);
        setTag(TAG);
        
        messageView = (FoodPandaTextView) findViewById(R.id.msg);
        resendCodeView = (FoodPandaTextView) findViewById(R.id.resendCode);
        codeEditText = (FoodPandaEditText) findViewById(R.id.confirmationCode);
        codeEditText.addTextChangedListener(this);
        resendCodeView.setOnClickListener(this);
        timeLeftView = (FoodPandaTextView) findViewById(R.id.timeLeftView);
        updateView(null);
    }
    
    public interface OrderVerificationListener {
        void submitCodeClicked(String code);
        void resendCodeClicked();
    }
    
    /**
     * Stores the listener for submit and resend callbacks and refreshes the message; a null
     * listener makes onClick and auto-submit do nothing.
     */
    public void initView(String phoneNumber, OrderVerificationListener listener) {
        this.listener = listener;
        updateView(phoneNumber);
    }
    
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Submit sends the field's current text whatever its length, then clears any error
            // styling; resend only notifies the listener.
            if (v.getId() == R.id.submit) {
                listener.submitCodeClicked(codeEditText.getText().toString());
                removeError();
            } else if (v.getId() == R.id.resendCode) {
                listener.resendCodeClicked();
            }
            
        }
        
    }
    
    /**
     * Swaps the resend link for the countdown label and fills in time; the caller supplies each
     * tick and must call finishTimer to bring the link back.
     */
    public void updateTimer(String time) {
        resendCodeView.setVisibility(GONE);
        timeLeftView.setVisibility(VISIBLE);
        String message = TranslationUtils.getInstance().loadString(
                getContext(), null, null, R.string.NEXTGEN_RESEND_CODE_IN_SECONDS_PARAM,
                time);
        timeLeftView.setText(message);
    }
    
    public void finishTimer() {
        resendCodeView.setVisibility(VISIBLE);
        timeLeftView.setVisibility(GONE);
    }
    
    /**
     * Marks the code field as rejected with a red background and red text; the next edit or submit
     * undoes it through removeError.
     */
    public void setError() {
        if (codeEditText != null) {
            codeEditText.setBackgroundResource(R.drawable.cvc_background_error);
            codeEditText.setTextColor(getResources().getColor(R.color.red_error_edit_text));
        }
        
    }
    
    public void removeError() {
        if (codeEditText != null) {
            codeEditText.setBackgroundResource(R.drawable.cvc_background);
            codeEditText.setTextColor(Color.BLACK);
        }
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // submit verification code once exactly 4 characters are entered
        removeError();
        // Only the exact length triggers a submit: typing a fifth character does not submit, but
        // deleting back from five to four submits again.
        if (s != null && s.length() == 4) {
            if (listener != null && codeEditText != null) {
                listener.submitCodeClicked(codeEditText.getText().toString());
            }
        }
    }
    
    /**
     * setText fires afterTextChanged, so a four-character code set here clears the error and goes
     * to the listener straight away.
     */
    public void setVerificationCode(String code) {
        if (codeEditText != null) {
            codeEditText.setText(code);
        }
    }
}
