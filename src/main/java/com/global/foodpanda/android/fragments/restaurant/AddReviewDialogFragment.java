/*
 * Dialog that collects a star rating, a title and a comment for a vendor and posts them as a
 * review with PostReviewRequest. getInstance stores the vendor id, initial stars and order code in
 * the arguments; onCreate restores the rating and reads the vendor id and order code. The OK
 * button, or the Done action on either text field, calls submitReview, which uses the logged-in
 * customer's data or falls back to guest data. The request reports progress through showLoading
 * and hideLoading and its result through reviewListener. Success, and an error saying the review
 * already exists, both close the dialog and tell the RateDialogListener that the vendor is rated.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.Ad4Push;
import com.global.foodpanda.android.custom.fragments.FPWhiteBkgDialog;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.custom.views.CustomProgressBar;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.PostReviewRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

import java.util.TreeMap;

public class AddReviewDialogFragment extends FPWhiteBkgDialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, TextView.OnEditorActionListener, Listeners.FPLoadingListener {

    /**
     * ARG_INITIAL_STARS and ARG_ORDER_CODE are also reused as the keys for saved instance state.
     */
    public static String TAG = "AddReviewDialogFragment";
    private static String ARG_VENDOR_ID = "vendor_id_key";
    private static String ARG_INITIAL_STARS = "initialStars";
    private static String ARG_ORDER_CODE = "order_code";

    private FoodPandaEditText commentEditText;
    private FoodPandaEditText titleEditText;
    private RatingBar ratingBar;
    private CustomProgressBar loadingIndicator;
    private RateDialogListener rateDialogListener;

    /**
     * Mirrors the rating bar through onRatingChanged and is kept across recreation, so the value
     * the user chose comes back after a rotation.
     */
    private float rating;
    private int vendorId;
    private String orderCode;

    /**
     * Volley listener after submitting a review
     */
    private VolleyListener<Void> reviewListener = new VolleyListener<Void>() {
        @Override
        public void onResponse(Void response) {
            handleReviewAdded(response);
        }

        /**
         * Contains the logic for what to do when the comment is posted successfully,
         * outside of the listener and can be called in a different context
         * @param response response object
         */
        public void handleReviewAdded(Void response) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_REVIEW_ADDED);

            // Dismissal is only tried while the fragment is still in its activity;
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state has
            // been saved.
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }

            // The listener is told even when the dialog could not be dismissed.
            if (rateDialogListener != null) {
                rateDialogListener.onVendorRated();
            }

            // if it was a five stars rating, track it as a good rating
            if (rating == 5.0f) {
                Ad4Push.trackGoodRating();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any error closes the dialog, whatever its type.
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }
            if (error != null && error instanceof ApiError) {
                ApiError e = (ApiError) error;

                String exceptionType = ((ApiError) error).getExceptionType();

                // Only this exception type, compared case-insensitively, counts as already rated;
                // other errors close the dialog without a callback.
                if (exceptionType != null && exceptionType.equalsIgnoreCase("ReviewAlreadyExistsException")) {
                    if (rateDialogListener != null) {
                        rateDialogListener.onVendorRated();
                    }
                }
            }
        }
    };

    /**
     * Constructor for dialog fragment
     *
     * @param vendorId     The vendor id
     * @param initialStars The initial rating value
     * @return instance of the dialog fragment
     */
    public static AddReviewDialogFragment getInstance(int vendorId, float initialStars, String orderCode) {
        AddReviewDialogFragment dialog = new AddReviewDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VENDOR_ID, vendorId);
        args.putFloat(ARG_INITIAL_STARS, initialStars);
        args.putString(ARG_ORDER_CODE, orderCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // to avoid hard casting, we check if parent fragment implements interface or if parent activity implements interface
        if (getParentFragment() instanceof RateDialogListener) {
            rateDialogListener = (RateDialogListener) getParentFragment();
        } else if (activity instanceof RateDialogListener) {
            rateDialogListener = (RateDialogListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);
        // On first creation the rating comes from the arguments; on recreation it comes from saved
        // state, so a changed rating survives.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                rating = getArguments().getFloat(ARG_INITIAL_STARS);
            }
        } else {
            rating = savedInstanceState.getFloat(ARG_INITIAL_STARS);
            orderCode = savedInstanceState.getString(ARG_ORDER_CODE);
        }
        // Runs after the branch above, so when arguments exist their order code replaces the one
        // read from saved state.
        if (getArguments() != null) {
            vendorId = getArguments().getInt(ARG_VENDOR_ID);
            orderCode = getArguments().getString(ARG_ORDER_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_add_review, container, false);

        View topReviewLayout = rootView.findViewById(R.id.topReviewLayout);
        // Sets the top layout to the full display width in pixels.
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = topReviewLayout.getLayoutParams();
        params.width = width;
        topReviewLayout.setLayoutParams(params);

        loadingIndicator = (CustomProgressBar) rootView.findViewById(R.id.loadingIndicator);

        commentEditText = (FoodPandaEditText) rootView.findViewById(R.id.editTextComment);
        commentEditText.setIsHintImprovementUsed(false);
        commentEditText.setOnEditorActionListener(this);

        titleEditText = (FoodPandaEditText) rootView.findViewById(R.id.editTextTitle);
        titleEditText.setIsHintImprovementUsed(false);
        titleEditText.setOnEditorActionListener(this);

        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        // The listener is registered before setRating, so an initial value pushed into the bar can
        // reach the clamp in onRatingChanged.
        ratingBar.setOnRatingBarChangeListener(this);
        if (rating >= 0) {
            ratingBar.setRating(rating);
        }

        rootView.findViewById(R.id.buttonOk).setOnClickListener(this);
        rootView.findViewById(R.id.buttonCancel).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonOk:
                submitReview();
                break;
            case R.id.buttonCancel:
                dismiss();
                break;
        }
    }

    /**
     * Submit the review
     */
    private void submitReview() {
        // backup reference in case configuration store customer data changes to avoid NPE
        TreeMap<String, String> customerData = ConfigurationStore.getCustomerData();
        // Falls back to guest data when no logged-in customer data is stored.
        if (customerData == null) {
            customerData = ConfigurationStore.getGuestCustomerData();
        }
        if (customerData != null) {
            // The rating is truncated to an int, so 3.5 stars is sent as 3; this fragment is
            // passed as the loading listener that shows and hides the progress bar.
            new PostReviewRequest(orderCode, reviewListener, this, customerData.get("first_name"), customerData.get("id"), vendorId,
                    titleEditText.getText().toString(), commentEditText.getText().toString(), (int) ratingBar.getRating()).start();
        } else {
            // should not happen but in case it does, just dismiss the dialog to avoid crashes
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the title field before the dialog closes; this is skipped
        // when the fragment has no activity.
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity(), titleEditText);
        }
        super.dismiss();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;

        // Done on either field submits the review; any other action returns false so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitReview();
            handled = true;
        }

        return handled;
    }

    @Override
    public void showLoading(boolean showOrientationMessage, int rid) {
        // The arguments are ignored; only the indicator's visibility changes.
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading(boolean isSuccess, int rid) {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The raw value is stored first; a value below 1 is then pushed back to 1 on the bar, and
        // the bar may report that change back through this method.
        this.rating = rating;

        // the rating can't be less than 1 so we prohibit that
        if (rating < 1 && ratingBar != null) {
            ratingBar.setRating(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat(ARG_INITIAL_STARS, rating);
        outState.putString(ARG_ORDER_CODE, orderCode);
        super.onSaveInstanceState(outState);
    }

    /*
     * Interface
     */
    public interface RateDialogListener {
        void onVendorRated();
    }
}
