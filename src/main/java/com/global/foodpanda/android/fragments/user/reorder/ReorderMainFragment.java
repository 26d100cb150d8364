/*
 * Hosts the order-history area and picks its child fragment by login state. Signed-in users get
 * the paged order list, and guests who checked out within the last six hours get the recent-order
 * create-account screen. Everyone else gets a sign-in prompt. The choice is made in onStart and
 * again on each AuthenticationEvent, which is received through EventBus while the view exists. The
 * title comes from whichever child is currently shown.
 */
package com.global.foodpanda.android.fragments.user.reorder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.AuthenticationEvent;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.user.AccountNotLoggedInFacebookFragment;
import com.global.foodpanda.android.utils.ConfigurationStore;

import de.greenrobot.event.EventBus;

public class ReorderMainFragment extends HomePageFragment {

    private Fragment childFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reorder, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check avoids registering twice; onDestroyView removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateChildFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public String getTitle(Context context) {
        // Looks up the child in the container each time rather than using the cached field.
        Fragment child = getChildFragmentManager().findFragmentById(R.id.childFragmentReorder);
        return (child instanceof ActionBarFragment)
                ? ((ActionBarFragment) child).getTitle(context)
                : null;
    }

    @Override
    public String getScreenName() {
        return "Order History Screen";
    }

    public void onEvent(AuthenticationEvent e) {
        updateChildFragment();
    }

    /**
     * Caches the container lookup; after that, only updateChildFragment replaces the field.
     */
    private Fragment getChildFragment() {
        if (childFragment == null) {
            childFragment = getChildFragmentManager().findFragmentById(R.id.childFragmentReorder);
        }
        return childFragment;
    }

    private void updateChildFragment() {
        childFragment = getChildFragment();

        if (ConfigurationStore.isUserLoggedIn()) {
            // Returning early when the right child type is already shown keeps it and its loaded
            // state, instead of adding a new one.
            if ((childFragment instanceof ReorderChildFragment)) {
                return;
            }
            childFragment = ReorderChildFragment.getInstance();
            // Passes this fragment's arguments on, so an order code in them reaches the order
            // list.
            childFragment.setArguments(getArguments());
            addInnerFragment(R.id.childFragmentReorder, childFragment, false);
        } else {
            cancelLocalRequests();
            CheckoutResponse checkoutResponse = SharedPreferencesData.getOrderCheckout(SharedPreferencesData.getCountryCode());
            // checkout within the last 6 hours
            boolean isRecentOrderCheckout = SharedPreferencesData.getLatestOrderCheckoutTime(SharedPreferencesData.getCountryCode()) + 21600000L > System.currentTimeMillis();
            // Example: a checkout at time T seen at T + 5 h gives T + 6 h > now, so it counts as
            // recent; at T + 7 h it does not.
            if (checkoutResponse != null && isRecentOrderCheckout) {
                if (childFragment instanceof ReorderCreateAccountFragment) {
                    return;
                }
                childFragment = ReorderCreateAccountFragment.getInstance(SharedPreferencesData.getOrderCheckout(SharedPreferencesData.getCountryCode()));
                addInnerFragment(R.id.childFragmentReorder, childFragment, false);
            } else if (!(childFragment instanceof AccountNotLoggedInFacebookFragment)) {
                childFragment = AccountNotLoggedInFacebookFragment.getInstance(getScreenName(), null, false, false);
                addInnerFragment(R.id.childFragmentReorder, childFragment, false);
            }
        }
    }
}
