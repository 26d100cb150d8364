/*
 * Builds a payment form from the API payment configuration, reusing UserFormView's construction
 * and data handling. The card number element gets its own layout through inflateEditText. When
 * values are collected, its spaces are stripped through addFieldValue. After the inherited
 * constructor has built the fields, the card number view is looked up by a tag equal to its field
 * name and exposed to callers.
 */
package com.global.foodpanda.android.custom.views.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.custom.views.checkout.CreditCardNumberEditText;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.utils.ConfigurationStore;

import java.util.Map;

public class CardFormView extends UserFormView {

    private FoodPandaEditText creditCardNumber;

    public CardFormView(Context context) {
        super(context);
        initialize();
    }

    public CardFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CardFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public CardFormView(Context context, AttributeSet attrs, int defStyle,
                        int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize();
    }

    /**
     * Runs after super(...) has already built the form, so the tag lookup searches the finished
     * fields. findViewWithTag yields null when no descendant has this tag, and
     * getCreditCardNumberEditText then returns null.
     */
    private void initialize() {
        creditCardNumber = (FoodPandaEditText) findViewWithTag(
                "payment_handler_adyen_cse_payment_type[adyen-encrypted-form-number]");
    }

    /**
     * Called during the superclass constructor; null, when the configuration or its API part is
     * missing, leaves the form empty.
     */
    @Override protected FormConfiguration getFormConfig() {
        return (ConfigurationStore.getConfiguration() != null) &&
               (ConfigurationStore.getConfiguration().getApiConfiguration() != null) ?
               ConfigurationStore.getConfiguration().getApiConfiguration().getPaymentConfiguration() : null;
    }

    public FoodPandaEditText getCreditCardNumberEditText() {

        return creditCardNumber;
    }

    @Override
    protected FormElementEditText inflateEditText(FormElement element, Context context, ViewGroup parent) {

        if (TextUtils.equals(element.getFieldName(),
                "payment_handler_adyen_cse_payment_type[adyen-encrypted-form-number]")) {

            return (FormElementEditText) LayoutInflater.from(context).inflate(R.layout.credit_card_number_line, parent, false);

        } else {

            return super.inflateEditText(element, context, parent);
        }
    }

    /**
     * Spaces are removed only from CreditCardNumberEditText values, so a number shown as '1234
     * 5678' is collected as '12345678'. Every other view goes through the base handling.
     */
    @Override protected void addFieldValue(View child, Map<String, String> map) {

        if (child instanceof CreditCardNumberEditText) {

            addFieldToMap(((FormElementEditText) child).getFieldName(), ((FormElementEditText) child).getText()
                                                                                                     .toString()
                                                                                                     .replace(" ", ""),
                map);

        } else {

            super.addFieldValue(child, map);
        }
    }
}
