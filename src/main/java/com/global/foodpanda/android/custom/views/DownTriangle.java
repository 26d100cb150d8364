/*
 * A LeftTriangle view that points down. It keeps the parent's constructors and only replaces the
 * outline path, which is rebuilt from the current view size.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

public class DownTriangle extends LeftTriangle {

  public DownTriangle(Context context) {

    super(context);
  }

  public DownTriangle(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  public DownTriangle(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public DownTriangle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * For a 40x20 view the apex sits at (20, 20) and the base runs along the top edge from (0, 0) to
   * (40, 0).
   */
  @Override
  protected void initPath() {

    mWidth = getWidth();
    mHeight = getHeight();
    Path path = new Path();
    path.moveTo(mWidth / 2, mHeight);
    path.lineTo(0, 0);
    path.lineTo(mWidth, 0);
    path.close();
    mPath = path;
  }

}
