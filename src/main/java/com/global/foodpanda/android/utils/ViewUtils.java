/*
 * Two view animation helpers built on property animators, both timed by the platform's long
 * animation time. replaceViewWithRotation swaps two views with a card-flip turn about the Y axis
 * and hides the first when done; showMessageViewAnimated slides a view up into its laid-out place
 * the first time it is about to be drawn.
 */
package com.global.foodpanda.android.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class ViewUtils {
    public static void replaceViewWithRotation(final View fromView, final View toView) {
        if (fromView == null || toView == null) {
            return;
        }

        // Both must be visible during the turn; fromView is set to GONE only at the end.
        fromView.setVisibility(View.VISIBLE);
        toView.setVisibility(View.VISIBLE);

        int duration = fromView.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);

        // fromView turns away and hides halfway; toView turns in and shows halfway
        ObjectAnimator a1 = ObjectAnimator.ofFloat(fromView, "rotationY", 0.0f, 180.0f);
        a1.setDuration(duration);

        ObjectAnimator two = ObjectAnimator.ofFloat(fromView, "alpha", 1.0f, 0.0f);
        two.setStartDelay(duration / 2);
        two.setDuration(1);

        // Zero-length fade hides toView at the start so it doesn't show over fromView during the
        // first half.
        ObjectAnimator three = ObjectAnimator.ofFloat(toView, "alpha", 1.0f, 0.0f);
        three.setDuration(0);

        ObjectAnimator a2 = ObjectAnimator.ofFloat(toView, "rotationY", -180.0f, 0.0f);
        a2.setDuration(duration);

        ObjectAnimator four = ObjectAnimator.ofFloat(toView, "alpha", 0.0f, 1.0f);
        four.setStartDelay(duration / 2);
        four.setDuration(0);


        AnimatorSet before = new AnimatorSet();
        before.play(a1).with(two);

        AnimatorSet after = new AnimatorSet();
        after.play(three).with(a2).with(four);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(before, after);
        finalSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fromView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        finalSet.start();
    }

    public static void showMessageViewAnimated(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // getTop is relative to the parent and is only valid after layout, which is why
                // this runs in a pre-draw listener; for example, top 1200 on a 1920-pixel screen
                // gives an offset of 720.
                int viewTop = view.getTop();
                int screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;

                view.setTranslationY(screenHeight - viewTop);
                view.animate().translationY(0)
                        .setDuration(view.getContext().getResources().getInteger(android.R.integer.config_longAnimTime)).start();
                // Removed at once so the slide runs only once; returning false skips this frame,
                // so the view isn't first drawn in its final place.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }
}
