/*
 * Fragment base that lets a caller assign one custom enter and one custom exit animation, which
 * the fragment manager plays in place of the default transition. Each id is cleared when its
 * animation ends. Later transitions therefore fall back to the superclass behaviour until
 * setCustomAnimation is called again. onEnterAnimationEnded fires only after a custom enter
 * animation, never after a default one.
 */
package com.global.foodpanda.android.custom.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class AnimatedFragment extends ActionBarFragment {

    private int enterAnimationId, exitAnimationId;

    protected void onEnterAnimationEnded(){}

    private Animation.AnimationListener enterAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Resetting to zero makes the custom enter animation play once; the next enter uses
            // the default.
            enterAnimationId = 0;
            onEnterAnimationEnded();
        }
    };

    private Animation.AnimationListener exitAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Same one-shot reset for the exit direction.
            exitAnimationId = 0;
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        if (enter) {
            // Zero means no custom animation; transit and nextAnim are only used on this default
            // path.
            if (getEnterAnimationId() == 0) {
                anim = super.onCreateAnimation(transit, true, nextAnim);
            } else {

                anim = AnimationUtils.loadAnimation(getActivity(), getEnterAnimationId());
                anim.setAnimationListener(enterAnimationListener);
            }
        } else {
            if (getExitAnimationId() == 0) {
                anim = super.onCreateAnimation(transit, false, nextAnim);
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(), getExitAnimationId());
                anim.setAnimationListener(exitAnimationListener);
            }
        }

        return anim;
    }

    /**
     * Either id may be zero to keep the default for that direction.
     */
    public void setCustomAnimation(int inAnimId, int outAnimId) {
        enterAnimationId = inAnimId;
        exitAnimationId = outAnimId;
    }

    protected int getEnterAnimationId() {
        return enterAnimationId;
    }

    protected int getExitAnimationId() {
        return exitAnimationId;
    }
}
