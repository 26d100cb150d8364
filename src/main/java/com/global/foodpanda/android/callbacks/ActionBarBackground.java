package com.global.foodpanda.android.callbacks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Describes the toolbar background of a screen: an optional drawable, or a plain colour with its
 * pressed colour. Two instances with the same resources are equal, so the activity only redraws
 * the toolbar when the background really changes.
 */
public class ActionBarBackground {

    private final int drawableRes;
    private final int colorRes;
    private final int pressedColorRes;

    /**
     * @param drawableRes     background drawable, or -1 (any value of 0 or less) for none
     * @param colorRes        background colour, used when there is no drawable
     * @param pressedColorRes colour shown while the toolbar is pressed
     */
    public ActionBarBackground(int drawableRes, int colorRes, int pressedColorRes) {
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
        this.pressedColorRes = pressedColorRes;
    }

    public Drawable getActionBarBkg(Context context) {
        // A drawable wins over both colours.
        if (drawableRes > 0) {
            return context.getResources().getDrawable(drawableRes);
        }

        StateListDrawable background = new StateListDrawable();
        // Without a pressed colour only the default state is added, so pressing shows no change.
        if (pressedColorRes > 0) {
            background.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(context.getResources().getColor(pressedColorRes)));
        }
        // The empty state set matches every state, so it must come after the pressed state,
        // because StateListDrawable uses the first state that matches.
        background.addState(new int[]{}, new ColorDrawable(getColor(context)));
        return background;
    }

    /**
     * The status bar takes the toolbar colour made darker (80% of its brightness).
     */
    public int getStatusBarColor(Context context) {
        float[] hsv = new float[3];
        Color.colorToHSV(getColor(context), hsv);
        // Hue and saturation are kept, and a brightness of 1.0 becomes 0.8. HSVToColor returns an
        // opaque colour, so with no colour (transparent) the status bar is black.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    private int getColor(Context context) {
        return colorRes > 0 ? context.getResources().getColor(colorRes) : Color.TRANSPARENT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActionBarBackground)) {
            return false;
        }
        ActionBarBackground other = (ActionBarBackground) o;
        // Equality compares resource ids, not the resolved colours.
        return drawableRes == other.drawableRes && colorRes == other.colorRes && pressedColorRes == other.pressedColorRes;
    }

    @Override
    public int hashCode() {
        // The same three fields as equals, so equal instances hash alike.
        int result = drawableRes;
        result = 31 * result + colorRes;
        result = 31 * result + pressedColorRes;
        return result;
    }
}
