/*
 * Pays an order with a stored recurring card: getInstance puts the card, cost and order into the
 * arguments, onCreate reads the card back after the base class reads cost and order, and
 * onCreateView shows the card's holder, last digits, brand and icon. When 3-D Secure and recurring
 * are both enabled a CVC field is shown and assigned; onClick then validates, encrypts a card
 * holding only that CVC and sends an AdyenPayRequest carrying the saved card's id. Replies go to
 * the inherited mPayResponse, which reads the brand through getCardType.
 */
package com.global.foodpanda.android.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.CardFormView;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.payment.CreditCard;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.net.requests.AdyenPayRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.payment.AdyenPaymentEncrypter;
import com.global.foodpanda.android.utils.payment.EncrypterException;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * this class is for paying an order with saved card
 */
public class SavedCreditCardPay extends PaymentFragment implements View.OnClickListener {

    /**
     * Read from the "card" argument in onCreate; when it is null no card details are filled in and
     * the pay button gets no listener.
     */
    private RecurringCreditCard savedCard;
    /**
     * Assigned only when the CVC confirmation section is shown and null otherwise; isFormValid and
     * onClick both treat null as no CVC required.
     */
    private FoodPandaEditText cvcInput;


    /**
     * Guest id and email are not stored, and payWithSavedCard uses only the non-guest
     * AdyenPayRequest.
     */
    public static SavedCreditCardPay getInstance(RecurringCreditCard recurringCreditCard, double cost, String order) {
        SavedCreditCardPay fragment = new SavedCreditCardPay();
        Bundle arguments = new Bundle();
        arguments.putParcelable("card", recurringCreditCard);
        arguments.putDouble(BUNDLE_COST, cost);
        arguments.putString(BUNDLE_ORDER, order);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so mCost, mOrder and the login state are read alongside
        // the card.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            savedCard = getArguments().getParcelable("card");
        }
    }

    /**
     * Upper-cases only the first character, using the English locale so the result does not depend
     * on the device language; e.g. "visa" becomes "Visa", while null and empty strings come back
     * unchanged.
     */
    private String capitalize(final String line) {
        if (line != null && line.length() > 0) {
            return line.substring(0, 1).toUpperCase(Locale.ENGLISH) + line.substring(1);
        } else {
            return line;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.saved_card_pay, container, false);

        ((FoodPandaTextView) v.findViewById(R.id.paymentValue)).setCustomText(R.string.NEXTGEN_YOU_ARE_PAYING_PARAM, Utils.formatCurrency(mCost));

        if (savedCard != null) {
            ((FoodPandaTextView) v.findViewById(R.id.holderName)).setText(savedCard.getHolderName());
            ((FoodPandaTextView) v.findViewById(R.id.cardNumber)).setCustomText(R.string.NEXTGEN_CARD_NUMBER_HIDDEN_PARAMETER, savedCard.getEndNumber());
            ((TextView) v.findViewById(R.id.cardName)).setText(capitalize(savedCard.getBrand()));

            // The icon resource is looked up by a name built from the brand, e.g. brand "visa"
            // gives "card_visa_small"; a result of 0 or less is treated as no drawable and the
            // image is hidden.
            int cardDrawable = Utils.getResId("card_" + savedCard.getBrand() + "_small");
            ImageView cardImageView = (ImageView) v.findViewById(R.id.cardImage);
            if (cardDrawable > 0) {
                cardImageView.setImageResource(cardDrawable);
                cardImageView.setVisibility(View.VISIBLE);
            } else {
                cardImageView.setVisibility(View.GONE);
            }
            // The listener is set only inside this branch, so without a saved card the button does
            // nothing.
            v.findViewById(R.id.saveCreditCardAndPayButton).setOnClickListener(this);

            CountryLocalData countryLocalData = ConfigurationStore.getConfiguration();
            if (countryLocalData != null && countryLocalData.getApiConfiguration() != null) {
                ApiConfiguration apiConfiguration = ConfigurationStore.getConfiguration().getApiConfiguration();
                // The CVC confirmation needs both flags; with either one off, cvcInput stays null.
                if (apiConfiguration.isAdyen3dsEnabled() && apiConfiguration.isAdyenRecuringEnabled()) {
                    v.findViewById(R.id.cvcConfirmation).setVisibility(View.VISIBLE);
                    cvcInput = (FoodPandaEditText) v.findViewById(R.id.creditCardCVCInput);
                }

                // As on the new-card screen, the extra layout shows only when at least one payment
                // form element is configured.
                if (apiConfiguration.getPaymentConfiguration() != null && apiConfiguration.getPaymentConfiguration().getFormElements() != null && apiConfiguration.getPaymentConfiguration().getFormElements().size() > 0) {
                    v.findViewById(R.id.newCreditCardLayout).setVisibility(View.VISIBLE);
                }
            }
        }
        return v;
    }


    @Override
    protected String getCardType() {
        return savedCard.getBrand();
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_CREDIT_CARD_DETAILS);
    }

    @Override
    protected String getScreenName() {
        return "Saved Credit Card Screen Details";
    }

    /**
     * used to pay an order with saved recurring card.
     *
     * @param adyenEncryptedData string created from {@link AdyenPaymentEncrypter#encrypt(String)}
     */
    private void payWithSavedCard(final String adyenEncryptedData, Map<String, String> additionalParams) {
        // The saved card id is turned into a string by appending an empty string, e.g. 42 gives
        // "42", and is sent with true in the flag position the new-card screen fills from its
        // checkbox.
        new AdyenPayRequest(additionalParams, mCost, mOrder, adyenEncryptedData, true, savedCard.getId() + "", this, mPayResponse).start();
    }

    private boolean isFormValid() {
        boolean errorFound = false;
        // The CVC is required only when its field exists; a visible card form is then validated,
        // with validateInputs placed before the || so its errors always display.
        if (cvcInput != null && cvcInput.getText().toString().length() == 0) {
            cvcInput.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            errorFound = true;
        }
        if (getView() != null) {
            CardFormView cardFormView = (CardFormView) getView().findViewById(R.id.cardForm);
            if (cardFormView != null && cardFormView.getVisibility() == View.VISIBLE) {
                errorFound = !BaseAccountView.validateInputs(cardFormView) || errorFound;
            }
        }
        return !errorFound;
    }

    @Override
    public void onClick(View v) {
        CreditCard card;
        String jsonData = null;
        // Clicks from other views, or with an invalid form, are ignored.
        if (v.getId() == R.id.saveCreditCardAndPayButton && isFormValid()) {
            TreeMap<String, String> params = null;
            CardFormView cardFormView;
            if (getView() != null && (cardFormView = (CardFormView) getView().findViewById(R.id.cardForm)) != null) {
                params = cardFormView.getParams(null);
            }

            // The encrypted payload carries only the CVC, with number, expiry and holder name set
            // to null; the card itself is identified by the id sent in payWithSavedCard.
            if (cvcInput != null && savedCard != null) {
                card = new CreditCard.Builder(Calendar.getInstance().getTime())
                        .number(null)
                        .cvc(cvcInput.getText().toString())
                        .expiryMonth(null)
                        .expiryYear(null)
                        .holderName(null)
                        .build();

                try {
                    // A missing public key or an EncrypterException leaves jsonData null.
                    if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey() != null) {
                        jsonData = new AdyenPaymentEncrypter(ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey()).encrypt(card.toString());
                    }
                } catch (EncrypterException e) {
                }
            }
            // The request is sent even when jsonData is null, which is the case whenever no CVC
            // field was shown.
            payWithSavedCard(jsonData, params);
        }
    }


}
