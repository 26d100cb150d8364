package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * FoodPandaEditText that will edit multiple lines from the keyboard.
 */
public class FoodPandaMultiLineTextView extends FoodPandaEditText {

    public FoodPandaMultiLineTextView(Context context) {
        super(context);
    }

    public FoodPandaMultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodPandaMultiLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When editing in the EditText, show the enter key instead of "done", enabling multi-line editing.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }
}
