/*
 * Shared base for the payment screens: it restores cost, order and guest data from the arguments
 * that subclass factory methods fill, and provides mPayResponse, the listener subclasses hand to
 * their pay requests. On a response it records the subclass's card type on the shopping cart and,
 * by status, opens a 3-D Secure screen or finishes the activity with a result. On an error it
 * checks whether the user was logged out since onCreate and, if so, sends them to login, closing
 * the activity when that login does not succeed.
 */
package com.global.foodpanda.android.fragments.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.payment.PayResponse;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.Utils;

public abstract class PaymentFragment extends ActionBarFragment {

    protected static final String BUNDLE_COST = "cost";
    protected static final String BUNDLE_ORDER = "order";
    protected static final String BUNDLE_GUEST_ID = "guest_id";
    protected static final String BUNDLE_GUEST_EMAIL = "guest_email";
    /**
     * Filled in onCreate from the arguments; keys that were never put leave 0 or null, and an
     * mGuestId of 0 means no guest.
     */
    protected double mCost;
    protected String mOrder;
    protected int mGuestId;
    protected String mGuestEmail;

    /**
     * Login state captured in onCreate and compared in onErrorOccurred to detect a logout that
     * happened during payment.
     */
    private boolean wasLoggedIn = false;

    public PaymentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCost = getArguments().getDouble(BUNDLE_COST);
            mOrder = getArguments().getString(BUNDLE_ORDER);
            mGuestEmail = getArguments().getString(BUNDLE_GUEST_EMAIL);
            mGuestId = getArguments().getInt(BUNDLE_GUEST_ID);
        }
        wasLoggedIn = ConfigurationStore.isUserLoggedIn();
    }

    protected VolleyListener<PayResponse> mPayResponse = new VolleyListener<PayResponse>() {
        @Override
        public void onResponse(PayResponse payResponse) {
            // A response that arrives after the fragment is detached, or a null response, is
            // ignored.
            if (getActivity() != null && payResponse != null) {
                if (ShoppingCart.getInstance() != null) {
                    // getCardType is called only after the request returns, so subclasses must
                    // still hold their card data at that point.
                    ShoppingCart.getInstance().setCardTypeUsed(getCardType());
                }

                // "3d-secure" replaces this fragment with a SecureFragment built from the response
                // HTML and added to the back stack; "successful" returns RESULT_OK; any other
                // status finishes with result code 88.
                if ("3d-secure".equals(payResponse.getStatus())) {
                    SecureFragment secureFragment = SecureFragment.getInstance(null, payResponse.getHtml());
                    replaceFragment(secureFragment, true);
                } else if ("successful".equals(payResponse.getStatus())) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    getActivity().setResult(88);
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Nothing more happens on an error unless onErrorOccurred finds the user logged out.
            PaymentFragment.this.onErrorOccurred();
        }
    };

    protected void onErrorOccurred() {
        // Only a change from logged in to logged out triggers navigation; a user who was never
        // logged in sees nothing here.
        if (wasLoggedIn && !ConfigurationStore.isUserLoggedIn()) {
            // user is no longer logged in move to login page
            Utils.showToast(getActivity(), R.string.NEXTGEN_LOGGED_OUT);
            Intent intent = NavigationUtils.goToLoginOrRegister(getActivity());
            intent.putExtra("screen_tag", "checkout");
            // Request code 1 is the one matched in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the login screen started above returns anything but RESULT_OK, the payment activity
        // is closed.
        if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Get current payment card type identifier, stored on the shopping cart after payment
     *
     * @return card type
     */
    protected abstract String getCardType();
}
