package com.global.foodpanda.android.custom.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.global.foodpanda.android.data.models.HintHandlerSavedState;

/**
 * Floating hint of a text field: once the field holds text, its hint is drawn small above the
 * text, in the space this handler adds to the top padding. With "keep space always" that space is
 * there even while the field is empty, so the field does not change height when typing starts.
 * The floating can be switched off ("hint improvement"), which leaves the plain hint of the field.
 */
public class CustomHintHandler {

    // Size of the floating hint relative to the text size of the field.
    private static final float HINT_TEXT_SCALE = 0.75f;

    private final TextView targetView;
    private final TextPaint hintPaint;

    private boolean isHintShown;
    private int hintLeftPadding;
    private boolean keepSpaceForHintAlways;
    private boolean isHintImprovementUsed = true;
    private boolean drawAtStartOfParent;

    public CustomHintHandler(TextView targetView) {
        this.targetView = targetView;
        hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Sized once from the field's text size at construction; e.g. 16px text gives a 12px hint.
        hintPaint.setTextSize(targetView.getTextSize() * HINT_TEXT_SCALE);
        hintPaint.setTypeface(targetView.getTypeface());
        // Taken from the current text, so a prefilled field starts with the hint floating and the
        // space reserved.
        isHintShown = !TextUtils.isEmpty(targetView.getText());
    }

    public void onTypefaceUpdate(Typeface typeface) {
        hintPaint.setTypeface(typeface);
        targetView.invalidate();
    }

    /**
     * The hint floats while there is text; a change relays the field out, since its top padding
     * follows.
     */
    public void onTextChanged(CharSequence text) {
        boolean shown = !TextUtils.isEmpty(text);
        // Only a switch between empty and not empty relays out; typing further characters changes
        // nothing here.
        if (shown != isHintShown) {
            isHintShown = shown;
            targetView.requestLayout();
            targetView.invalidate();
        }
    }

    public void setHintLeftPadding(int hintLeftPadding) {
        this.hintLeftPadding = hintLeftPadding;
        targetView.invalidate();
    }

    /**
     * Draws the hint above the text, aligned like the text (start, centre or end). With "draw at
     * start of parent" it starts at the left edge of the parent, so a field placed behind a prefix
     * field labels the whole row.
     */
    public void drawHint(Canvas canvas, int gravity) {
        CharSequence hint = targetView.getHint();
        // Nothing is drawn when floating is off, the field is empty or there is no hint.
        if (!isHintImprovementUsed || !isHintShown || TextUtils.isEmpty(hint)) {
            return;
        }

        hintPaint.setColor(targetView.getCurrentHintTextColor());
        String hintText = hint.toString();
        float hintWidth = hintPaint.measureText(hintText);

        float x;
        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (drawAtStartOfParent) {
            // hintLeftPadding counts from the parent's left edge here; subtracting getLeft() turns
            // it into field coordinates. E.g. a field at 120 with padding 16 draws at -104.
            x = hintLeftPadding - targetView.getLeft();
        } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
            // Centred over the whole width, ignoring the compound paddings.
            x = (targetView.getWidth() - hintWidth) / 2;
        } else if (horizontalGravity == Gravity.RIGHT || horizontalGravity == Gravity.END) {
            // With end alignment, hintLeftPadding acts as an inset from the end.
            x = targetView.getWidth() - targetView.getCompoundPaddingRight() - hintWidth - hintLeftPadding;
        } else {
            x = targetView.getCompoundPaddingLeft() + hintLeftPadding;
        }

        // The canvas follows the scrolled text, the hint stays in place.
        float y = targetView.getPaddingTop() - hintPaint.ascent();
        canvas.drawText(hintText, x + targetView.getScrollX(), y + targetView.getScrollY(), hintPaint);
    }

    /**
     * Extra top padding the field needs for the floating hint.
     */
    public int getHintTopHeight() {
        if (isHintImprovementUsed && (isHintShown || keepSpaceForHintAlways)) {
            // Rounded up so the space is never smaller than the text; e.g. descent 3.2 and ascent
            // -11.1 give 14.3, so 15.
            return (int) Math.ceil(hintPaint.descent() - hintPaint.ascent());
        }
        return 0;
    }

    public HintHandlerSavedState getState() {
        return new HintHandlerSavedState(isHintShown, hintLeftPadding, keepSpaceForHintAlways, isHintImprovementUsed,
                drawAtStartOfParent);
    }

    public void updateUsingSavedState(HintHandlerSavedState state) {
        if (state != null) {
            isHintShown = state.isHintShown;
            hintLeftPadding = state.hintLeftPadding;
            keepSpaceForHintAlways = state.keepSpaceForHintAlways;
            isHintImprovementUsed = state.isHintImprovementUsed;
            drawAtStartOfParent = state.drawAtStartOfParent;
            // A restore may change both the reserved space and the drawing, so it relays out and
            // redraws.
            targetView.requestLayout();
            targetView.invalidate();
        }
    }

    public void setShouldKeepSpaceForHintAlways(boolean keepSpaceForHintAlways) {
        if (this.keepSpaceForHintAlways != keepSpaceForHintAlways) {
            this.keepSpaceForHintAlways = keepSpaceForHintAlways;
            // This flag changes only the reserved space, not what drawHint draws.
            targetView.requestLayout();
        }
    }

    public void setIsHintImprovementUsed(boolean isHintImprovementUsed) {
        if (this.isHintImprovementUsed != isHintImprovementUsed) {
            this.isHintImprovementUsed = isHintImprovementUsed;
            targetView.requestLayout();
            targetView.invalidate();
        }
    }

    public void setDrawAtStartOfParent(boolean drawAtStartOfParent) {
        // The position changes but not the height, so a redraw is enough.
        this.drawAtStartOfParent = drawAtStartOfParent;
        targetView.invalidate();
    }
}
