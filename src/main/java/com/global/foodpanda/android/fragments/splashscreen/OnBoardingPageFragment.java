package com.global.foodpanda.android.fragments.splashscreen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

/**
 * Base of the onboarding pages shown by the start screen pager: binds the page image, title and
 * text, and knows whether the page is the first, a middle or the last one.
 */
public abstract class OnBoardingPageFragment extends FoodpandaFragment {

    /**
     * These are page kinds, not indexes. With 4 pages, indexes 1 and 2 are both MIDDLE and both
     * report "Onboarding Screen 2".
     */
    public static final int POSITION_FIRST = 0;
    public static final int POSITION_MIDDLE = 1;
    public static final int POSITION_LAST = 2;

    private static final String BUNDLE_POSITION_TYPE = "position_type";
    // Widest a button may get on large screens, in dp.
    private static final int MAX_VIEW_WIDTH_DP = 360;

    private int positionType = POSITION_MIDDLE;

    /**
     * The last page wins over the first one, so a single page counts as the last.
     */
    public static int getPositionType(int position, int count) {
        // For count 3: 0 is FIRST, 1 is MIDDLE, 2 is LAST. For count 1, index 0 is LAST. Any
        // position past the end is LAST too.
        if (position >= count - 1) {
            return POSITION_LAST;
        } else if (position == 0) {
            return POSITION_FIRST;
        }
        return POSITION_MIDDLE;
    }

    public static Bundle getBundle(int positionType) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_POSITION_TYPE, positionType);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no argument the page stays MIDDLE, so the arrow is shown.
            positionType = getArguments().getInt(BUNDLE_POSITION_TYPE, POSITION_MIDDLE);
        }
    }

    protected abstract int getImageResource();

    protected abstract int getTitleResource();

    protected abstract int getTextResource();

    protected int getPositionType() {
        return positionType;
    }

    /**
     * Views missing from the page layout are skipped. The arrow that invites to swipe on is hidden
     * on the last page.
     */
    protected void updateFields(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // A resource of 0 or less leaves what the layout already holds.
        if (image != null && getImageResource() > 0) {
            image.setImageResource(getImageResource());
        }

        FoodPandaTextView title = (FoodPandaTextView) view.findViewById(R.id.title);
        if (title != null && getTitleResource() > 0) {
            title.setCustomText(getTitleResource());
        }

        FoodPandaTextView text = (FoodPandaTextView) view.findViewById(R.id.text);
        if (text != null && getTextResource() > 0) {
            text.setCustomText(getTextResource());
        }

        View arrow = view.findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(positionType == POSITION_LAST ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Keeps a view from growing wider than MAX_VIEW_WIDTH_DP, so buttons do not span a whole
     * tablet screen. On narrower screens the layout width is left as it is.
     */
    protected void setViewMaxWidth(View view) {
        // With density 2.0 this gives 720 px. On a 1080 px wide screen the width becomes 720, and
        // on one of 720 px or less it is left alone.
        int maxWidth = (int) (MAX_VIEW_WIDTH_DP * getResources().getDisplayMetrics().density);
        if (getResources().getDisplayMetrics().widthPixels > maxWidth) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Params are null until the view has a parent, and then nothing changes.
            if (params != null) {
                params.width = maxWidth;
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Onboarding Screen " + (positionType + 1);
    }
}
