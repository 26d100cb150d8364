/*
 * Abstract clickable span whose underline is chosen by the constructor flag, while subclasses
 * supply onClick.
 */
package com.global.foodpanda.android.custom;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan {
    private boolean underlined = false;

    public CustomClickableSpan(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * Skipping the superclass draw state keeps the text's own color instead of the link color.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(underlined);
    }
}
