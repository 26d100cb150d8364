package com.global.foodpanda.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.HostedPaymentData;
import com.global.foodpanda.android.data.models.payment.PayResponse;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.fragments.payment.NewCreditCardFragment;
import com.global.foodpanda.android.fragments.payment.SavedCreditCardPay;
import com.global.foodpanda.android.fragments.payment.SavedCreditCardsFragment;
import com.global.foodpanda.android.fragments.payment.SecureFragment;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.Adyen3DSecure;
import com.global.foodpanda.android.net.requests.GetCustomerCreditCardsRequest;
import com.global.foodpanda.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Card payment of a placed order, started for result by the checkout. Logged-in customers first
 * see their saved cards, guests and customers without cards the new card form; a hosted payment
 * page opens in the web view. The activity ends with RESULT_OK when the order is paid and with
 * RESULT_PAYMENT_FAILED otherwise.
 */
public class CardPaymentActivity extends FoodPandaActivity {

    public static final String EXTRA_COST = "cost";
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_GUEST_ID = "guest_id";
    public static final String EXTRA_GUEST_EMAIL = "guest_email";
    public static final String EXTRA_HOSTED_PAYMENT = "hosted_payment";
    /**
     * The same result code the payment fragments give a refused payment.
     */
    public static final int RESULT_PAYMENT_FAILED = 88;

    /**
     * These are read only from the extras. Without extras they stay 0 and null, and isGuestPayment
     * then treats the payer as logged in.
     */
    private double cost;
    private String orderCode;
    private int guestId;
    private String guestEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);
        updateTitle(R.string.NEXTGEN_PAYMENT);

        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        HostedPaymentData hostedPaymentData = null;
        if (extras != null) {
            cost = extras.getDouble(EXTRA_COST);
            orderCode = extras.getString(EXTRA_ORDER);
            guestId = extras.getInt(EXTRA_GUEST_ID);
            guestEmail = extras.getString(EXTRA_GUEST_EMAIL);
            hostedPaymentData = extras.getParcelable(EXTRA_HOSTED_PAYMENT);
        }

        // After recreation the fragment manager restores the shown payment fragment.
        if (savedInstanceState == null) {
            // A hosted payment without a URL falls through to the guest or saved-card paths.
            if (hostedPaymentData != null && hostedPaymentData.getUrl() != null) {
                // The TreeMap sorts the parameters by key before encoding. With no parameters the
                // page gets an empty string.
                String params = hostedPaymentData.getParams() != null
                        ? UrlUtils.encodeParameters(UrlUtils.encodeMap(new TreeMap<String, String>(hostedPaymentData.getParams()))) : "";
                showPaymentFragment(SecureFragment.getInstance(hostedPaymentData.getUrl(), hostedPaymentData.getMethod(), params));
            } else if (isGuestPayment()) {
                // A guest has no saved cards, and the card list needs a logged-in customer.
                showNewCardFragment();
            } else {
                new GetCustomerCreditCardsRequest(creditCardsListener, this).withLoadingForced().start();
            }
        }
    }

    private boolean isGuestPayment() {
        // A guest needs both a positive id and an email. If either is missing, the saved cards are
        // requested.
        return guestId > 0 && guestEmail != null;
    }

    private void showPaymentFragment(Fragment fragment) {
        showFragment(fragment, null, false, R.id.fragmentContainer);
    }

    private void showNewCardFragment() {
        showPaymentFragment(NewCreditCardFragment.getInstance(cost, orderCode, guestId, guestEmail));
    }

    private final VolleyListener<ArrayList<RecurringCreditCard>> creditCardsListener = new VolleyListener<ArrayList<RecurringCreditCard>>() {
        @Override
        public void onResponse(ArrayList<RecurringCreditCard> cards) {
            // The answer can arrive after the customer has left; no fragment is shown on a
            // finishing activity.
            if (isFinishing()) {
                return;
            }
            // One card goes straight to paying with it, several cards give a list to choose from,
            // and none or null gives the new card form.
            if (cards != null && cards.size() == 1) {
                showPaymentFragment(SavedCreditCardPay.getInstance(cards.get(0), cost, orderCode));
            } else if (cards != null && !cards.isEmpty()) {
                showPaymentFragment(SavedCreditCardsFragment.getInstance(cards, cost, orderCode));
            } else {
                showNewCardFragment();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Without the saved cards the customer can still pay with a new card.
            if (!isFinishing()) {
                showNewCardFragment();
            }
        }
    };

    /**
     * Called by the 3-D Secure page when the bank sends the customer back: asks the server whether
     * the order is paid now and closes with the answer.
     */
    public void makePaymentCheck() {
        new Adyen3DSecure(orderCode, this, new VolleyListener<PayResponse>() {
            @Override
            public void onResponse(PayResponse response) {
                // Only the status "successful" counts as paid. A null response or any other status
                // ends with RESULT_PAYMENT_FAILED.
                if (response != null && "successful".equals(response.getStatus())) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(RESULT_PAYMENT_FAILED);
                }
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check is reported as a failed payment, not left open.
                setResult(RESULT_PAYMENT_FAILED);
                finish();
            }
        }).withLoadingForced().start();
    }
}
