/*
 * Base class for the checkout step fragments, which share the parent fragment as their listener.
 * The listener is taken from the parent fragment on attach and cleared on detach. Subclasses
 * supply the next-button text and may override the validation and next-button hooks, whose
 * defaults accept. The scroll offset of the view with id getScrollViewId is saved under the
 * "scrolled" key and restored after the view state comes back.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VoucherState;

public abstract class NewBasketGenericFragment extends FoodpandaFragment {

    /**
     * Null before attach and after detach, so subclasses check it before use.
     */
    protected NewBasketGenericFragmentListener mBasketListener;

    public interface NewBasketGenericFragmentListener {
        public VoucherState getVoucherState();

        boolean updateCartCost();

        void checkoutErrorResolvedOnScreen(int errorScreen);

        void checkoutErrorOnScreen(int errorScreen);

        void onAddressReadyForCheckout(GuestUser guestUser);

        void goToLogin(String customerEmail, boolean isLaunchedFromCheckout);

        ShoppingCartResponse getLatestBasketResponse();

        boolean onVoucherUpdated(String code);

        boolean onPaymentTypeChanged(String selectedVoucherCode);

        VolleyError getLatestBasketError();

        void setNextButtonText(int resId, boolean isEnabled, int screen);

        void setIndicatorVisibility(boolean show);

        void checkGroupOrders();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement the listener interface, or this cast throws
        // ClassCastException; with no parent fragment the listener stays null.
        mBasketListener = (NewBasketGenericFragmentListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a parent after this fragment is detached.
        mBasketListener = null;
    }

    /**
     * @return true if all fields in the fragment are filled with the needed data
     */
    boolean isValidForCheckout() {
        // Default for steps with nothing to validate; subclasses override it to block checkout.
        return true;
    }

    boolean handleNextButtonLocally() {
        return false;
    }

    /**
     * Each step supplies the string resource for the shared next button.
     */
    abstract int getNextButtonTextId();

    boolean isNextEnabled() {
        return true;
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getView() != null) {
            final View scrollView = getView().findViewById(getScrollViewId());
            if (scrollView instanceof ScrollView) {
                if (savedInstanceState != null) {
                    // Posting defers the scroll until the view's queued work has run, so it can
                    // reach offsets of content laid out after restore.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Bundle.getInt yields 0 when the key is missing, which scrolls to the
                            // top.
                            scrollView.scrollTo(0,
                                    savedInstanceState.getInt("scrolled"));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getView() != null) {
            View scrollView = getView().findViewById(getScrollViewId());
            // Nothing is saved when the id is absent or names a view that is not a ScrollView.
            if (scrollView instanceof ScrollView) {
                outState.putInt("scrolled", scrollView.getScrollY());
            }
        }
        super.onSaveInstanceState(outState);
    }

    protected int getScrollViewId() {
        // Subclasses override this when their scroll container uses another id.
        return R.id.scrollView;
    }

}
