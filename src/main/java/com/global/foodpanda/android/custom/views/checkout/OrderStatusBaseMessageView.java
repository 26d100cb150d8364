/*
 * Sets up a vertical LinearLayout with the order-status message background and medium padding.
 * Each constructor calls setupLayout, so subclasses and inflated instances get the same frame.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.global.foodpanda.android.R;

public class OrderStatusBaseMessageView extends LinearLayout {
    public OrderStatusBaseMessageView(Context context) {
        super(context);
        setupLayout();
    }

    public OrderStatusBaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public OrderStatusBaseMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderStatusBaseMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout();
    }

    private void setupLayout() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.order_status_message_bkg);
        int padding = (int) getContext().getResources().getDimension(R.dimen.padding_medium);
        // The top padding is twice the others; with a medium padding of 16px, for example, the top
        // is 32px.
        setPadding(padding, 2*padding, padding, padding);
    }
}
