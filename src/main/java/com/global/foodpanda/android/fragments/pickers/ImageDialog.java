/*
 * Runs a three-step rate-the-app flow inside a single dialog class, with the step chosen by the
 * "step" argument. Step 1 asks whether the user enjoys the app: the left button opens step 2
 * (leave a review) and the right button opens step 3 (send feedback). Each next step is a new
 * ImageDialog shown on the same fragment manager. Step 2 records the choice, updates the
 * rate-dialog flag and opens the store page. Step 3 composes a feedback email. Every click
 * dismisses the current dialog, and onStart dismisses it at once when the step is outside 1..3.
 */
package com.global.foodpanda.android.fragments.pickers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.RateAppUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

public class ImageDialog extends FPDialogFragment implements View.OnClickListener {

    /**
     * The step values are consecutive, from 1 to 3; onStart relies on that range to reject unknown
     * steps.
     */
    public static final int INITIAL_STEP = 1;
    public static final int RATE_STEP = 2;
    public static final int FEEDBACK_STEP = 3;

    /**
     * Stays 0 when there are no arguments. Bundle.getInt also returns 0 for a missing key, and
     * onStart dismisses the dialog for 0.
     */
    private int step;

    public static ImageDialog getInstance(final int step) {
        final ImageDialog dialog = new ImageDialog();
        final Bundle args = new Bundle();
        args.putInt("step", step);

        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(FPDialogFragment.STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);

        if (getArguments() != null) {
            step = getArguments().getInt("step");
        }

    }

    @Override
    protected String getScreenName() {

        String result = null;
        // Returns null for any step outside the three known values.
        switch (step) {
            case INITIAL_STEP:
                result = "Satisfaction Yes No Screen";
                break;

            case RATE_STEP:
                result = "Review Yes No Screen";
                break;

            case FEEDBACK_STEP:
                result = "Feedback App Screen";
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

        final View mainView = inflater.inflate(R.layout.review_app_step_1, parent, false);

        final FoodPandaTextView content = (FoodPandaTextView) mainView.findViewById(android.R.id.message);

        final ImageView image = (ImageView) mainView.findViewById(R.id.image);

        final FoodPandaButton leftButton = (FoodPandaButton) mainView.findViewById(R.id.leftButton);
        final FoodPandaButton rightButton = (FoodPandaButton) mainView.findViewById(R.id.rightButton);

        leftButton.setOnClickListener(ImageDialog.this);
        rightButton.setOnClickListener(ImageDialog.this);

        // All three steps share one layout, and each case sets its text, image and button labels.
        // An unknown step leaves the layout's defaults in place.
        switch (step) {

            case INITIAL_STEP:
                content.setCustomText(R.string.NEXTGEN_RATING_ARE_YOU_ENJOYING_USING);

                image.setImageResource(R.drawable.stars);

                leftButton.setCustomText(R.string.NEXTGEN_RATE_APP_BUTTON);
                rightButton.setCustomText(R.string.NEXTGEN_RATE_APP_IMPROVE);

                break;
            case RATE_STEP:
                content.setCustomText(R.string.NEXTGEN_RATING_WOULD_YOU_LIKE_TO_LEAVE_REVIEW);

                image.setImageResource(R.drawable.stars);

                leftButton.setCustomText(R.string.NEXTGEN_RATING_LEAVE_A_REVIEW);
                rightButton.setCustomText(R.string.NEXTGEN_RATE_APP_POSTPONE);

                rightButton.setTextColor(getResources().getColor(android.R.color.white));
                rightButton.setBackgroundColor(getResources().getColor(R.color.light_grey_bkg));

                // The cast assumes the button sits in a LinearLayoutCompat. Setting its weight to
                // 2 changes the button's share of the row's free space relative to its sibling.
                final LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) rightButton.getLayoutParams();
                params.weight = 2f;
                rightButton.setLayoutParams(params);
                break;

            case FEEDBACK_STEP:
                content.setCustomText(R.string.NEXTGEN_WE_RE_SORRY_TO_HEAR_THAT);

                image.setImageResource(R.drawable.envelopes);

                leftButton.setCustomText(R.string.NEXTGEN_FEEDBACK_EMAIL);

                // Feedback offers a single action; with the right button gone, onClick never sees
                // rightButton in this step.
                rightButton.setVisibility(View.GONE);
                break;
        }

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Catches both the default 0 from missing arguments and any out-of-range value passed to
        // getInstance.
        if (step < INITIAL_STEP || step > FEEDBACK_STEP) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(final View v) {

        switch (step) {
            case INITIAL_STEP: {

                if (v.getId() == R.id.leftButton) {
                    // The next step opens as a new dialog, and this one is dismissed at the end of
                    // onClick.
                    getInstance(RATE_STEP)
                            .show(getFragmentManager(), null);
                } else if (v.getId() == R.id.rightButton) {
                    getInstance(FEEDBACK_STEP)
                            .show(getFragmentManager(), null);
                }

                break;
            }
            case RATE_STEP: {
                if (v.getId() == R.id.leftButton) {
                    TrackingMaster.trackUserRatedApp();

                    // Leaving a review passes false to the rate-dialog flag.
                    ConfigurationStore.setIfCanShowRateAppDialog(false);

                    // Opens the store only if one of these two store packages is installed;
                    // otherwise a toast explains the store is missing.
                    if (DeviceUtils.isPackageInstalled(getActivity(), "com.android.vending") ||
                            DeviceUtils.isPackageInstalled(getActivity(), "com.google.market")) {

                        RateAppUtils.showAppInShop(FoodpandaApplication.getAppContext().getPackageName(), getActivity());

                    } else {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_PLAYSTORE_MISSING);
                    }
                } else if (v.getId() == R.id.rightButton) {
                    TrackingMaster.trackUserNotRatedApp();

                    // Postponing passes true, so the flag stays set to show the dialog again.
                    ConfigurationStore.setIfCanShowRateAppDialog(true);
                }
                break;
            }

            case FEEDBACK_STEP: {

                if (v.getId() == R.id.leftButton) {
                    // Choosing feedback is tracked as not rated and keeps the rate-dialog flag
                    // true, just as postponing does.
                    TrackingMaster.trackUserNotRatedApp();

                    ConfigurationStore.setIfCanShowRateAppDialog(true);

                    final String title = TranslationUtils.getInstance().loadString(getActivity(), null, null, R.string.NEXTGEN_FEEDBACK_TITLE);
                    final String recipient = TranslationUtils.getInstance().loadString(getActivity(), null, null, R.string.NEXTGEN_SUPPORT_EMAIL);
                    final String body = RateAppUtils.getEmailBody(getActivity());

                    // sendEmail returns false when it could not start the email, and the user then
                    // gets an error toast.
                    if (!RateAppUtils.sendEmail(getActivity(), title, body, recipient)) {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_FEEDBACK_ERROR);
                    }
                }

                break;
            }

            default: {
                break;
            }
        }

        // Runs after every click in every step, including unknown ones. The state-loss variant
        // avoids an exception if the host has already saved its state.
        dismissAllowingStateLoss();
    }
}
