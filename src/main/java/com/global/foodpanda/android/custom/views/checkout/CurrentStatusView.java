/*
 * Shows the three order stages (processing, preparing, delivered) side by side over a thin
 * connecting line, with only the current stage enabled. setupViews adds the line and then inflates
 * one item per stage. layoutItems spreads the items evenly by translation and stretches the line
 * between the first and last icons. A one-time pre-draw listener sets the line's vertical
 * position. layoutItems runs again on each size change and each status change.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

public class CurrentStatusView extends FrameLayout {
    /**
     * This marker annotation has no members; on setCurrentStatus it documents the expected
     * constants but performs no check itself.
     */
    public @interface CurrentStatus {
    }
    public static final int STATUS_IN_PROCESS = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_DELIVERED = 2;
    public static final int STATUS_NONE = 3;


    /**
     * This defaults to 0, STATUS_IN_PROCESS. STATUS_NONE (3) matches no item index, so every item
     * is disabled.
     */
    private int currentStatus;
    private View[] itemViews;
    private final StatusItem[] statusItems = {
            new StatusItem(R.string.NEXTGEN_PROCESSING, R.drawable.order_status_processing_selector),
            new StatusItem(R.string.NEXTGEN_PREPARING, R.drawable.order_status_preparing_selector),
            new StatusItem(R.string.NEXTGEN_ENJOY, R.drawable.order_status_delivered_selector)
    };
    private View indicatorLine;

    public CurrentStatusView(Context context) {
        super(context);
        setupViews();
    }

    public CurrentStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public CurrentStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CurrentStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems();
    }

    private void setupViews() {
        setBackgroundResource(R.color.grey_background);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        itemViews = new View[statusItems.length];

        // The line is added before the items so the FrameLayout draws it underneath the icons.
        indicatorLine = new View(getContext());
        indicatorLine.setBackgroundResource(R.color.light_grey);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.padding_very_small));
        indicatorLine.setLayoutParams(lp);
        addView(indicatorLine);

        for (int i = 0; i < statusItems.length; i++) {
            final View view = inflater.inflate(R.layout.order_status_status_item, this, false);
            ((FoodPandaTextView) view.findViewById(R.id.text)).setCustomText(statusItems[i].textResId);
            ((ImageView) view.findViewById(R.id.image)).setImageResource(statusItems[i].imageResId);
            if (isInEditMode()) {
                ((FoodPandaTextView) view.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.darker_grey_text_color));
            }

            if (i == 0) {
                //we can draw the line only when the circle is drawn
                final View imageView = view.findViewById(R.id.image);
                // The icon's position is known only after layout, so the line's top margin is set
                // just before the first draw. This centres the line on the icon's vertical middle.
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        LayoutParams lp = (LayoutParams) indicatorLine.getLayoutParams();
                        lp.topMargin = imageView.getTop() + imageView.getHeight() / 2 - indicatorLine.getHeight() / 2;
                        indicatorLine.setLayoutParams(lp);
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Removing the listener makes it run once. Returning false cancels this
                        // draw pass so the next frame uses the new margin.
                        return false;
                    }
                });
            }

            itemViews[i] = view;
            addView(view);
        }
        layoutItems();
    }


    /**
     * Splits the free width evenly into gaps around the items. For example, width 900 and three
     * 200px items leave 300, each gap is 300 / 4 = 75, the column width is 275, and the items sit
     * at x = 75, 350 and 625.
     */
    private void layoutItems() {
        if (itemViews != null) {
            int freeSpace = getWidth();
            if (freeSpace > 0) {
                int unusedSpace = freeSpace;
                int childWidth = itemViews[0].getWidth();
                // Before the items are measured, the dimension resource stands in for their width.
                if (childWidth <= 0) {
                    childWidth = (int) getResources().getDimension(R.dimen.order_status_top_view_size);
                }


                unusedSpace -= itemViews.length * childWidth;
                int horizontalMargin = unusedSpace / (itemViews.length + 1);
                int columnWidth = childWidth + horizontalMargin;

                for (int i = 0; i < itemViews.length; i++) {
                    int childX = i * columnWidth + horizontalMargin;
                    itemViews[i].setTranslationX(childX);

                    // The line's left margin starts at the first icon's left edge. Its right
                    // margin is derived from the last item's offset and the right edge of that
                    // item's icon.
                    if (i == 0 && childX > 0) {
                        LayoutParams lp = (LayoutParams) indicatorLine.getLayoutParams();
                        lp.leftMargin = childX + itemViews[i].findViewById(R.id.image).getLeft();
                        indicatorLine.setLayoutParams(lp);
                    } else if (i == itemViews.length - 1 && childX < freeSpace) {
                        LayoutParams lp = (LayoutParams) indicatorLine.getLayoutParams();
                        View view = itemViews[i].findViewById(R.id.image);
                        lp.rightMargin = freeSpace - childX - (itemViews[i].getRight() - view.getRight());
                        indicatorLine.setLayoutParams(lp);
                    }
                    // Enabling only the current item is presumably what lets the state-list image
                    // selectors highlight that stage.
                    itemViews[i].setEnabled(i == currentStatus);
                }
            }
        }
    }

    public void setCurrentStatus(@CurrentStatus int status) {
        currentStatus = status;
        layoutItems();
    }

    static class StatusItem {
        private final int textResId;
        private final int imageResId;

        private StatusItem(int textResId, int imageResId) {
            this.textResId = textResId;
            this.imageResId = imageResId;
        }
    }
}
