/*
 * Shows the information page for the vendor that the ShoppingCart singleton holds as its current
 * vendor. The page covers header images, name, cuisines, rating, address, description, opening
 * hours, payment types, a one-review preview and a location map. onCreateView finds and fills the
 * views and starts an asynchronous reviews request, whose listener later fills the review block or
 * shows the empty message. onActivityCreated then binds the location and map and starts the
 * closed-vendor dialog. All binding reads the vendor field; when no vendor can be found, the host
 * activity is finished.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.activities.FPClosedDialogActivity;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetReviewsRequest;
import com.global.foodpanda.android.utils.TranslationUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Adds no vendor header and never offers the cart button; see getVendorHeaderFrameId and
 * allowsShoppingCartButton.
 */
public class RestaurantDetailsFragment extends RestaurantFragment implements View.OnClickListener {

    /**
     * Taken from the shopping cart in onCreate and tried again in onActivityCreated. bindVendor,
     * bindPaymentTypes, formatAddress and showReviewsDialog dereference it without checking for
     * null.
     */
    private Vendor vendor;
    private FoodPandaTextView reviewNone;
    private FoodPandaTextView reviewDateAndName;
    private RatingBar reviewRating;
    private FoodPandaTextView reviewContent;
    private FoodPandaTextView reviewReadMore;
    private View openingHoursLayout;
    private View reviewLayout;
    /**
     * Null until a response arrives, and non-empty whenever set, because handleReviews stores only
     * a list of size one or more.
     */
    private ArrayList<Review> reviews;
    /**
     * Total number of reviews the server reports, which can exceed reviews.size(); it is passed on
     * to the reviews dialog.
     */
    private int availableCount = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((RestaurantFragmentListener) getActivity()).displayDefaultMenuOptions(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate asks getVendorHeaderFrameId for a header frame; the -1 returned by this
        // class means no header fragment is added.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // getInstance may return null, so vendor can stay null here; onActivityCreated tries
        // again.
        if (ShoppingCart.getInstance() != null) {
            vendor = ShoppingCart.getInstance().getCurrentVendor();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by now. A vendor found only at this point gets its location
        // and map bound, but not the rest of the page or the reviews request.
        if (vendor == null && ShoppingCart.getInstance() != null) {
            vendor = ShoppingCart.getInstance().getCurrentVendor();
        }
        if (vendor != null) {
            View view = getView();
            bindLocation(view, vendor, savedInstanceState);
        } else {
            // With no vendor there is nothing to show, so the whole host activity is closed. The
            // closed-dialog check below does nothing because it tests vendor again.
            getActivity().finish();
        }

        // Show the closed dialog, if the vendor is currently closed
        if (vendor != null && vendor.getMetaData() != null && !vendor.getMetaData().isOpened()) {
            // A vendor without metadata is treated as open. The dialog is started from the
            // application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
            // required. SINGLE_TOP and REORDER_TO_FRONT bring a running dialog forward instead of
            // starting another copy.
            Intent intent = new Intent(FoodpandaApplication.getAppContext(), FPClosedDialogActivity.class);
            Bundle extras = new Bundle();
            extras.putString("FP_restaurant_name", vendor.name);
            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            FoodpandaApplication.getAppContext().startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant_details, container, false);

        reviewNone = (FoodPandaTextView) view
                .findViewById(R.id.textViewReviewNone);
        reviewDateAndName = (FoodPandaTextView) view
                .findViewById(R.id.textViewReviewDateAndName);
        reviewRating = (RatingBar) view.findViewById(R.id.ratingBarReview);
        reviewContent = (FoodPandaTextView) view
                .findViewById(R.id.textViewReviewContent);
        reviewReadMore = (FoodPandaTextView) view.findViewById(R.id.textViewReviewReadMore);
        openingHoursLayout = view.findViewById(R.id.openingHoursLayout);
        reviewLayout = view.findViewById(R.id.reviewLayout);

        // The read-more link is the only view whose clicks onClick handles.
        reviewReadMore.setOnClickListener(this);

        // With no vendor the views stay unbound and no reviews request is sent.
        if (vendor != null) {
            bindVendor(view);
            bindPaymentTypes(view, inflater);
            // The request is asynchronous, so ReviewsResponseListener shows the first review or
            // the empty message after this method has returned.
            new GetReviewsRequest(vendor.id, 2, 0, this, new ReviewsResponseListener()).start();
        }

        return view;
    }

    /**
     * Fills the static vendor details; the same logo URL feeds both the header image and the logo
     * image. The review count goes through the default-locale NumberFormat, so 1234 shows as
     * "1,234" in an English locale.
     */
    private void bindVendor(View view) {
        String logo = vendor.logo;

        ((FPImageView) view.findViewById(R.id.imageViewVendorHeader)).loadUrl(logo, R.drawable.placeholder);
        ((FPImageView) view.findViewById(R.id.imageViewVendorLogo)).loadUrl(logo, R.drawable.placeholder);

        ((FoodPandaTextView) view.findViewById(R.id.textViewVendorTitle)).setText(vendor.name);

        // Cuisines are set to visible or gone in both branches, and hidden when the joined string
        // is null or empty.
        final FoodPandaTextView cuisinesView = (FoodPandaTextView) view.findViewById(R.id.textViewVendorCuisines);
        String cuisinesAsString = vendor.getCuisinesAsString();
        if (!TextUtils.isEmpty(cuisinesAsString)) {
            cuisinesView.setVisibility(View.VISIBLE);
            cuisinesView.setText(cuisinesAsString);
        } else {
            cuisinesView.setVisibility(View.GONE);
        }

        ((RatingBar) view.findViewById(R.id.ratingBar)).setRating((float) vendor.rating);

        ((FoodPandaTextView) view.findViewById(R.id.textViewNumberOfReviews))
                .setCustomText(
                        R.string.NEXTGEN_X_REVIEWS,
                        NumberFormat.getNumberInstance().format(vendor.ratingCount));

        ((FoodPandaTextView) view.findViewById(R.id.textViewAddress))
                .setText(formatAddress());

        // The description is HTML and is rendered through Html.fromHtml; a null or empty
        // description removes the view from the layout.
        final FoodPandaTextView descriptionView = (FoodPandaTextView) view.findViewById(R.id.textViewDescription);
        if (TextUtils.isEmpty(vendor.description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(Html.fromHtml(vendor.description));
        }

        // Uses the openingHoursLayout field found in onCreateView, so it must run after those
        // lookups.
        bindOpeningHours(view);

        ((FoodPandaTextView) view.findViewById(R.id.textViewWhereIs))
                .setCustomText(
                        R.string.NEXTGEN_WHERE_RESTAURANT,
                        vendor.name
                );
    }

    private void bindOpeningHours(View view) {
        // The whole opening-hours block appears only when both metadata and a schedule exist;
        // otherwise it is gone.
        if (vendor != null && vendor.getMetaData() != null && vendor.getMetaData().getSchedule() != null) {
            openingHoursLayout.setVisibility(View.VISIBLE);

            FoodPandaTextView openingHoursView = (FoodPandaTextView) view.findViewById(R.id.textViewOpeningHours);
            openingHoursView.setText(vendor.getMetaData().getSchedule());
        } else {
            openingHoursLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This method binds payment types
     */
    private void bindPaymentTypes(View view, LayoutInflater inflater) {
        // Adds one inflated row per payment type to the container, in list order; a null list adds
        // nothing. Rows are inflated with attachToRoot set to false and added by hand, so each can
        // be styled first.
        ViewGroup paymentTypeContainer = (ViewGroup) view.findViewById(R.id.containerPaymentTypes);
        FoodPandaTextView paymentTypeName;
        FPImageView paymentTypeIcon;

        if (vendor.paymentTypes != null) {
            int i = 0;
            for (PaymentType paymentType : vendor.paymentTypes) {
                ViewGroup paymentTypeLayout =
                        (ViewGroup) inflater.inflate(R.layout.adapter_payment_type, paymentTypeContainer, false);

                // Only the first row gets the bordered white background. i counts the rows, so
                // with three payment types only row 0 is restyled.
                if (i == 0) {
                    paymentTypeLayout.setBackgroundResource(R.drawable.white_bkg_bordered);
                }

                i++;
                paymentTypeName = (FoodPandaTextView) paymentTypeLayout.findViewById(R.id.textViewPaymentType);
                paymentTypeIcon = (FPImageView) paymentTypeLayout.findViewById(R.id.imageViewPaymentType);

                paymentTypeIcon.forceLoadUrl(paymentType.getFilename());
                paymentTypeName.setText(paymentType.getName());

                paymentTypeContainer.addView(paymentTypeLayout);
            }
        }
    }

    /**
     * This method binds one review
     */
    private void bindReview() {
        // Only the first review is shown; handleReviews calls this only with a non-empty list, so
        // get(0) cannot fail.
        Review review = reviews.get(0);
        reviewLayout.setVisibility(View.VISIBLE);
        // An empty comment leaves the content view as the layout set it; date, name and rating are
        // always made visible.
        if (!TextUtils.isEmpty(review.comment)) {
            reviewContent.setVisibility(View.VISIBLE);
            reviewContent.setText(review.comment);
        }
        reviewDateAndName.setVisibility(View.VISIBLE);
        reviewRating.setVisibility(View.VISIBLE);

        // Prints two-digit day, two-digit month and four-digit year joined by dots, then " - " and
        // the customer name.
        reviewDateAndName.setText(DateFormat.format("dd.MM.yyyy",
                review.date) + " - " + review.customerName);
        reviewRating.setRating(review.rating);
        // Read more appears, in bold, only when the response held a second review; it leads to the
        // full list in the dialog.
        if (reviews.size() > 1) {
            reviewReadMore.setVisibility(View.VISIBLE);
            reviewReadMore.setFontToBold();
        }
    }

    /**
     * Handles both a failed request and an empty result: it shows the review block with only the
     * no-reviews message.
     */
    private void showNoReviews() {
        reviewLayout.setVisibility(View.VISIBLE);
        reviewNone.setVisibility(View.VISIBLE);
    }

    /**
     * Joins city, post code and address with ", ", skipping empty parts: city A, post code B and
     * address C give "A, B, C". The separator is added even when earlier parts are missing, so no
     * city with post code B gives ", B". The address is HTML and is turned into plain text by
     * Html.fromHtml before it is appended.
     */
    private String formatAddress() {
        String vendorAddress = "";
        if (vendor.city != null) {
            vendorAddress = vendor.city.getName();
        }
        if (!TextUtils.isEmpty(vendor.postCode)) {
            vendorAddress += ", " + vendor.postCode;
        }
        if (!TextUtils.isEmpty(vendor.address)) {
            vendorAddress += ", " + Html.fromHtml(vendor.address);
        }

        return vendorAddress;
    }

    @Override
    public String getTitle(Context context) {
        // Loads the translated Info title through TranslationUtils, passing the inherited
        // mTitleListener.
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_INFO);
    }

    @Override
    protected String getScreenName() {
        return "Restaurant Information Screen";
    }

    @Override
    protected void onHeaderFragmentAdded(RestaurantHeaderFragment fragment) {
    }

    @Override
    protected int getVendorHeaderFrameId() {
        // A non-positive id makes RestaurantFragment.addVendorHeader add no header, so
        // onHeaderFragmentAdded is never called for this screen.
        return -1;
    }

    @Override
    protected boolean allowsShoppingCartButton() {
        // Makes RestaurantFragment.onStart always hide the green cart button on this page.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewReviewReadMore:
                showReviewsDialog();
                break;
        }
    }

    private void showReviewsDialog() {
        FragmentManager fm = getChildFragmentManager();

        // Passes the already loaded reviews, the server's available count and the vendor id to the
        // dialog. The dialog is shown through the child fragment manager under a fixed tag.
        showDialogFragment(ReviewsDialogFragment.getInstance(reviews, availableCount, vendor.id), "ReviewsDialogFragment", fm);
    }

    /**
     * A non-static inner class, so its callbacks write the enclosing fragment's reviews and
     * availableCount and change its views.
     */
    class ReviewsResponseListener implements VolleyListener {

        @Override
        public void onResponse(Object response) {
            // The response is cast to ServerAnswer<Review> without a type check; any other type
            // throws ClassCastException here.
            handleReviews((ServerAnswer<Review>) response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            showNoReviews();
        }

        public void handleReviews(ServerAnswer<Review> serverAnswer) {
            // A null answer, a null list and an empty list all lead to the empty message; only a
            // non-empty list is stored and bound.
            if (serverAnswer == null || serverAnswer.getDataList() == null
                    || serverAnswer.getDataList().size() <= 0) {
                showNoReviews();
            } else {
                reviews = serverAnswer.getDataList();
                availableCount = serverAnswer.getAvailableCount();
                bindReview();
            }
        }

    }

    /**
     * The location text is the same formatAddress string as the address view. formatAddress reads
     * the vendor field, which is the same object onActivityCreated passes in here.
     */
    private void bindLocation(View view, Vendor vendor, Bundle savedInstanceState) {
        if (vendor != null) {
            ((FoodPandaTextView) view.findViewById(R.id.textViewLocation))
                    .setText(formatAddress());

            // The map is shown only when both coordinates are present; otherwise its container
            // keeps the layout's visibility.
            if (vendor.longitude != null && vendor.latitude != null) {
                showMap(view, vendor, savedInstanceState);
            }
        }
    }

    private void showMap(View view, Vendor vendor, Bundle savedInstanceState) {
        if (vendor != null) {
            // On a fresh start a new map fragment is added to the map container; after a restore
            // none is added here. The container is made visible in both cases.
            if (savedInstanceState == null) {
                VendorMapFragment fragment =
                        VendorMapFragment.getInstance(vendor);
                addInnerFragment(R.id.containerMapFragment, fragment, false);
            }
            view.findViewById(R.id.containerMapFragment).setVisibility(View.VISIBLE);
        }
    }

}
