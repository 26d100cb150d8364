/*
 * Draws a row of equal bars, one per ViewPager page, filling every bar up to the current page and
 * part of the next one as the user drags. setViewPager registers it as the pager's page change
 * listener. From those callbacks it keeps currentPage, positionOffset and scrollState, and it
 * forwards each callback to an optional extra listener. setViewPager must run before
 * setCurrentItem, and notifyDataSetChanged re-reads the page count when the adapter changes.
 * currentPage and pageCount survive recreation through SavedState.
 */
package com.global.foodpanda.android.custom.views.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.global.foodpanda.android.R;

public class BasketPagerIndicator extends View implements PageIndicator {

    private Paint activePaint;
    private Paint emptyPaint;
    /**
     * Index of the leftmost visible page while scrolling; every bar up to and including it is
     * drawn filled.
     */
    private int currentPage;
    private int rectSpaceWidth = 0;
    /**
     * Last state from onPageScrollStateChanged, read by onPageSelected.
     */
    private int scrollState;
    private int pageCount;
    /**
     * Fraction from 0 to 1 of the drag toward currentPage + 1, used to partially fill that bar.
     */
    private float positionOffset = 0f;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public BasketPagerIndicator(Context context) {
        super(context);
        initPaints();
    }

    public BasketPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BasketPagerIndicator(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @SuppressLint("NewApi")
    public BasketPagerIndicator(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        // paints for filled and empty page segments
        activePaint = new Paint();
        activePaint.setColor(getResources().getColor(R.color.green_indicator));

        emptyPaint = new Paint();
        emptyPaint.setColor(getResources().getColor(R.color.grey_cart_indicator_empty));
        // COMPLEX_UNIT_PX returns the value unchanged, so the gap between bars defaults to 1
        // pixel.
        rectSpaceWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics());
    }

    public void setColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    public void setEmptyColor(int color) {
        emptyPaint.setColor(color);
        invalidate();
    }

    /**
     * Does not invalidate; the new gap shows on the next redraw.
     */
    public void setRectSpaceWidth(int width) {
        this.rectSpaceWidth = width;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
        scrollState = state;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
        // The pager reports the left page and offset continuously during a drag, so the filled
        // width follows the finger.
        this.currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While dragging or settling, onPageScrolled already tracks the position, so only an idle
        // selection sets currentPage here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            invalidate();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Without a bound pager, the stored count and page are kept and only a redraw is
        // requested.
        if (viewPager != null) {
            pageCount = viewPager.getAdapter().getCount();
            currentPage = viewPager.getCurrentItem();
        }
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires a bound pager; the smooth scroll reports its progress back through
        // onPageScrolled.
        viewPager.setCurrentItem(item, true);
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with at least one page is bound.
        if (pageCount > 0) {
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();
            final int paddingLeft = getPaddingLeft();
            int allPaddings = getPaddingLeft() + getPaddingRight();
            // Splits the width left after padding and the pageCount - 1 gaps evenly; for example,
            // width 300, no padding, 3 pages and a 1-pixel gap give (300 - 2) / 3 ≈ 99.33 per bar,
            // with bars starting at 0, 100.33 and 200.67.
            final float rectWidth = ((float) (getWidth() - ((pageCount - 1) * rectSpaceWidth) - allPaddings))
                    / (float) pageCount;

            final float rectHeight = (float) getHeight() - paddingTop
                    - paddingBottom;

            for (int i = 0; i < pageCount; i++) {
                final float rectLeft = (float) (paddingLeft + ((rectSpaceWidth + rectWidth) * i));
                if (i <= currentPage) {
                    canvas.drawRect(rectLeft, paddingTop, rectLeft + rectWidth,
                            rectHeight, activePaint);
                } else if ((positionOffset) > 0 && i == currentPage + 1) {

                    // The bar after currentPage is split by the drag fraction; with currentPage 0
                    // and offset 0.5 in the example above, bar 1 is filled from 100.33 to 150 and
                    // empty from 150 to 199.67.
                    float movingWidth = rectWidth * positionOffset;
                    canvas.drawRect(rectLeft, paddingTop, rectLeft
                            + movingWidth, rectHeight, activePaint);
                    canvas.drawRect(rectLeft + movingWidth, paddingTop,
                            rectLeft + rectWidth, rectHeight, emptyPaint);
                } else {
                    canvas.drawRect(rectLeft, paddingTop, rectLeft + rectWidth,
                            rectHeight, emptyPaint);
                }
            }
        }
        super.onDraw(canvas);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Rebinding the same pager is a no-op, so this listener is not registered twice.
        if (this.viewPager == viewPager) {
            return;
        }
        // Detaches from the previously bound pager so it stops sending callbacks here.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        // The pager must be non-null and already have an adapter, because the page count is read
        // from it immediately.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState below and restores the superclass part
        // first.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        pageCount = savedState.pageCount;
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        savedState.pageCount = pageCount;
        return savedState;
    }

    /**
     * Carries currentPage and pageCount through a Parcel; writeToParcel and the Parcel constructor
     * must keep the same field order.
     */
    static class SavedState extends BaseSavedState {
        int currentPage;
        int pageCount;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
            pageCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentPage);
            out.writeInt(pageCount);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
