/*
 * Shows a one-time rating dialog for the user's last order, then posts the chosen stars, title and
 * comment as a review. A static check decides whether to show it, based on the stored last order,
 * a cooldown after the order time and the configured rating location. The dialog first shows only
 * the rating bar. A star change schedules the comment form to slide in. Send, or skip while the
 * form is visible, posts the review, and the network listener closes the dialog. Every dismissal
 * clears the stored last order, so the same order is not offered again.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.Ad4Push;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.PostReviewRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

import java.util.Calendar;
import java.util.TreeMap;

public class RestaurantRatingPopup extends DialogFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    public static final String HOME = "home";
    public static final String SEARCH = "search";
    public static final String ORDERS = "orders";
    public static final String USER = "user";
    public static final String DEALS = "deals";

    /**
     * Shared by all instances; the comment-reveal runnable is posted here and cancelled here.
     */
    private static Handler handler = new Handler();

    private RatingBar ratingBar;
    private FPImageView vendorLogoView;

    private FoodPandaTextView vendorSubTitle;
    private FoodPandaTextView charactersCount;

    private View commentView;
    private View handImageView;

    private FoodPandaEditText titleEditText;
    private FoodPandaEditText commentEditText;

    private FoodPandaButton sendButton;
    private FoodPandaTextView skipButton;
    private LastOrder lastOrder;

    private Animation slideUpAnimation;

    /**
     * Last value from the rating bar; read when the review is posted and when a five-star result
     * is tracked.
     */
    private float rating;

    private TextWatcher commentTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // A remaining count is shown only up to 250 characters, for example 40 typed gives
            // "210". Beyond 250 the label keeps its last value.
            int length = charSequence.length();
            if (length <= 250) {
                charactersCount.setCustomText(R.string.NEXTGEN_CHARACTERS_LEFT, String.valueOf(250 - length));
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Posted with a delay after each star change; swaps the rating bar and hand image for the
     * comment form.
     */
    private Runnable showCommentRunnable = new Runnable() {
        public void run() {
            setCommentVisible(true);
        }
    };

    /**
     * Shows the rating popup as a child dialog of the given fragment when there is a last order,
     * its cooldown time has passed and the location matches the configured rating location.
     *
     * @param location       one of {@value #HOME}, {@value #SEARCH}, {@value #ORDERS}, {@value #USER}, {@value #DEALS}
     * @param foodpandaFragment current fragment
     */
    public static void showDisplayPopupIfNeeded(String location, FoodpandaFragment foodpandaFragment) {
        // Every condition below must hold, or nothing is shown.
        LastOrder lastOrder = ConfigurationStore.getLastOrder();
        Calendar calendar = Calendar.getInstance();
        int popupCooldownTime;
        // With the environment fixed to "staging", the else branch applies: 21600000 ms is six
        // hours after the order time. The "live" value would be 600000 ms, ten minutes.
        String environment = "staging";
        if ("live".equalsIgnoreCase(environment)) {
            popupCooldownTime = 600000;
        } else {
            popupCooldownTime = 21600000;
        }
        // The location comparison ignores case, so "HOME" matches "home". A missing configuration
        // or API configuration suppresses the popup rather than failing.
        if (lastOrder != null && calendar.getTimeInMillis() > lastOrder.getOrderedAt() + popupCooldownTime
                && ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                && location.equalsIgnoreCase(ConfigurationStore.getConfiguration().getApiConfiguration().getRatingLocation())) {
            RestaurantRatingPopup popup = new RestaurantRatingPopup();
            foodpandaFragment.showDialogFragment(popup, null, foodpandaFragment.getChildFragmentManager());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        // Read once here; every later method depends on this copy, not on the store.
        lastOrder = ConfigurationStore.getLastOrder();
        TrackingMaster.trackScreen("Vendor Review Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up only when there is a last order. Otherwise they stay null and
        // onStart closes the dialog before it can be used.
        View popupView = inflater.inflate(R.layout.fragment_rating_dialog, container);

        if (lastOrder != null) {

            skipButton = (FoodPandaTextView) popupView.findViewById(R.id.skipButton);
            skipButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white_right, 0);
            skipButton.setOnClickListener(this);

            vendorSubTitle = (FoodPandaTextView) popupView.findViewById(R.id.textViewVendorSubTitle);
            vendorSubTitle.setCustomText(R.string.NEXTGEN_DID_YOU_ENJOY_LAST_ORDER_PARAM, lastOrder.getVendorName());

            vendorLogoView = (FPImageView) popupView.findViewById(R.id.vendorLogoImageView);
            vendorLogoView.loadUrl(lastOrder.getLogoUrl());

            handImageView = popupView.findViewById(R.id.handImage);

            commentView = popupView.findViewById(R.id.commentView);

            charactersCount = (FoodPandaTextView) popupView.findViewById(R.id.charactersCount);
            // Starts at the full 250 before any text is entered.
            charactersCount.setCustomText(R.string.NEXTGEN_CHARACTERS_LEFT, 250);

            commentEditText = (FoodPandaEditText) popupView.findViewById(R.id.editTextComment);
            commentEditText.addTextChangedListener(commentTextWatcher);

            titleEditText = (FoodPandaEditText) popupView.findViewById(R.id.editTextTitle);

            sendButton = (FoodPandaButton) popupView.findViewById(R.id.buttonSend);
            sendButton.setOnClickListener(this);

            slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            // Overrides the duration from the animation resource with 600 ms.
            slideUpAnimation.setDuration(600);

            ratingBar = (RatingBar) popupView.findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(this);

            // Starting state: only the stars and the hand image are visible.
            setCommentVisible(false);
        }

        return popupView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the loss-tolerant dismiss, because the dialog may be starting while its state is
        // being saved.
        if (lastOrder == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way of closing, including skip, back, and the network callbacks, so the
        // popup is offered once per stored order.
        ConfigurationStore.setLastOrder(null);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.skipButton) {
            // The same skip button means different things on each screen. Once the comment form is
            // shown, skipping still posts the star rating, with whatever title and comment text
            // exist. Before that, it just closes the dialog.
            if (commentView.getVisibility() == View.VISIBLE) {
                submitReview();
                GTMUtils.trackReview("Vendor Review Confirmation Screen", lastOrder.getVendorId(), lastOrder.getOrderCode(), "skip", "" + rating);
            } else {
                if (isAdded() && !isDetached()) {
                    dismissAllowingStateLoss();
                }
                GTMUtils.trackReview("Vendor Review Screen", lastOrder.getVendorId(), lastOrder.getOrderCode(), "skip", null);
            }
        } else if (view.getId() == R.id.buttonSend) {
            submitReview();
            GTMUtils.trackReview("Vendor Review Confirmation Screen", lastOrder.getVendorId(), lastOrder.getOrderCode(), "review", "" + rating);
        }
    }

    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = rating;
        // The rating is tracked on every change, including changes the user did not make, since
        // fromUser is not checked.
        GTMUtils.trackReview("Vendor Review Screen", lastOrder.getVendorId(), lastOrder.getOrderCode(), "stars", "" + this.rating);
        // Debounce: removing the pending reveal first means quick successive taps show the form
        // only once, 400 ms after the last change.
        handler.removeCallbacks(showCommentRunnable);
        handler.postDelayed(showCommentRunnable, 400);
    }

    private void submitReview() {
        // Registered customer data is preferred, with guest data as fallback. If both are missing,
        // no request is sent and the dialog simply closes.
        TreeMap<String, String> customerData = ConfigurationStore.getCustomerData();
        if (customerData == null) {
            customerData = ConfigurationStore.getGuestCustomerData();
        }
        if (customerData != null) {
            // The float rating is truncated to an int, so 3.5 stars is posted as 3.
            PostReviewRequest postReviewRequest = new PostReviewRequest(lastOrder.getOrderCode(), reviewListener, null,
                    customerData.get("first_name"), customerData.get("id"), lastOrder.getVendorId(),
                    titleEditText.getText().toString(), commentEditText.getText().toString(), (int) rating);
            postReviewRequest.start();
        } else {
            dismiss();
        }
    }

    private void setCommentVisible(boolean visible) {
        if (visible) {
            // Null only if onCreateView skipped setup; the form still becomes visible, just
            // without the slide.
            if (slideUpAnimation != null) {
                commentView.startAnimation(slideUpAnimation);
            }
            commentView.setVisibility(View.VISIBLE);
            handImageView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            // Counts the reveal as a separate screen for tracking.
            TrackingMaster.trackScreen("Vendor Review Confirmation Screen");
        } else {
            commentView.setVisibility(View.GONE);
            handImageView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both outcomes close the dialog if it is still attached. Only success shows a confirmation
     * toast.
     */
    private VolleyListener<Void> reviewListener = new VolleyListener<Void>() {

        public void onResponse(Void aVoid) {
            showSuccess(aVoid);
        }

        public void showSuccess(Void aVoid) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_REVIEW_ADDED);
            // Exact comparison: only a full five-star rating triggers the extra tracking event.
            if (rating == 5) {
                Ad4Push.trackGoodRating();
            }
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }
        }

        public void onErrorResponse(VolleyError error) {
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }
        }
    };

}
