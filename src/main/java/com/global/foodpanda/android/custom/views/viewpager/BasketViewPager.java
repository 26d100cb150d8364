/*
 * ViewPager whose swipe gestures can be turned off with setEnableSwipe; while swiping is off, both
 * touch handlers return false, so the pager ignores the user and moves only when changed from
 * code.
 */
package com.global.foodpanda.android.custom.views.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BasketViewPager extends ViewPager {

    private boolean swipeEnabled;

    public BasketViewPager(Context context) {
        super(context);
    }

    public BasketViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = true;
    }

    protected boolean canSwipe() {
        return swipeEnabled;
    }

    public void setEnableSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canSwipe()) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Also declines to intercept during a fake drag, and any exception from the ViewPager
        // handler is swallowed and reported as an unhandled event.
        if (!isFakeDragging() && canSwipe()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }
}
