/*
 * OnboardingViewPager that wraps both touch handlers again, returning false instead of propagating
 * any exception from the inherited handling.
 */
package com.global.foodpanda.android.custom.views.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackViewPager extends OnboardingViewPager {

    public HackViewPager(Context context) {
        super(context);
    }

    public HackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Goes through OnboardingViewPager.onTouchEvent, so its swipe gate and last-page swipe
            // tracking still apply.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception during a fake drag; otherwise the inherited canSwipe check applies as
        // well.
        if (!isFakeDragging()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
            }

        }
        return false;
    }
}
