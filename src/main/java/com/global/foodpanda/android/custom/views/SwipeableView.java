/*
 * Lets a row be dragged sideways to reveal actions underneath it. The child with id baseView sits
 * on top and slides horizontally, while optional children with ids leftView and rightView stay
 * pinned to the parent edges behind it. Each side view's measured width becomes the base's maximum
 * travel toward that side. A touch listener on the base drags it within those limits, and on
 * release setState animates it fully open or closed, with a custom interpolator repainting the
 * uncovered strip each frame. drawChild clips each side view to the area the base has moved away
 * from, and a listener hears taps and open/closed changes.
 */
package com.global.foodpanda.android.custom.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.global.foodpanda.android.R;

public class SwipeableView extends RelativeLayout {

    /**
     * Values for state and setState: OPEN_LEFT means the base is shifted right by leftWidth so the
     * left view shows; OPEN_RIGHT means it is shifted left by rightWidth.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN_LEFT = 1;
    public static final int STATE_OPEN_RIGHT = 2;

    private View baseView;

    private View leftView;
    private View rightView;

    /**
     * Maximum translation of the base toward each side, taken from the side view's measured width.
     * It is zero while that side view is missing or not yet laid out, which keeps that side from
     * opening.
     */
    private int leftWidth;
    private int rightWidth;

    /**
     * -1 marks a value not yet read from ViewConfiguration; the touch listener loads both on the
     * first event.
     */
    private int touchSlop = -1;
    private int tapTimeout = -1;

    private float touchStartX;
    private boolean isTouching = false;
    /**
     * -1 means no gesture is in progress; otherwise it holds the id of the pointer whose x drives
     * the drag.
     */
    private int activePointerId = -1;
    /**
     * Nearest ScrollView or ListView ancestor, asked not to intercept touches while a swipe is
     * under way so vertical scrolling does not take over the gesture.
     */
    private ViewGroup scrollableParent = null;

    /**
     * Last state requested through setState; it is re-applied without animation once a side width
     * becomes known.
     */
    private int state = STATE_CLOSED;

    /**
     * Becomes true when horizontal travel passes the touch slop and stays true until finishSwipe,
     * so one gesture is handled as either a tap or a swipe.
     */
    private boolean isSwiping;
    private boolean swipeDirection; // left = false; right = true;

    /**
     * performClick receives this layout after a tap; onViewTranslated reports whether the base
     * ended up open after it settles.
     */
    public interface SwipeListenerInterface {
        public void performClick(View v); //perform click on baseview

        public void onViewTranslated(View v, boolean open);
    }

    private SwipeListenerInterface swipeListener;

    public SwipeableView(Context context) {
        super(context);
    }

