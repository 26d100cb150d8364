/*
 * Builds AnimationSets that slide a view in from or out to the bottom, left or right, each pairing
 * a translate with a fade and using fillAfter so the view keeps its end position and opacity.
 * Every factory creates a new set and stores it in a shared static field: mInAnimationSet for the
 * bottom entry, mOutAnimationSet for all others. A later call therefore replaces whatever set an
 * earlier call left there. The private fade helpers add to whatever set those fields hold, so each
 * factory assigns its field before calling them.
 */
package in.dortarix.godel.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    public static AnimationSet mInAnimationSet = null;
    public static AnimationSet mOutAnimationSet = null;
    /**
     * Read only by getEntryFromBottomAnimation; the exit-to-bottom set hard-codes 150 ms and the
     * sideways sets use 300 ms.
     */
    private static int animationDuration = 150;

    public static AnimationSet getEntryFromBottomAnimation() {
        // Passing false lets each child keep its own interpolator. The setDuration call on the set
        // below applies that duration to every child.
        mInAnimationSet = new AnimationSet(false);
        // X stays at 0 while Y starts one view height below its place (1.0 of self) and ends at 0,
        // so the view rises in.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setFillAfter(true);
        addFadeInToInSet();
        mInAnimationSet.addAnimation(translateAnimation);
        mInAnimationSet.setDuration(animationDuration);
        return mInAnimationSet;
    }

    public static AnimationSet getExitToBottomAnimation() {
        mOutAnimationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setFillAfter(true);
        mOutAnimationSet.addAnimation(translateAnimation);
        mOutAnimationSet.addAnimation(alphaAnimation);
        mOutAnimationSet.setDuration(150);
        return mOutAnimationSet;
    }

    public static AnimationSet getEntryFromLeftAnimation() {
        // This entry set is stored in mOutAnimationSet, and addFadeInToOutSet adds to that field,
        // so the field must be assigned first.
        mOutAnimationSet = new AnimationSet(false);
        // Starts one view width to the left (-1.0 of self) and slides to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setFillAfter(true);
        addFadeInToOutSet();
        mOutAnimationSet.addAnimation(translateAnimation);
        mOutAnimationSet.setDuration(300);
        return mOutAnimationSet;
    }

    private static void addFadeInToOutSet() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        mOutAnimationSet.addAnimation(alphaAnimation);
    }

    public static AnimationSet getExitToLeftAnimation() {
        mOutAnimationSet = new AnimationSet(false);
        // Moves from 0 to one view width left while fading from opaque to clear.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setFillAfter(true);
        mOutAnimationSet.addAnimation(translateAnimation);
        mOutAnimationSet.addAnimation(alphaAnimation);
        mOutAnimationSet.setDuration(300);
        return mOutAnimationSet;
    }

    public static AnimationSet getEntryFromRightAnimation() {
        mOutAnimationSet = new AnimationSet(false);
        // Mirror of the left entry: starts one view width to the right and fades in.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        mOutAnimationSet.addAnimation(translateAnimation);
        mOutAnimationSet.addAnimation(alphaAnimation);
        mOutAnimationSet.setDuration(300);
        return mOutAnimationSet;
    }

    public static AnimationSet getExitToRightAnimation() {
        mOutAnimationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setFillAfter(true);
        mOutAnimationSet.addAnimation(translateAnimation);
        mOutAnimationSet.addAnimation(alphaAnimation);
        mOutAnimationSet.setDuration(300);
        return mOutAnimationSet;
    }

    /**
     * Adds a 0-to-1 fade to mInAnimationSet. That field must already hold the set being built, or
     * this throws NullPointerException.
     */
    private static AlphaAnimation addFadeInToInSet() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        mInAnimationSet.addAnimation(alphaAnimation);
        return alphaAnimation;
    }
}
