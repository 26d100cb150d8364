package com.global.foodpanda.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Opens and closes a drop-down panel by animating its height, and turns its arrow with it. The
 * sizes are measured once by the caller (setViewSize) while the panel is laid out open.
 */
public class DropDownAnimation {

    private static final long DURATION = 300;
    private static final float ARROW_CLOSED = 0f;
    private static final float ARROW_OPEN = 180f;

    /**
     * These fields are static, so all panels share one set of sizes and one open flag. setViewSize
     * must be called for the panel that is about to animate.
     */
    private static int sCollapsedHeight = 0;
    private static int sExpandedHeight = 0;
    /**
     * The panel's own layout height (for example WRAP_CONTENT), put back when it is fully open.
     */
    private static int sLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static boolean sExpanded = false;

    /**
     * Stores the heights used by expand and collapse.
     *
     * @param collapsedHeight height when closed, usually 0
     * @param expandedHeight  measured height when open
     * @param layoutHeight    the layout height to restore once open
     * @param expanded        whether the panel is open now
     */
    public static void setViewSize(int collapsedHeight, int expandedHeight, int layoutHeight, boolean expanded) {
        sCollapsedHeight = collapsedHeight;
        sExpandedHeight = expandedHeight;
        sLayoutHeight = layoutHeight;
        sExpanded = expanded;
    }

    public static void expand(final View view, ImageView arrow) {
        if (view == null) {
            return;
        }
        int target = sExpandedHeight;
        // An expanded height not above the collapsed one, for example the defaults of 0 and 0,
        // means the panel was never measured.
        if (target <= sCollapsedHeight) {
            // never measured: measure it now against its parent's width
            int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            // An exact parent width lets wrapping text measure its real height. Without a laid-out
            // parent, the width is unbounded.
            int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            target = view.getMeasuredHeight();
        }
        // The collapsed height is set before the view becomes visible, so it does not appear at
        // full size for a frame.
        setHeight(view, sCollapsedHeight);
        view.setVisibility(View.VISIBLE);
        sExpanded = true;
        animateHeight(view, sCollapsedHeight, target, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout height is restored so the open panel can grow or shrink with its
                // content afterwards.
                setHeight(view, sLayoutHeight);
            }
        });
        rotate(arrow, ARROW_OPEN);
    }

    public static void collapse(final View view, ImageView arrow) {
        if (view == null) {
            return;
        }
        // Starting from the current height lets a collapse that interrupts an expand continue from
        // where the panel is.
        int from = view.getHeight() > 0 ? view.getHeight() : sExpandedHeight;
        sExpanded = false;
        animateHeight(view, from, sCollapsedHeight, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If an expand started before this collapse ended, it set sExpanded back to true,
                // so the panel is left open and visible.
                if (!sExpanded) {
                    view.setVisibility(View.GONE);
                    setHeight(view, sLayoutHeight);
                }
            }
        });
        rotate(arrow, ARROW_CLOSED);
    }

    private static void animateHeight(final View view, int from, int to, Animator.AnimatorListener listener) {
        // ofInt produces boxed Integer values, which is why onAnimationUpdate casts.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private static void rotate(ImageView arrow, float degrees) {
        if (arrow != null) {
            arrow.animate().rotation(degrees).setDuration(DURATION).start();
        }
    }
}