    public SwipeableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children exist only now, so their ids can be looked up; a side id that is not
        // found leaves that side unset.
        initViews();
    }

    private void initViews() {
        scrollableParent = getScrollableViewHolder();
        addBaseView(findViewById(R.id.baseView));
        attachSwipeView(findViewById(R.id.leftView), false);
        attachSwipeView(findViewById(R.id.rightView), true);
    }

    /**
     * Every add path, including inflation and the internal calls from addBaseView and
     * addSwipeView, passes through here, so children carrying the known ids are adopted. The child
     * != field checks stop recursion when addBaseView calls addView with the view it has just
     * stored.
     */
    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child.getId() == R.id.baseView && child != baseView) {
            addBaseView(child);
        }
        if (child.getId() == R.id.leftView && child != leftView) {
            if (leftView != null) {
                removeView(leftView);
            }
            attachSwipeView(child, false);
            setSwipeViewHeight(child);
        }
        if (child.getId() == R.id.rightView && child != rightView) {
            if (rightView != null) {
                removeView(rightView);
            }
            attachSwipeView(child, true);
            setSwipeViewHeight(child);
        }
    }

    /**
     * Removes the base view's own background, using the pre-Jelly Bean setter on older platforms;
     * it also runs whenever this layout's background is set.
     */
    @SuppressLint("NewApi")
    private void clearBackground() {
        if (baseView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                baseView.setBackgroundDrawable(null);
            } else {
                baseView.setBackground(null);
            }
        }
    }

    /**
     * Replaces the current base: the old one is removed, view is detached from any other parent,
     * gets the drag listener and is inserted. baseView is assigned before addView so the
     * overridden addView sees it as already known. Side heights are then re-fixed against the new
     * base.
     */
    public void addBaseView(View view) {
        if (view != null && view != baseView) {
            if (baseView != null) {
                removeView(baseView);
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            baseView = view;
            baseView.setOnTouchListener(touchListener);

            clearBackground();

            addView(view, 0);
            setSwipeViewHeight(leftView);
            setSwipeViewHeight(rightView);
        }
        if (baseView != null) {
            // Moves the base to the end of the child list so it draws above the side views it
            // covers.
            bringChildToFront(baseView);
        }
    }

    @Override
    protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime) {
        canvas.save();
        float translationX = baseView.getTranslationX();
        // Only show the part of a swipe view that the translated base view uncovers
        if (child == leftView) {
            // The left view shows only from getLeft() up to x equal to the base's translation;
            // with getLeft() 0 and translation 80 that is the first 80 pixels, and zero or
            // negative translation leaves nothing visible.
            canvas.clipRect(getLeft(), 0, translationX, getHeight());
        } else if (child == rightView) {
            // The right view shows from width plus translation to the right edge; for width 400
            // and translation -80 that is 320 to 400.
            canvas.clipRect(translationX + getWidth(), 0, getWidth(), getHeight());
        }
        boolean value = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return value;
    }

    /**
     * Sets a side view from code: the view is detached from its old parent, attachSwipeView
     * updates params and bookkeeping, and the view is added as the last child.
     */
    public void addSwipeView(View view, boolean isRight) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(attachSwipeView(view, isRight), getChildCount());
    }

    /**
     * Records view as the left or right swipe view, removing a different previous one, and
     * rebuilds its layout params. Passing null removes the existing view on that side and zeroes
     * its width. Returns view so callers can add it.
     */
    private View attachSwipeView(View view, boolean isRight) {
        if (view != null) {
            if (isRight) {
                if (rightView != null && rightView != view) {
                    removeView(rightView);
                    rightView.getViewTreeObserver().removeOnPreDrawListener(rightPreDrawListener);
                }
                rightView = view;
                // Width is still 0 before layout, so a pre-draw listener fills it in later.
                if (rightView.getWidth() == 0) {
                    rightView.getViewTreeObserver().addOnPreDrawListener(rightPreDrawListener);
                } else {
                    rightWidth = rightView.getWidth();
                }
            } else {
                if (leftView != null && leftView != view) {
                    removeView(leftView);
                    leftView.getViewTreeObserver().removeOnPreDrawListener(leftPreDrawListener);
                }
                leftView = view;
                if (leftView.getWidth() == 0) {
                    leftView.getViewTreeObserver().addOnPreDrawListener(leftPreDrawListener);
                } else {
                    leftWidth = leftView.getWidth();
                }
            }
            RelativeLayout.LayoutParams layoutParams;
            ViewGroup.LayoutParams originLayoutParams = view.getLayoutParams();
            // Only width, height and margins are carried over from RelativeLayout params; the
            // rules added below replace any rules the view had.
            if (originLayoutParams instanceof RelativeLayout.LayoutParams) {
                layoutParams = new RelativeLayout.LayoutParams(originLayoutParams.width, originLayoutParams.height);
                layoutParams.setMargins(
                        ((RelativeLayout.LayoutParams) originLayoutParams).leftMargin,
                        ((RelativeLayout.LayoutParams) originLayoutParams).topMargin,
                        ((RelativeLayout.LayoutParams) originLayoutParams).rightMargin,
                        ((RelativeLayout.LayoutParams) originLayoutParams).bottomMargin);
            } else {
                int width, height;
                if (originLayoutParams != null) {
                    width = originLayoutParams.width;
                    height = originLayoutParams.height;
                } else {
                    // Without params the side view gets a width from resources and the full parent
                    // height.
                    width = (int) getResources().getDimension(R.dimen.product_list_fast_add_width);
                    height = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                layoutParams = new RelativeLayout.LayoutParams(width, height);
            }
            if (isRight) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Bottom is aligned with the base view so the side view does not extend below the row
            // it sits behind.
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.baseView);
            view.setLayoutParams(layoutParams);
            setSwipeViewHeight(view);
        } else {
            if (isRight && rightView != null) {
                removeView(rightView);
                rightView.getViewTreeObserver().removeOnPreDrawListener(rightPreDrawListener);
                rightView = null;
                rightWidth = 0;
            } else {
                if (!isRight && leftView != null) {
                    removeView(leftView);
                    leftView.getViewTreeObserver().removeOnPreDrawListener(leftPreDrawListener);
                    leftView = null;
                    leftWidth = 0;
                }
            }
        }
        return view;
    }

    /**
     * Walks up the parents and returns the first ScrollView or ListView, or null when the walk
     * reaches the top without finding one.
     */
    private ViewGroup getScrollableViewHolder() {
        ViewParent p = getParent();
        while (p != null) {
            if (p instanceof ScrollView || p instanceof ListView) {
                break;
            }
            p = p.getParent();
        }
        return p instanceof ViewGroup ? (ViewGroup) p : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up again because at inflation time the view may not yet be attached to its final
        // parents.
        scrollableParent = getScrollableViewHolder();
    }

    /**
     * Drives a drag from the base view's touch events: DOWN records the start, MOVE converts
     * finger travel into a clamped translation, and UP or CANCEL hands over to finishSwipe.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchSlop < 0) {
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            }
            if (tapTimeout < 0) {
                tapTimeout = ViewConfiguration.getTapTimeout();
            }
            int pointerIndex;
            int action = event.getAction();
            int actionMasked = action & MotionEvent.ACTION_MASK;
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                    if (!isTouching) {
                        // Shows the pressed state only after the tap timeout, and only if the
                        // finger is still down and no swipe has started. The !isTouching guard
                        // posts one runnable per gesture.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isTouching && !isSwiping) {
                                    setPressed(true);
                                }
                            }
                        }, tapTimeout);
                    }
                    isTouching = true;

                    activePointerId = event.getPointerId(0);
                    touchStartX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    pointerIndex = event.findPointerIndex(activePointerId);
                    float translationX = baseView.getTranslationX();
                    // Event x is relative to the translated base, so adding the translation gives
                    // the finger position in this layout. diffX is leftward travel since
                    // touchStartX, and -diffX is the wanted translation. Example: closed, down at
                    // x 200, finger moves to 150, so diffX is 50 and translation -50 if rightWidth
                    // is at least 50; the next event at layout x 140 reads local 190, giving
                    // current 140 and diffX 60.
                    float touchCurrenDeviantX = (event.getX(pointerIndex) + translationX);
                    float diffX = touchStartX - touchCurrenDeviantX;
                    if (!isSwiping) {
                        if (Math.abs(diffX) > touchSlop) {
                            setPressed(false);
                            isSwiping = true;
                            if (scrollableParent != null) {
                                scrollableParent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    if (isSwiping) {
                        // True when the new translation lies left of the current one, meaning the
                        // finger is moving left; finishSwipe uses the last value.
                        swipeDirection = -1 * diffX < translationX; // left = false; right = true;
                        if ((diffX <= rightWidth) && (diffX >= -leftWidth)) {
                            setTranslationForBase(-1 * diffX);
                        } else {
                            // Past a limit the base is held there, and touchStartX is moved so
                            // diffX equals the limit exactly. Reversing the finger then moves the
                            // base at once instead of first winding back the overshoot. Example:
                            // rightWidth 100 gives touchStartX = current + 100.
                            if (diffX > rightWidth) {
                                setTranslationForBase(-1 * rightWidth);
                                touchStartX = touchCurrenDeviantX + rightWidth;
                            } else {
                                setTranslationForBase(leftWidth);
                                touchStartX = touchCurrenDeviantX - leftWidth;
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Released without swiping counts as a tap.
                    if (isTouching && !isSwiping) {
                        performItemClick();
                    }
                    finishSwipe(false);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // Cancel settles the same way as a release but also clears pressed, and it
                    // never counts as a tap.
                    finishSwipe(true);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        touchStartX = event.getX(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            // Returning true consumes every event, so the base view's own touch handling does not
            // run and taps reach callers only through the listener.
            return true;
        }
    };

    /**
     * Shows the pressed state for the platform's pressed duration, then reports the click with
     * this layout as the view.
     */
    private void performItemClick() {
        setPressed(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setPressed(false);
            }
        }, ViewConfiguration.getPressedStateDuration());
        if (swipeListener != null) {
            swipeListener.performClick(this);
        }
    }

    /**
     * Does nothing unless a gesture is in progress. Otherwise it lets the parent intercept again,
     * picks a final state, moves the base there with animation and resets the gesture fields.
     */
    private void finishSwipe(boolean hasCanceled) {
        if (isTouching) {
            if (scrollableParent != null) {
                scrollableParent.requestDisallowInterceptTouchEvent(false);
            }
            float translationX = baseView.getTranslationX();
            // Starts from an exact match of the signed translation to a side's open offset, so
            // equal widths still resolve to the side the base is actually open on.
            int state = translationX == -rightWidth && rightWidth > 0 ? STATE_OPEN_RIGHT : translationX == leftWidth && leftWidth > 0 ? STATE_OPEN_LEFT : STATE_CLOSED;
            // After a drag, the last direction decides: moving left with the base left of center
            // opens the right side, and moving right with the base right of center opens the left
            // side. Otherwise the exact-match state stands, which closes a partial drag. Example:
            // with rightWidth 100 and translation -60, a last move left gives OPEN_RIGHT and
            // animates by -40, while a last move right gives CLOSED and animates by +60.
            if (isSwiping) {
                if (swipeDirection) { // user swipe from right to left
                    if (translationX < 0) {
                        state = STATE_OPEN_RIGHT;
                    }
                } else {
                    if (translationX > 0) {
                        state = STATE_OPEN_LEFT;
                    }
                }
            }
            setState(state, true);
            if (hasCanceled) {
                setPressed(false);
            }
            isTouching = false;
            activePointerId = -1;
            isSwiping = false;
        }
    }

    /**
     * Moves the base to the offset for state: 0, -rightWidth or +leftWidth; any other value also
     * uses 0. swipeWidth and isRightAnimation give the animation its full travel and the side to
     * repaint, and closing repaints the side the base is currently on.
     */
    public void setState(int state, boolean isAnimated) {
        this.state = state;
        float dst = 0;
        float swipeWidth = Math.max(leftWidth, rightWidth);
        boolean isRightAnimation = true;
        if (this.state == STATE_CLOSED) {
            isRightAnimation = baseView.getTranslationX() < 0;
            dst = 0;
        } else if (this.state == STATE_OPEN_RIGHT) {
            dst = dst - rightWidth;
            swipeWidth = rightWidth;
        } else if (this.state == STATE_OPEN_LEFT) {
            dst = dst + leftWidth;
            swipeWidth = leftWidth;
            isRightAnimation = false;
        }
        if (isAnimated) {
            animateTranslation(dst - baseView.getTranslationX(), swipeWidth, getContext(), new SwipeEndListener(this.state == STATE_CLOSED), isRightAnimation);
        } else {
            setTranslationForBase(dst);
        }
    }

    /**
     * Duration scales with distance relative to full travel: shortAnimTime × |byValue| /
     * max(|width|, |byValue|). For example, 200 ms with byValue -40 and width 100 gives 80 ms, and
     * width 0 gives the full time. A zero distance skips the animation and notifies the listener
     * directly.
     */
    private void animateTranslation(float byValue, float width, final Context context, Animator.AnimatorListener listener, boolean isRightAnimation) {
        if (byValue != 0) {
            int shortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            float maxWidth = Math.max(Math.abs(width), Math.abs(byValue));
            int duration = (int) (shortAnimationDuration * Math.abs(byValue) / Math.abs(maxWidth));
            ViewPropertyAnimator animator = baseView.animate().setDuration(duration).translationXBy(byValue);
            animator.setInterpolator(new SwipeInterpolator(isRightAnimation));
            animator.setListener(listener);
        } else {
            notifyViewTranslated();
        }
    }

    /**
     * Applies the value as translationX, forcing 0 in a direction that has no side view, and
     * invalidates so drawChild re-clips.
     */
    private void setTranslationForBase(float dp) {
        if (baseView != null) {
            if (leftView == null && dp > 0) {
                dp = 0;
            }
            if (rightView == null && dp < 0) {
                dp = 0;
            }
            if (baseView.getTranslationX() != dp) {
                baseView.setTranslationX(dp);
                invalidate();
            }
        }
    }

    /**
     * When the animation ends or is cancelled, snaps the base to its exact final offset: 0 when
     * closing, otherwise -rightWidth or leftWidth depending on the current sign. It then reports
     * the open state.
     */
    class SwipeEndListener implements Animator.AnimatorListener {

        private boolean isClosing = false;

        public SwipeEndListener(boolean isClosing) {
            this.isClosing = isClosing;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            settleBase();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            settleBase();
        }

        private void settleBase() {
            float dp = 0;
            if (!isClosing) {
                if (baseView.getTranslationX() < 0) {
                    dp = -rightWidth;
                } else {
                    dp = leftWidth;
                }
            }
            setTranslationForBase(dp);
            notifyViewTranslated();
        }
    }

    /**
     * Linear timing; each step invalidates the strip of the side being revealed or covered, using
     * that side's width read at construction.
     */
    class SwipeInterpolator extends LinearInterpolator {

        private boolean isRightAnimation = false;
        private final int swipeWidth;

        public SwipeInterpolator(boolean isRightAnimation) {
            this.isRightAnimation = isRightAnimation;

            if (this.isRightAnimation) {
                swipeWidth = rightWidth;
            } else {
                swipeWidth = leftWidth;
            }
        }

        @Override
        public float getInterpolation(float input) {
            // Redraw the uncovered swipe area on every animation step
            if (isRightAnimation) {
                int width = getWidth();
                invalidate(width - swipeWidth, 0, width, getHeight());
            } else {
                int left = getLeft();
                invalidate(left, 0, left + swipeWidth, getHeight());
            }
            return super.getInterpolation(input);
        }
    }

    /**
     * Waits until the left view has a nonzero width, stores it, removes itself and re-applies the
     * state without animation, so an open state requested before layout lands on the right offset.
     * Returning true lets the draw proceed.
     */
    private final ViewTreeObserver.OnPreDrawListener leftPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        public boolean onPreDraw() {
            if (leftView != null && leftView.getWidth() > 0) {
                leftWidth = leftView.getWidth();
                leftView.getViewTreeObserver().removeOnPreDrawListener(this);
                setState(state, false);
            }
            return true;
        }
    };

    /**
     * Same as the left listener, for the right view and rightWidth.
     */
    private final ViewTreeObserver.OnPreDrawListener rightPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        public boolean onPreDraw() {
            if (rightView != null && rightView.getWidth() > 0) {
                rightWidth = rightView.getWidth();
                rightView.getViewTreeObserver().removeOnPreDrawListener(this);
                setState(state, false);
            }
            return true;
        }
    };

    /**
     * A size change re-fixes the side view heights against the base.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setSwipeViewHeight(leftView);
        setSwipeViewHeight(rightView);
    }

    /**
     * Adds a one-shot pre-draw listener to the base. At the first draw after the base has a
     * height, it writes the side view's current height into that view's layout params as a fixed
     * pixel value, then removes itself. Each call adds a separate listener.
     */
    private void setSwipeViewHeight(final View view) {
        if (baseView != null && view != null) {
            baseView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {
                    if (baseView != null && baseView.getHeight() > 0) {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = view.getHeight();
                        view.setLayoutParams(lp);
                        baseView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Setting this layout's background also strips the base view's background.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        clearBackground();
    }

    @Override
    @SuppressLint("NewApi")
    public void setBackground(Drawable background) {
        super.setBackground(background);
        clearBackground();
    }

    /**
     * Receives taps and open/closed changes; null turns callbacks off.
     */
    public void setSwipeListener(SwipeListenerInterface listener) {
        this.swipeListener = listener;
    }

    /**
     * open is true when the base rests at any nonzero translation.
     */
    private void notifyViewTranslated() {
        if (swipeListener != null) {
            swipeListener.onViewTranslated(this, baseView.getTranslationX() != 0);
        }
    }
}
