/*
 * Base fragment for screens that share the host activity's loading indicator, replace themselves
 * in their container and run requests tied to their lifecycle. Each showLoading or hideLoading
 * goes both to the activity and to a local LoadingHandler, so onDetach can hide as many indicators
 * as this fragment still has open. Replacement targets the id of the parent view; if that id is
 * not known yet, the request is parked and replayed in onViewCreated. Transactions go through a
 * SafeTransactionsHandler that is stopped on save, stop and detach and resumed on resume. Login
 * and logout helpers update the cart and the stored customer data, then post an
 * AuthenticationEvent.
 */
package com.global.foodpanda.android.custom.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.login.LoginManager;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.AuthenticationEvent;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.LoadingHandler;
import com.global.foodpanda.android.utils.SafeTransactionsHandler;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

public abstract class FoodpandaFragment extends Fragment implements Listeners.FPLoadingListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the loading methods check it for
     * null.
     */
    public Listeners.FPLoadingListener mLoadingListener;
    public LoadingHandler mLoadingHandler = new LoadingHandler();
    /**
     * Id of the parent container, filled in onViewCreated; 0 means unknown.
     */
    protected int mHolderViewId;
    /**
     * Only one pending replacement is kept, so a second call before the container id is known
     * overwrites the first.
     */
    private Fragment pendingFragment;

    private String pendingTag;
    private boolean pendingAddToBackStack;

    private FPFragmentListener fragmentListener;
    private SafeTransactionsHandler transactionsHandler = new SafeTransactionsHandler(this);

    public interface FPFragmentListener {
        void innerFragmentReplaced(Fragment whoseChild, Fragment innerFragment);
    }

    protected abstract String getScreenName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts are unconditional, so the host activity must implement FPLoadingListener and
        // FPFragmentListener or attaching throws ClassCastException.
        mLoadingListener = (Listeners.FPLoadingListener) activity;
        fragmentListener = (FPFragmentListener) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parked replacement is replayed here because this is the first point where the parent
        // container id can be read.
        mHolderViewId = getContainerId(view);
        if (pendingFragment != null) {
            replaceFragment(pendingFragment, pendingTag, pendingAddToBackStack);
            pendingFragment = null;
            pendingTag = null;
            pendingAddToBackStack = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getScreenName() != null) {
            TrackingMaster.trackScreen(getScreenName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        transactionsHandler.stop();
        if (mLoadingHandler.getCurrentLoadingCount() > 0) {
            // Each pass hides one indicator at the activity and then one in the local handler,
            // repeating until the handler reports zero, so the activity is not left showing
            // loading for a detached fragment.
            while (mLoadingHandler.getCurrentLoadingCount() > 0) {
                // The unlocked flag stays true while any forced loading remains.
                boolean unlock = mLoadingHandler.getForcedLoadingCount() > 0;
                int textId = mLoadingHandler.getCurrentLoadingMessage();
                mLoadingListener.hideLoading(unlock, mLoadingHandler.getCurrentLoadingMessage());
                mLoadingHandler.hideLoading(unlock, textId);
            }
        }

        // Local requests are cancelled after the loading reset and before the activity reference
        // is dropped.
        cancelLocalRequests();

        mLoadingListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        transactionsHandler.stop();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        transactionsHandler.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        transactionsHandler.stop();
        if (getActivity() != null && getView() != null) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard attached to this fragment's window when the fragment stops.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading(boolean unlocked, int textResId) {
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(unlocked, textResId);
        }

        // The local count rises even without an activity listener; getLoadingCount and onDetach
        // rely on it.
        mLoadingHandler.showLoading(unlocked, textResId);
    }

    @Override
    public void hideLoading(boolean unlocked, int textResId) {
        mLoadingHandler.hideLoading(unlocked, textResId);
        if (mLoadingListener != null) {
            mLoadingListener.hideLoading(unlocked, textResId);
        }
    }

    protected int getContainerId(View view) {
        int id = 0;
        if (view != null && view.getParent() != null) {
            // Example: a fragment placed in a container with id R.id.x returns that id; no view or
            // no parent gives 0.
            id = ((ViewGroup) view.getParent()).getId();
        }
        return id;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, null, addToBackStack);
    }

    protected void replaceFragment(int viewId, Fragment fragment, boolean addToBackStack) {
        replaceFragment(viewId, fragment, null, addToBackStack);
    }

    protected void replaceFragment(int viewId, Fragment fragment, String tag, boolean addToBackStack) {
        // Without a fragment manager nothing is replaced and the listener is not told.
        if (getFragmentManager() != null) {
            transactionsHandler.replaceFragment(viewId, fragment, tag, addToBackStack);
            if (fragmentListener != null) {
                fragmentListener.innerFragmentReplaced(this, fragment);
            }
        }
    }

    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {

        if (mHolderViewId == 0) {
            mHolderViewId = getContainerId(getView());
        }

        // A parent without an id reports View.NO_ID (-1), which is also treated as unknown and
        // parks the call.
        if (mHolderViewId > 0) {
            replaceFragment(mHolderViewId, fragment, tag, addToBackStack);
        } else {
            pendingFragment = fragment;
            pendingTag = tag;
            pendingAddToBackStack = addToBackStack;
        }
    }

    public void addInnerFragment(int holderViewId, Fragment fragment, boolean addToBackStack) {
        addInnerFragment(holderViewId, fragment, addToBackStack, null);
    }

    public void addInnerFragment(int holderViewId, Fragment fragment, boolean addToBackStack, String tag) {
        transactionsHandler.addInnerFragment(holderViewId, fragment, addToBackStack, tag);
    }

    public void showDialogFragment(DialogFragment dialog, String tag, FragmentManager fm) {
        transactionsHandler.showDialogFragment(dialog, tag, fm);
    }

    public boolean isSaveInstanceCalled() {
        return transactionsHandler.isStopped();
    }

    public String getLocalTag(String tag) {

        if (tag == null) {
            tag = "";
        }

        // Same tag scheme as the dialog base: "_" plus the runtime class name is appended once.
        if (!tag.contains(this.getClass().getName())) {
            tag += ("_" + this.getClass().getName());
        }

        return tag;
    }

    public void startLocalRequest(JsonRequest<?> request) {
        if (request != null) {
            request.setTag(getLocalTag((String) request.getTag()));
            request.start();
        }
    }

    public void cancelLocalRequests() {
        // Passes the class name that getLocalTag adds to every local tag.
        Utils.cancelAllRequestsContainingTag(this.getClass().getName());
    }


    @Override
    public void startActivity(Intent intent) {
        // Starting is skipped silently when no activity is attached, instead of letting Fragment
        // throw for a missing host.
        if (getActivity() != null) {
            super.startActivity(intent);
        }
    }
    /**
     * Override if you should handle back button locally
     *
     * @return if the back is handled locally or not
     */
    public boolean handleBackLocally() {
        return false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public void logout() {
        // Signs out of Facebook login, removes the user from the cart, clears stored login state,
        // then notifies subscribers.
        LoginManager.getInstance().logOut();
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null) {
            shoppingCart.setUserData(null);
            shoppingCart.setUserAddress(null);
        }
        ConfigurationStore.userLoggedOut();
        EventBus.getDefault().post(new AuthenticationEvent());
    }

    public void doLogin(String provider, TreeMap<String, String> dataMap, boolean redirect) {
        boolean isFirstTimeLogin = true;

        // A login counts as first-time when no customer data was stored before it; login tracking
        // runs only in that case.
        if (ConfigurationStore.getCustomerData() == null) {
            isFirstTimeLogin = true;
        } else {
            isFirstTimeLogin = false;
        }

        // clear the shopping cart
        final ShoppingCart shoppingCart = ShoppingCart.getInstance();
        // User data and address are removed before the new customer data is stored, so the cart
        // keeps nothing from an earlier account.
        if (shoppingCart != null) {
            shoppingCart.setUserData(null);
            shoppingCart.setUserAddress(null);
        }

        ConfigurationStore.saveCustomerData(dataMap);
        if (isFirstTimeLogin) {
            TrackingMaster.trackLogin(dataMap, provider, redirect);
        }

        // Posted on every login, first-time or not.
        EventBus.getDefault().post(new AuthenticationEvent());
    }

    public int getLoadingCount() {
        return mLoadingHandler.getCurrentLoadingCount();
    }
}
