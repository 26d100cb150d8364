/*
 * Shows a vendor's reviews in a list that pages in more from the server as the user scrolls to the
 * end. The first reviews come in through the fragment arguments. onCreate immediately requests the
 * next page, using the current adapter count as the offset. The scroll callback then fetches
 * further pages while fewer reviews are loaded than the server reported available. A shared
 * loading flag, set before each request and cleared by the response listener, keeps scroll events
 * from starting overlapping requests.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.ReviewsAdapter;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetReviewsRequest;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ReviewsDialogFragment extends FPDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    public final static String TAG = "ReviewsDialogFragment";
    /**
     * Page size for each request.
     */
    public final static int LIMIT = 10;
    public final static int LIMIT_2 = 2;
    private View footerLoaderView;
    private ReviewsAdapter adapter;
    private int vendorId;
    private int availableReviews;
    private ListView reviewsListView;

    /**
     * Arguments are used instead of constructor fields so the list, total and vendor survive
     * fragment recreation.
     */
    public static ReviewsDialogFragment getInstance(ArrayList<Review> reviewList, int availableReviews, int vendorId) {
        ReviewsDialogFragment fragment = new ReviewsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("reviews", reviewList);
        bundle.putInt("available_reviews", availableReviews);
        bundle.putInt("vendor_id", vendorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(FPDialogFragment.STYLE_NO_TITLE, getTheme());
        ArrayList<Review> reviewList = getArguments().getParcelableArrayList("reviews");
        adapter = new ReviewsAdapter(reviewList);
        availableReviews = getArguments().getInt("available_reviews");
        vendorId = getArguments().getInt("vendor_id");
        // Fetches the next page before any view exists. With 3 reviews passed in, this asks for 10
        // starting at offset 3.
        loadMore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_reviews, container, false);
        reviewsListView = (ListView) v.findViewById(R.id.listViewReviews);

        FoodPandaButton buttonBack = (FoodPandaButton) v.findViewById(R.id.buttonBack);
        // The button label shows the total available count formatted for the locale, for example
        // 1234 as "1,234" in English.
        buttonBack.setCustomText(R.string.NEXTGEN_X_REVIEWS, NumberFormat.getNumberInstance().format(availableReviews));
        buttonBack.setOnClickListener(this);

        // Loader row shown under the list while more pages may come; removed once everything is
        // loaded.
        footerLoaderView = inflater.inflate(R.layout.restaurant_list_loader, reviewsListView, false);
        reviewsListView.addFooterView(footerLoaderView);
        reviewsListView.setAdapter(adapter);
        reviewsListView.setOnScrollListener(this);
        return v;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                dismiss();
                break;
        }
    }

    /**
     * Flag that prevents from start loading items again, if method {@link #loadMore()} is already working
     */
    boolean loading = false;

    public void loadMore() {
        loading = true;
        // Offset is whatever the adapter already holds, so pages follow on from the initial list
        // without gaps or repeats.
        GetReviewsRequest request = new GetReviewsRequest(vendorId, LIMIT, adapter.getCount(), null, new ReviewsResponseListener());
        request.start();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // totalItemCount includes the footer row, so this becomes true once the loader row scrolls
        // into view.
        boolean lastInScreen = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (lastInScreen) {
            // Fetches while the server reports more reviews than the adapter holds. When they are
            // equal, for example 25 of 25, the loader footer is dropped.
            if (availableReviews > adapter.getCount()) {
                if (!loading) {
                    loadMore();
                }
            } else {
                reviewsListView.removeFooterView(footerLoaderView);
            }
        }
    }


    private class ReviewsResponseListener implements VolleyListener<ServerAnswer<Review>> {

        public void onResponse(ServerAnswer<Review> response) {
            addReviews(response);
        }

        public void addReviews(ServerAnswer<Review> response) {
            // The flag is cleared only when a non-empty page arrives, or in onErrorResponse. Until
            // then scroll events trigger no new request.
            if (response != null && response.getDataList() != null && response.getDataList().size() > 0) {
                adapter.addItems(response.getDataList());
                adapter.notifyDataSetChanged();
                loading = false;
            }
        }

        public void onErrorResponse(VolleyError code) {
            loading = false;
        }

    }

    @Override
    protected String getScreenName() {
        return "Restaurant Reviews Screen";
    }
}
