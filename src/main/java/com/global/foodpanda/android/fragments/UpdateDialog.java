/*
 * Shows a full-screen dialog asking the user to update the app, as either a mandatory or an
 * optional update. showUpdateDialogIfNeeded reads a settings value and passes it in the arguments
 * bundle. onCreate and onCreateView turn that value into the forceUpdate flag and hide the skip
 * option for a forced update. The download button opens the app's store listing and finishes the
 * activity, and skip dismisses the dialog. On a user dismissal the dialog reports to a listener
 * found on attach, or finishes the activity itself when the update is forced and no listener
 * exists. Dismissals during view teardown are ignored.
 */
package com.global.foodpanda.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.RateAppUtils;

import java.util.HashMap;

/**
 * Generic dialog that forces or suggests an app update
 */
public class UpdateDialog extends FPDialogFragment implements View.OnClickListener {

    public static final String TAG = "update_dialog_tag";
    public static final String BUNDLE_UPDATE = "update_param";
    /**
     * Raw settings value from the arguments; onCreateView recognises "force_update" and
     * "should_update", ignoring case.
     */
    private String updateParam;
    /**
     * Set in onCreateView and stays false for any other value, so an unrecognised value acts as an
     * optional update, with the skip layout's visibility left as inflated.
     */
    private boolean forceUpdate;
    private boolean viewDestroyed;
    private UpdateDialogListener listener;

    public interface UpdateDialogListener {

        /**
         * Callback when Update dialog has been closed propagating whether it was Force Update or not
         *
         * @param forceUpdate
         */
        public void updateDialogClosed(boolean forceUpdate);

    }

    /**
     * Shows the dialog only when the settings ask for an update and none is already attached under
     * TAG, so repeated calls do not stack dialogs. Returns true when the dialog shows, newly or
     * already (for example restored on a re-created activity).
     */
    public static boolean showUpdateDialogIfNeeded(HashMap<String, String> appSettings, FoodPandaActivity activity) {
        boolean isShowing = false;
        if (appSettings != null && activity != null) {
            // A null result means no update is required, so nothing is shown and false is
            // returned.
            String shouldUpdate = DeviceUtils.getShouldForceUpdate(appSettings);
            if (shouldUpdate != null) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(UpdateDialog.TAG);
                isShowing = true;
                if (fragment == null) {
                    UpdateDialog dialog = new UpdateDialog();
                    dialog.setArguments(UpdateDialog.getBundle(shouldUpdate));
                    activity.showDialogFragment(dialog, UpdateDialog.TAG);
                }
            }
        }
        return isShowing;
    }

    public static Bundle getBundle(final String update) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_UPDATE, update);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Fragment parentFragment = getParentFragment();
        // A listening parent fragment takes precedence over the activity. If neither implements
        // the interface, listener stays null and onDismiss falls back to finishing the activity
        // for forced updates.
        if (parentFragment instanceof UpdateDialogListener) {
            listener = (UpdateDialogListener) parentFragment;
        } else if (activity instanceof UpdateDialogListener) {
            listener = (UpdateDialogListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            updateParam = getArguments().getString(UpdateDialog.BUNDLE_UPDATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_foce_update, container, false);

        FoodPandaButton download = (FoodPandaButton) v.findViewById(R.id.buttonDownload);
        download.setOnClickListener(this);
        FoodPandaButton skip = (FoodPandaButton) v.findViewById(R.id.buttonSkip);
        skip.setOnClickListener(this);

        final View skipLayout = v.findViewById(R.id.skipLayout);
        if (updateParam != null) {
            if (updateParam.equalsIgnoreCase("force_update")) {
                forceUpdate = true;
                skipLayout.setVisibility(View.GONE);
            } else if (updateParam.equalsIgnoreCase("should_update")) {
                forceUpdate = false;
                skipLayout.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // The teardown (for example on rotation) dismisses the dialog too; that is no close.
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (viewDestroyed) {
            // closed by the teardown, not by the user
        } else if (listener != null) {
            listener.updateDialogClosed(forceUpdate);
        } else {
            // With no listener, closing a forced-update dialog finishes the host activity, while
            // an optional one simply closes.
            if (forceUpdate && getActivity() != null) {
                getActivity().finish();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonDownload:
                // The package name comes from the application context, so the store listing is for
                // this app. The activity is finished right after, for optional updates as well.
                RateAppUtils.showAppInShop(FoodpandaApplication.getAppContext().getPackageName(), getActivity());
                getActivity().finish();
                break;

            case R.id.buttonSkip:
                // Dismissal runs onDismiss, which reports the current forceUpdate value to the
                // listener or, with none, finishes the activity only if the update is forced.
                dismiss();

                break;

        }
    }
}
