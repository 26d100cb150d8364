/*
 * Draws a divider drawable between neighbouring items of a RecyclerView whose layout manager is a
 * LinearLayoutManager. getItemOffsets reserves a gap before every item except adapter position 0.
 * The gap is the drawable's intrinsic height in vertical lists or its width in horizontal ones.
 * onDrawOver then paints the drawable for each visible child after the first, on top of the items.
 * Both paths read the orientation through getOrientation2, which throws for any other layout
 * manager. A null drawable means no space is reserved and nothing is drawn.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  private Drawable drawable;

  public DividerItemDecoration(Context context, AttributeSet attrs) {

    // Resolves the theme's listDivider attribute; index 0 in getDrawable refers to this
    // one-element attribute array.
    final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[] {
        android.R.attr.listDivider
    });

    drawable = styledAttributes.getDrawable(0);

    // The TypedArray is returned to the pool once the drawable is read, so it must not be touched
    // after this.
    styledAttributes.recycle();
  }

  public DividerItemDecoration(Drawable divider) {
    drawable = divider;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    super.getItemOffsets(outRect, view, parent, state);

    if (drawable == null) {
      return;
    }

    // Positions below 1 cover the first item and views with no adapter position
    // (RecyclerView.NO_POSITION, -1), so neither gets a gap.
    if (parent.getChildAdapterPosition(view) < 1) {
      return;
    }

    if (this.getOrientation2(parent) == LinearLayoutManager.VERTICAL) {
      // For example, a drawable 2 px tall leaves a 2 px gap above every item but the first.
      outRect.top = drawable.getIntrinsicHeight();
    }
    else {
      outRect.left = drawable.getIntrinsicWidth();
    }
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

    super.onDrawOver(c, parent, state);

    if (drawable == null) {
      super.onDrawOver(c, parent, state);
      return;
    }

    // Initialization needed for definite assignment
    int left = 0, right = 0, top = 0, bottom = 0, size;
    // Orientation is looked up once per draw pass and reused for the bounds of every child.
    int orientation = getOrientation2(parent);
    int childCount = parent.getChildCount();

    if (orientation == LinearLayoutManager.VERTICAL) {
      size = drawable.getIntrinsicHeight();
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();

    }
    else { //horizontal
      size = drawable.getIntrinsicWidth();
      top = parent.getPaddingTop();
      bottom = parent.getHeight() - parent.getPaddingBottom();
    }

    // Starts at child index 1, so the first visible child never gets a divider painted.
    for (int i = 1; i < childCount; i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      if (orientation == LinearLayoutManager.VERTICAL) {
        // With child top 120, top margin 0 and size 2, the divider spans y 120 to 122 across the
        // padded width set above.
        top = child.getTop() - params.topMargin;
        bottom = top + size;
      }
      else { //horizontal
        left = child.getLeft() - params.leftMargin;
        right = left + size;
      }
      drawable.setBounds(left, top, right, bottom);
      drawable.draw(c);
    }
  }

  /**
   * Any layout manager other than LinearLayoutManager, null included, makes both the offset and
   * draw paths throw.
   */
  private int getOrientation2(RecyclerView parent) {

    if (parent.getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
      return layoutManager.getOrientation();
    }
    else {
      throw new IllegalStateException(
          "DividerItemDecoration can only be used with a LinearLayoutManager.");
    }
  }

}
