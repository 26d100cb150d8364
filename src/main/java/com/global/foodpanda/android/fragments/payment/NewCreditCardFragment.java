/*
 * Collects a new card's number, CVC, holder name and expiry, encrypts them with the configured
 * public key and starts an Adyen payment request for the order passed in through getInstance.
 * getInstance stores cost, order and guest data in the arguments, which PaymentFragment.onCreate
 * reads into mCost, mOrder, mGuestId and mGuestEmail before onCreateView runs. The pay button runs
 * isFormValid, then buildCreditCard and encryption, then picks the guest or the logged-in request,
 * and the inherited mPayResponse handles the reply. The input fields are assigned in initViews and
 * read again by getCardType once a response arrives.
 */
package com.global.foodpanda.android.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FPCheckbox;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.CardFormView;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.payment.CreditCard;
import com.global.foodpanda.android.net.requests.AdyenGuestPayRequest;
import com.global.foodpanda.android.net.requests.AdyenPayRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.payment.AdyenPaymentEncrypter;
import com.global.foodpanda.android.utils.payment.CardUtils;
import com.global.foodpanda.android.utils.payment.EncrypterException;

import java.util.Calendar;
import java.util.TreeMap;

public class NewCreditCardFragment extends PaymentFragment {

    public static final String TAG = "NewCreditCardFragment";
    /**
     * These view fields are assigned in initViews during onCreateView and stay null until then,
     * which is why getCardType checks cardNumberInput for null.
     */
    private FoodPandaEditText cardNumberInput;
    private FoodPandaEditText cvcInput;
    private FoodPandaEditText holderNameInput;
    /**
     * Shown only for logged-in users with Adyen recurring enabled, and its state is sent only on
     * the non-guest request.
     */
    private FPCheckbox saveCardCheckbox;

    /**
     * Values go into the argument Bundle, so they are restored with the fragment; a guestId of 0
     * or a null guestEmail later makes the pay button use the logged-in request.
     */
    public static NewCreditCardFragment getInstance(double cost, String order, int guestId, String guestEmail) {
        NewCreditCardFragment newCreditCardFragment = new NewCreditCardFragment();
        Bundle args = new Bundle();
        args.putDouble(BUNDLE_COST, cost);
        args.putString(BUNDLE_ORDER, order);
        args.putInt(BUNDLE_GUEST_ID, guestId);
        args.putString(BUNDLE_GUEST_EMAIL, guestEmail);
        newCreditCardFragment.setArguments(args);
        return newCreditCardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_credit_card_new, container, false);


        CountryLocalData countryLocalData = ConfigurationStore.getConfiguration();
        // Each step of the chain is null-checked, so a missing configuration, or a list with no
        // form elements, leaves the extra layout hidden.
        if (countryLocalData != null && countryLocalData.getApiConfiguration() != null && countryLocalData.getApiConfiguration().getPaymentConfiguration() != null && countryLocalData.getApiConfiguration().getPaymentConfiguration().getFormElements() != null && countryLocalData.getApiConfiguration().getPaymentConfiguration().getFormElements().size() > 0) {
            v.findViewById(R.id.newCreditCardLayout).setVisibility(View.VISIBLE);
        }
        // The standard card layout is shown whatever the configuration says.
        v.findViewById(R.id.normalCreditCardLayout).setVisibility(View.VISIBLE);
        // initViews must run before the listener is attached, because isFormValid, buildCreditCard
        // and getCardType read the fields it assigns.
        initViews(v);

