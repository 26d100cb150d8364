package com.global.foodpanda.android.callbacks;

/**
 * <p>
 * This is the listener for the CustomRecycler
 * </p>
 */
public interface CustomRecyclerListener {
    /**
     * Receives the adapter position of the tapped row, either for the row itself or for its
     * ratings and reviews.
     */
    void onRecyclerViewClick(int position);
    void onRatingAndReviewsClick(int position);
}
