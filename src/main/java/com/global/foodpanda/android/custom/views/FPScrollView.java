/*
 * A ScrollView that reports touch start and stop and hands over-scroll deltas to one optional
 * listener. The listener can consume a delta by returning true, which stops the default scroll
 * handling for that event. On versions where Utils.isOldVersion is true, onTouchEvent also
 * computes a drag delta itself while the view rests at scroll position 0.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.global.foodpanda.android.utils.Utils;

public class FPScrollView extends ScrollView {

  /**
   * Receives touch and over-scroll callbacks from FPScrollView.
   */
  public interface OnScrollListener {

    void onTouchStarted();

    boolean onOverScroll(int deltaY, int scrollY);

    void onTouchStopped();
  }

  /**
   * Null means no callbacks are made and every over-scroll falls through to ScrollView.
   */
  private OnScrollListener scrollListener;
  /**
   * The last finger Y recorded while the view is at the top or still scrolled; the old-version
   * drag delta is measured from it.
   */
  private float lastTouchY;

  public FPScrollView(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);
  }

  public FPScrollView(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  public FPScrollView(Context context) {

    super(context);
  }

  public void setListener(OnScrollListener listener) {

    scrollListener = listener;
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(android.view.MotionEvent ev) {

    // Notify the listener when a touch starts or stops
    if (scrollListener != null) {
      // Only plain ACTION_UP and ACTION_DOWN trigger callbacks; ACTION_CANCEL and pointer actions
      // do not.
      if (ev.getAction() == MotionEvent.ACTION_UP) {
        scrollListener.onTouchStopped();
      }
      else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        scrollListener.onTouchStarted();
      }
    }

    // Handles drag deltas at the top by hand on old versions; on newer ones overScrollBy below
    // receives them.
    if(Utils.isOldVersion()) {
      boolean scrollingUp = this.getScrollY() == 0;
      if (scrollingUp) {
        switch (ev.getAction()) {
          case MotionEvent.ACTION_DOWN:
            lastTouchY = ev.getY();
            break;
          case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves up; a press at y 300 dragged to 340 gives -40.
            float deltaY = -ev.getY() + lastTouchY;
            if (dispatchOverScroll((int) deltaY, this.getScrollY())) {
              // A consumed delta returns before ScrollView sees the event.
              return true;
            }
        }
      } else {
        // Keeps the reference point current while scrolled, so the first move after reaching the
        // top is measured from the last event.
        lastTouchY = ev.getY();
      }
    }

    return super.onTouchEvent(ev);
  }

  /**
   * Returns false with no listener, leaving the caller on the default path.
   */
  private boolean dispatchOverScroll(int deltaY, int scrollY) {

    if (scrollListener != null) {
      return scrollListener.onOverScroll(deltaY, scrollY);
    }

    return false;
  }

  @Override
  protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

    // When the listener consumes the delta, the super call is skipped, so this delta does not move
    // the view.
    if (dispatchOverScroll(deltaY, scrollY)) {
      return true;
    }

    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
  }

}
