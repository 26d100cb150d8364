/*
 * Base dialog fragment that reports its creation and dismissal to a listener, tracks a screen
 * name, guards fragment transactions and scopes network requests to its class. The listener is the
 * parent fragment when it implements FPDialogInterface, else the activity when it does. A
 * SafeTransactionsHandler is stopped on state save and on stop and resumed on resume; isStopped
 * and showDialogFragment go through it. Requests started with startLocalRequest get the class name
 * in their tag, so onDetach can cancel them as a group.
 */
package com.global.foodpanda.android.custom.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.utils.SafeTransactionsHandler;
import com.global.foodpanda.android.utils.Utils;

public class FPDialogFragment extends DialogFragment {

    private FPDialogInterface listener;
    private SafeTransactionsHandler transactionsHandler = new SafeTransactionsHandler(this);
    /**
     * When set before the dialog is built, onCreateDialog returns this instance instead of a new
     * one.
     */
    private Dialog customDialog = null;

    public interface FPDialogInterface {
        void onDialogDismissed(FPDialogFragment fragment);

        void onDialogCreated(FPDialogFragment fragment);
    }

    public void setDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is checked first, so a dialog shown from a fragment reports to it
        // even if the activity also implements the interface.
        if (getParentFragment() instanceof FPDialogInterface) {
            listener = (FPDialogInterface) getParentFragment();
        } else if (activity instanceof FPDialogInterface) {
            listener = (FPDialogInterface) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getScreenName() != null) {
            TrackingMaster.trackScreen(getScreenName());
            TrackingMaster.addTrackingParam("screen_key", getScreenName());
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (listener != null) {
            // The listener is told before the dialog object exists, so it cannot reach the dialog
            // here.
            listener.onDialogCreated(this);
        }
        Dialog dialog;
        if (customDialog == null) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            dialog = customDialog;
        }
        // Applies to both the default and the custom dialog, so a touch outside always cancels.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed(this);
        }
    }


    protected void addInnerFragment(int holderViewId, Fragment fragment, boolean addToBackStack) {
        addInnerFragment(holderViewId, fragment, addToBackStack, null);
    }

    protected void addInnerFragment(int holderViewId, Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (tag != null) {
            ft.replace(holderViewId, fragment, tag);
        } else {
            ft.replace(holderViewId, fragment);
        }

        if (addToBackStack) {
            ft.addToBackStack(null);
        }

        // Commits directly rather than through transactionsHandler and allows state loss, so it
        // runs even after state was saved.
        ft.commitAllowingStateLoss();
    }

    protected String getScreenName() {
        return null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stopped before the superclass saves state, so nothing queued through the handler commits
        // after the save.
        transactionsHandler.stop();
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStop() {
        transactionsHandler.stop();
        super.onStop();
    }

    protected boolean isStopped() {
        return transactionsHandler.isStopped();
    }

    @Override
    public void onResume() {
        super.onResume();
        transactionsHandler.resume();
    }

    protected String getLocalTag(String tag) {

        if (tag == null) {
            tag = "";
        }

        // Appends "_" plus the runtime class name unless it is already present: null becomes "_"
        // followed by the name, "cart" becomes "cart_" followed by the name, and a second call
        // returns the tag unchanged.
        if (!tag.contains(this.getClass().getName())) {
            tag += ("_" + this.getClass().getName());
        }

        return tag;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        cancelLocalRequests();
    }

    public void startLocalRequest(JsonRequest<?> request) {
        if (request != null) {
            // The existing tag must be a String or null, otherwise this cast throws.
            request.setTag(getLocalTag((String) request.getTag()));
            request.start();
        }
    }

    public void showDialogFragment(android.support.v4.app.DialogFragment dialog, String tag, FragmentManager fm) {
        transactionsHandler.showDialogFragment(dialog, tag, fm);
    }

    public void cancelLocalRequests() {
        Utils.cancelAllRequestsContainingTag(this.getClass().getName());
    }

}
