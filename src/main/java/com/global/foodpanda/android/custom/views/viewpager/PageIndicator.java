package com.global.foodpanda.android.custom.views.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Indicator contract. The indicator is itself a page change listener, so it can register on the
 * pager and forward each event to the single listener set here.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the pager's data has changed.
     */
    public void notifyDataSetChanged();
}
