/*
 * A ProgressBar that, below Lollipop, tints its indeterminate drawable with the
 * color_control_activated color. Every constructor applies the tint after the superclass has built
 * the drawable. On Lollipop and later it behaves as a plain ProgressBar.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.global.foodpanda.android.R;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
        applyLegacyTint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLegacyTint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLegacyTint();
    }

    @SuppressWarnings("unused")
    @SuppressLint("NewApi")
    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLegacyTint();
    }

    @SuppressWarnings("deprecation")
    private static void tintIndeterminateDrawable(CustomProgressBar progressBar, Context context) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the tint. The
        // colour is read with the deprecated single-argument getColor.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.color_control_activated), PorterDuff.Mode.SRC_IN);
    }

    private void applyLegacyTint() {
        // The color filter is applied only before Lollipop; newer versions are left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tintIndeterminateDrawable(this, getContext());
        }
    }

}
