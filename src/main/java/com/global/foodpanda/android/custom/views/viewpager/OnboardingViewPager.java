/*
 * ViewPager for a paged introduction that can lock swiping on the first page. A leftward swipe on
 * the last page is posted as a ChangePageEvent on the default EventBus. Touch handling runs
 * canSwipe, then trackLastPageSwipe, then the ViewPager logic, and turns any exception into an
 * unhandled result.
 */
package com.global.foodpanda.android.custom.views.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.global.foodpanda.android.callbacks.ChangePageEvent;

import de.greenrobot.event.EventBus;

public class OnboardingViewPager extends ViewPager {

    /**
     * X position where the current gesture started on the last page; 0 means no start has been
     * recorded.
     */
    float touchStartX;
    private boolean swipeEnabled;

    public OnboardingViewPager(Context context) {
        super(context);
    }

    public OnboardingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = true;
    }

    /**
     * Only the first page can be locked; on any other page swiping is always allowed.
     */
    protected boolean canSwipe() {
        return getCurrentItem() != 0 || swipeEnabled;
    }

    public void setEnableSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canSwipe()) {
            try {
                trackLastPageSwipe(ev);
                return super.onTouchEvent(ev);
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void trackLastPageSwipe(MotionEvent ev) {
        // Needs an adapter; on any other page the stored start is cleared, so a gesture begun
        // elsewhere is not counted.
        if (getCurrentItem() == getAdapter().getCount() - 1) {
            final int action = ev.getAction();
            final float x = ev.getX();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN :
                    touchStartX = x;
                    break;
                case MotionEvent.ACTION_MOVE :
                    // If the down event was missed, the first move sets the start point instead.
                    if (touchStartX == 0) {
                        touchStartX = x;
                    }
                    break;
                case MotionEvent.ACTION_UP :
                    // Ending left of the start, for example down at 400 and up at 150, counts as a
                    // swipe past the last page and posts the event; the start value is not reset
                    // in that case.
                    if (x < touchStartX) {
                        EventBus.getDefault().post(new ChangePageEvent());
                    } else {
                        touchStartX = 0;
                    }
                    break;

            }
        } else {
            touchStartX = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isFakeDragging() && canSwipe()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
            }

        }
        return false;
    }
}
