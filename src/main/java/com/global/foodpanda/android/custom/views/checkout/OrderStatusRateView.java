/*
 * Shows a five-star rating prompt titled with the restaurant name, or a finished message once
 * rating is done. Stars are created in the constructor; init sets the listener, title and stored
 * rating, and updateView switches between prompt and finished message. Touching a star highlights
 * it and those before it and reports a 1-based rating at once, while the stored rating decides
 * which stars show after the touch ends.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

public class OrderStatusRateView extends OrderStatusBaseMessageView implements View.OnTouchListener {
    private ViewGroup starsContainer;
    private OrderStatusRateViewListener listener;
    /**
     * finished and rating start as false and 0, so a new view shows the stars with none selected.
     */
    private boolean finished = false;
    private int rating;

    public OrderStatusRateView(Context context) {
        super(context);
        setupStars();
    }

    public OrderStatusRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStars();
    }

    public OrderStatusRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStars();
    }

    public OrderStatusRateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupStars();
    }

    private void setupStars() {
        LayoutInflater.from(getContext()).inflate(R.layout.order_status_rate_restaurant, this, true);
        // One LayoutParams with width 0 and weight 1 is shared by all stars, so they split the row
        // width equally.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.weight = 1f;
        starsContainer = (ViewGroup) findViewById(R.id.starsLayout);
        ImageView starView;
        for (int i = 0; i < 5; i++) {
            starView = new ImageView(getContext());
            starView.setImageResource(R.drawable.order_status_rate_stars_selector);
            starView.setLayoutParams(buttonLayoutParams);
            starsContainer.addView(starView);
            // The tag holds the star's 0-based index, which onTouch and highlightStarsUpTo read
            // back.
            starView.setTag(i);
            starView.setOnTouchListener(this);
        }
        // Comes after the loop, since updateStars selects among the stars just added.
        updateView(finished, rating); //Default rating
    }

    public void updateView(boolean isFinished,int rating) {
        this.finished = isFinished;
        this.rating = rating;
        if (finished) {
            findViewById(R.id.starsLayout).setVisibility(GONE);
            findViewById(R.id.rateMessage).setVisibility(VISIBLE);
            findViewById(R.id.starText).setVisibility(GONE);
        } else {
            findViewById(R.id.starsLayout).setVisibility(VISIBLE);
            findViewById(R.id.rateMessage).setVisibility(GONE);
            findViewById(R.id.starText).setVisibility(VISIBLE);
        }
        updateStars();
    }

    public void init(OrderStatusRateViewListener orderStatusRateViewListener,String restaurantName,int rating) {
        listener = orderStatusRateViewListener;
        this.rating = rating;
        ((FoodPandaTextView) findViewById(R.id.title)).setCustomText(R.string.NEXTGEN_WHAT_DO_YOU_THINK_OF_PARAM,restaurantName);
        updateStars();
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL redraw from the stored rating, which a touch does not
        // change, so the highlight stays only if updateView or init is later called with the new
        // value.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            updateStars();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            highlightStarsUpTo(v);
            if (listener != null) {
                // Tag 0 to 4 becomes rating 1 to 5; e.g. touching the third star sends 3.
                listener.rateRestaurant((int)v.getTag()+1);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            updateStars();
            return true;
        }
        // Down, up and cancel are consumed by returning true; any other action returns false.
        return false;
    }

    private void updateStars() {
        for (int i = 0; i <= starsContainer.getChildCount() - 1; i++) {
            // A rating of n selects indices 0 to n-1; e.g. rating 3 selects the first three stars,
            // and 0 selects none.
            starsContainer.getChildAt(i).setSelected(i < rating);
        }
    }

    private void highlightStarsUpTo(View v) {
        for (int i = 0; i <= starsContainer.getChildCount() - 1; i++) {
            // Selects stars up to and including the touched index; e.g. tag 2 selects indices 0, 1
            // and 2.
            if (i <= (int) v.getTag()) {
                starsContainer.getChildAt(i).setSelected(true);
            } else {
                starsContainer.getChildAt(i).setSelected(false);
            }
        }
    }

    public interface OrderStatusRateViewListener {
        void rateRestaurant(int rating);
    }
}
