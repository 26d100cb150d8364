package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that consumes every touch event it receives.
 */
public class RelativeLayoutNoTouches extends RelativeLayout {

    public RelativeLayoutNoTouches(Context context) {
        this(context, null);
    }

    public RelativeLayoutNoTouches(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayoutNoTouches(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only onTouchEvent is overridden, so children still get events first; this layout catches
     * what they leave unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume the event so it doesn't reach views below
        return true;
    }
}
