/*
 * Renders one order status message from a MessageObject: a yes/no question block or an
 * additional-messages block, a title with optional body text, an optional line with the customer's
 * phone number, and the message time. The constructor inflates the layout and wires the buttons,
 * but content appears only once initView supplies the message and redraws. Button clicks are
 * reported, with that same message, to an OrderStatusMessageListener.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.orderStatus.MessageObject;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

import java.util.TreeMap;

public class OrderStatusMessageView extends OrderStatusBaseMessageView implements View.OnClickListener {
    public static String TAG = "OrderedArrivedView";
    private MessageObject message;
    private OrderStatusMessageListener listener;

    public OrderStatusMessageView(Context context) {
        super(context);
        initViews();
    }

    public OrderStatusMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderStatusMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderStatusMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void setTimeTextView(TextView textView) {
        if (message != null) {
            if (message.date != null) {
                // Formats only the time of day, in the device's 12- or 24-hour style from
                // DateFormat.getTimeFormat; a null message or date leaves the text unchanged.
                textView.setText(DateFormat.getTimeFormat(getContext()).format(message.date.getTime()));
            }
        }
    }

    private void updateViews() {
        if (message != null) {
            if (message.isQuestion) {
                findViewById(R.id.questionsLayout).setVisibility(VISIBLE);
                findViewById(R.id.additionalMessagesLayout).setVisibility(GONE);
            } else {
                findViewById(R.id.questionsLayout).setVisibility(GONE);
                findViewById(R.id.additionalMessagesLayout).setVisibility(VISIBLE);
            }
            FoodPandaTextView title = (FoodPandaTextView) findViewById(R.id.title);
            // A positive resource id makes the resource the title and messageText an optional
            // body; otherwise messageText itself becomes the title and the body is hidden.
            if (message.titleTextResource > 0) {
                title.setCustomText(message.titleTextResource);
                if (!TextUtils.isEmpty(message.messageText)) {
                    findViewById(R.id.message).setVisibility(VISIBLE);
                    ((TextView)findViewById(R.id.message)).setText(message.messageText);
                }
            } else {
                title.setText(message.messageText);
                findViewById(R.id.message).setVisibility(GONE);
            }
            if (message.shouldDisplayPhoneNumber) {
                findViewById(R.id.phoneNumberLabel).setVisibility(VISIBLE);
                TreeMap<String, String> customerData = null;
                // Guest customer data is read after the account data and wins when both are
                // present.
                if (ConfigurationStore.getCustomerData() != null) {
                    customerData = ConfigurationStore.getCustomerData();
                }
                if (ConfigurationStore.getGuestCustomerData() != null) {
                    customerData = ConfigurationStore.getGuestCustomerData();
                }
                // Joins country code and number with no separator, skipping a missing part; e.g.
                // code "+49" and number "1701234" give "+491701234".
                String phoneNumber = "";
                String number = customerData != null ? customerData.get("mobile_number") : null;
                String code = customerData != null ? customerData.get("mobile_country_code") : null;
                if (code != null) {
                    phoneNumber += code;
                }
                if (number != null) {
                    phoneNumber += number;
                }
                String translation = TranslationUtils.getInstance()
                        .loadString(getContext(), null, null, R.string.NEXTGEN_YOUR_PHONE_NUMBER_IS_PARAM, phoneNumber);
                SpannableString fooditemText = new SpannableString(translation);
                // Locates the number inside the translated sentence so only that part gets the
                // other typeface; if the translation does not contain it, indexOf gives -1 and the
                // text stays plain.
                int startIndex = translation.indexOf(phoneNumber);
                if (startIndex >= 0) {
                    fooditemText.setSpan(
                            new CustomTypefaceSpan("", TypefaceFactory.getFont(getContext(), 1)), startIndex,
                            startIndex + phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ((FoodPandaTextView)findViewById(R.id.phoneNumberLabel)).setText(fooditemText);
            } else {
                findViewById(R.id.phoneNumberLabel).setVisibility(GONE);
            }
            setTimeTextView(((TextView)findViewById(R.id.currentTime)));
        }
    }

    private void initViews() {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls right after can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.order_status_final_message, this, true);
        findViewById(R.id.no).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);
        setTag(TAG);
        // message is still null here, so this call draws nothing; initView redraws once a message
        // is set.
        updateViews();
    }

    /**
     * Stores the message and listener and redraws; with a null listener, clicks are ignored.
     */
    public void initView(MessageObject message, OrderStatusMessageListener orderStatusMessageListener) {
        this.message = message;
        this.listener = orderStatusMessageListener;
        updateViews();
    }

    @Override public void onClick(View v) {
        if (listener != null) {
            // Only yes and no carry this listener, so any click that is not yes counts as no.
            if (v.getId() == R.id.yes) {
                listener.yesClicked(message);
            } else {
                listener.noClicked(message);
            }
        }
    }

    public interface OrderStatusMessageListener {
        void yesClicked(MessageObject message);

        void noClicked(MessageObject message);
    }
}