        ((FoodPandaTextView) v.findViewById(R.id.paymentValue)).setCustomText(R.string.NEXTGEN_YOU_ARE_PAYING_PARAM, Utils.formatCurrency(mCost));
        v.findViewById(R.id.saveCreditCardAndPayButton).setOnClickListener(payClickListener);
        return v;
    }

    private void initViews(View view) {
        cardNumberInput = (FoodPandaEditText) view.findViewById(R.id.creditCardNumberInput);
        cardNumberInput.setShouldKeepSpaceForHintAlways(true);
        cvcInput = (FoodPandaEditText) view.findViewById(R.id.creditCardCVCInput);
        cvcInput.setShouldKeepSpaceForHintAlways(true);

        Spinner expiryMonth = (Spinner) view.findViewById(R.id.expiryMonth);
        Spinner expiryYear = (Spinner) view.findViewById(R.id.expiryYear);
        holderNameInput = (FoodPandaEditText) view.findViewById(R.id.creditCardHolderInput);
        holderNameInput.setShouldKeepSpaceForHintAlways(true);
        saveCardCheckbox = (FPCheckbox) view.findViewById(R.id.saveCreditCardCheckbox);
        // Both the configuration and its API configuration may be null; every case except
        // recurring enabled plus a logged-in user hides the checkbox.
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
            if (ConfigurationStore.getConfiguration().getApiConfiguration().isAdyenRecuringEnabled() && ConfigurationStore.isUserLoggedIn()) {
                saveCardCheckbox.setVisibility(View.VISIBLE);
            } else {
                saveCardCheckbox.setVisibility(View.GONE);
            }
        } else {
            saveCardCheckbox.setVisibility(View.GONE);
        }

        // Index 0 is a placeholder, so the selected item is a "MM" string until the user picks a
        // month; the form check rejects the placeholder entry.
        String[] monthNames = {"MM", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        final ArrayAdapter adapterMonth = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, monthNames);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expiryMonth.setAdapter(adapterMonth);

        // Index 0 holds the placeholder and indices 1 to 20 hold 20 consecutive years starting
        // with the current one: the counter starts one above yearNow, so for a current year Y, i =
        // Y+1 writes index 1 with Y and i = Y+20 writes index 20 with Y+19.
        String[] years = new String[21];
        years[0] = "YYYY";
        int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = yearNow + 1; i < yearNow + 21; i++) {
            years[i - yearNow] = Integer.toString(i - 1);
        }

        final ArrayAdapter adapterYear = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, years);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expiryYear.setAdapter(adapterYear);

        if ("staging".equalsIgnoreCase("live")) {
            cardNumberInput.setText("5555444433331111");
            expiryMonth.setSelection(5);
            expiryYear.setSelection(2);
            holderNameInput.setText("Test+Tester");
            cvcInput.setText("737");
        }
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_PAYMENT);
    }

    @Override
    protected String getScreenName() {
        return "Create Credit Card Screen";
    }

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When validation fails nothing is sent; isFormValid has already marked the fields in
            // error.
            if (isFormValid()) {
                String jsonData = null;
                try {
                    // Encryption runs only when a public key is configured, and the card is
                    // serialized with toString first; a missing key or an EncrypterException
                    // leaves jsonData null, which leads to the error toast below.
                    jsonData = (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey() != null) ? new AdyenPaymentEncrypter(ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey()).encrypt(buildCreditCard().toString()) : null;
                } catch (EncrypterException e) {
                }
                if (jsonData != null) {
                    TreeMap<String, String> params = null;
                    // The card form view may be absent from this layout; then params stays null
                    // and is passed to the request as it is.
                    CardFormView cardFormView = (CardFormView) getView().findViewById(R.id.cardForm);
                    if (cardFormView != null) {
                        params = cardFormView.getParams(null);
                    }
                    // Guest checkout needs both a non-zero guest id and an email; guest payments
                    // send false where logged-in payments pass the checkbox state.
                    if (mGuestEmail != null && mGuestId != 0) {
                        new AdyenGuestPayRequest(mGuestId, mGuestEmail, params, mCost, mOrder, jsonData, false, null, NewCreditCardFragment.this, mPayResponse).withLoadingForced().start();
                    } else {
                        new AdyenPayRequest(params, mCost, mOrder, jsonData, saveCardCheckbox.isChecked(), null, NewCreditCardFragment.this, mPayResponse).withLoadingForced().start();
                    }
                } else {
                    Utils.showToast(getActivity(), R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                }
            }
        }
    };

    /**
     * Every field is checked instead of stopping at the first error, so all empty fields get their
     * error shown in one pass; text fields are checked for emptiness only.
     */
    private boolean isFormValid() {
        boolean errorFound = false;
        if (cvcInput.length() == 0) {
            cvcInput.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            errorFound = true;
        }
        if (holderNameInput.length() == 0) {
            holderNameInput.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            errorFound = true;
        }
        if (cardNumberInput.length() == 0) {
            cardNumberInput.setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            errorFound = true;
        }
        // Without a view the spinner and card form checks are skipped, so the result rests on the
        // text fields alone.
        if (getView() != null) {
            Spinner expiryMonth = (Spinner) getView().findViewById(R.id.expiryMonth);
            Spinner expiryYear = (Spinner) getView().findViewById(R.id.expiryYear);
            // Position 0 is the MM or YYYY placeholder and -1 means nothing is selected, so a
            // spinner left on either fails the check.
            if (expiryMonth.getSelectedItemPosition() <= 0 || expiryYear.getSelectedItemPosition() <= 0) {
                Utils.showToast(getActivity(), R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
                errorFound = true;
            }
            CardFormView cardFormView = (CardFormView) getView().findViewById(R.id.cardForm);
            if (cardFormView != null && cardFormView.getVisibility() == View.VISIBLE) {
                // validateInputs sits before the || so it always runs and shows its own errors,
                // even when an earlier error was already found.
                errorFound = !BaseAccountView.validateInputs(cardFormView) || errorFound;
            }
        }
        return !errorFound;
    }

    /**
     * @return {@link com.global.foodpanda.android.data.models.payment.CreditCard} object built from filled data
     */
    private CreditCard buildCreditCard() {
        // With no view the method returns null; otherwise the builder gets the current time and
        // the entered values.
        final View view = getView();
        CreditCard creditCard = null;

        if (view != null) {
            // These locals shadow the fields of the same name and look the same views up again
            // from the fragment's view.
            final FoodPandaEditText cvcInput = (FoodPandaEditText) view.findViewById(R.id.creditCardCVCInput);
            final Spinner expiryMonth = (Spinner) view.findViewById(R.id.expiryMonth);
            final Spinner expiryYear = (Spinner) view.findViewById(R.id.expiryYear);
            final FoodPandaEditText holderNameInput = (FoodPandaEditText) view.findViewById(R.id.creditCardHolderInput);

            // Spaces are stripped from the number, e.g. "5555 4444" becomes "55554444"; expiry
            // comes from the selected spinner text, which isFormValid has already required to be a
            // real month and year.
            creditCard = new CreditCard.Builder(Calendar.getInstance().getTime())
                    .number(cardNumberInput.getText().toString().replace(" ", ""))
                    .cvc(cvcInput.getText().toString())
                    .expiryMonth(expiryMonth.getSelectedItem().toString())
                    .expiryYear(expiryYear.getSelectedItem().toString())
                    .holderName(holderNameInput.getText().toString())
                    .build();
        }

        return creditCard;
    }

    @Override
    protected String getCardType() {
        // Spaces are stripped the same way as in buildCreditCard before the type is detected;
        // before initViews runs the result is an empty string.
        return cardNumberInput != null ? CardUtils.getCreditCardType(cardNumberInput.getText().toString().replace(" ", "")) : "";
    }
}
