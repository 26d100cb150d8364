/*
 * Span that both draws and measures text through applyTypefaceStyle, so width and rendering use
 * the same typeface. Styles the paint had but the new typeface lacks are simulated.
 */
package com.global.foodpanda.android.custom;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(final String family, final Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        applyTypefaceStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypefaceStyle(paint, typeface);
    }

    // Fakes bold/italic styles that the old typeface had but the new one lacks
    private static void applyTypefaceStyle(final Paint paint, final Typeface tf) {
        final Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, so nothing is faked.
        final int oldStyle = old == null ? 0 : old.getStyle();

        // Keeps the bits set in the old style but not the new one, so old BOLD_ITALIC (3) and new
        // BOLD (1) give 3 & ~1 = 2, and only italic is faked.
        final int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to imitate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
