/*
 * Shows a read-only list of reviews with the reviewer name, date, rating and optional title and
 * comment. Row views are reused through a ReviewHolder stored in each view's tag. The backing list
 * is the one passed in, or a new empty list for null, and addItems appends to it.
 */
package com.global.foodpanda.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Review;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReviewsAdapter extends BaseAdapter {

    /**
     * Shared by every instance; its pattern does not follow the device locale, and the
     * SimpleDateFormat lint check is suppressed for it.
     */
    @SuppressLint("SimpleDateFormat")
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private ArrayList<Review> reviews;

    public ReviewsAdapter(ArrayList<Review> items) {
        super();
        // The caller's list is kept by reference, so later changes to it appear after the next
        // notification.
        this.reviews = items == null ? new ArrayList<Review>() : items;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    /**
     * Appends without notifying, so the new rows appear once notifyDataSetChanged is called; null
     * is ignored.
     */
    public void addItems(ArrayList<Review> items) {
        if (items != null) {
            reviews.addAll(items);
        }
    }

    @Override
    public Review getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ReviewHolder holder;
        // The six views are looked up only when a row is inflated; recycled rows take them from
        // the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_review, parent, false);
            holder = new ReviewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ReviewHolder) view.getTag();
        }

        Review review = reviews.get(position);
        holder.nameView.setText(review.customerName);
        holder.dateView.setText(dateFormat.format(review.date));
        holder.ratingBar.setRating(review.rating);

        // With neither title nor comment, the separator and both text views are hidden. Otherwise
        // the separator shows if either text exists; e.g. a title only shows the separator and
        // title and hides the comment.
        if (TextUtils.isEmpty(review.comment) && TextUtils.isEmpty(review.title)) {
            holder.commentView.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
            holder.commentTitleView.setVisibility(View.GONE);
        } else {
            // Each branch shows a view when its text is present and hides it otherwise,
            // so a recycled row keeps nothing from an earlier review.
            if (!TextUtils.isEmpty(review.comment)) {
                holder.separatorView.setVisibility(View.VISIBLE);
                holder.commentView.setText(review.comment);
                holder.commentView.setVisibility(View.VISIBLE);
            } else {
                holder.commentView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(review.title)) {
                holder.separatorView.setVisibility(View.VISIBLE);
                holder.commentTitleView.setText(review.title);
                holder.commentTitleView.setVisibility(View.VISIBLE);
            } else {
                holder.commentTitleView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Holds a row's views so getView binds without repeated findViewById calls.
     */
    static class ReviewHolder {
        public final FoodPandaTextView nameView;
        public final FoodPandaTextView dateView;
        public final RatingBar ratingBar;
        public final View separatorView;
        public final FoodPandaTextView commentView;
        public final FoodPandaTextView commentTitleView;

        ReviewHolder(View v) {
            this.nameView = (FoodPandaTextView) v.findViewById(R.id.textViewName);
            this.dateView = (FoodPandaTextView) v.findViewById(R.id.textViewDate);
            this.ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            this.separatorView = v.findViewById(R.id.separator);
            this.commentView = (FoodPandaTextView) v.findViewById(R.id.textViewComment);
            this.commentTitleView = (FoodPandaTextView) v.findViewById(R.id.textViewCommentTitle);
        }
    }
}
