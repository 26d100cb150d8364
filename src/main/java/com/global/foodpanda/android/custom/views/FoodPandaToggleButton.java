package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

/**
 * Uses the factory to implement a custom typeface for text view objects. Gets the font
 * integer from the xml.
 */
public class FoodPandaToggleButton extends ToggleButton {

    /**
     * Handles ON translations from NextGen
     */
    private TranslationUtils.TranslationListener textOnTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            setTextOn(translation);
            setChecked(isChecked());
        }
    };

    /**
     * Handles OFF translations from NextGen
     */
    private TranslationUtils.TranslationListener textOffTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            setTextOff(translation);
            setChecked(isChecked());
        }
    };

    public FoodPandaToggleButton(Context context) {
        super(context);
        applyTranslations();
        setCustomFont(context, 0);
    }

    public FoodPandaToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTranslations();
        applyFontAttributes(context, attrs);
    }

    public FoodPandaToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTranslations();
        applyFontAttributes(context, attrs);
    }

    /**
     * Only the on and off labels are translated. Each one is replaced right away when its
     * translation differs, and is updated later through its listener. Setting a label doesn't show
     * it: setChecked does, for the current state.
     */
    private void applyTranslations() {
        CharSequence text = getTextOff();
        String translation;

        if (!TextUtils.isEmpty(text)) {
            translation = TranslationUtils.getInstance()
                                          .getTranslatedString(getContext(), textOffTranslationListener, text.toString());
            if (!TextUtils.equals(text, translation)) {
                setTextOff(translation);
            }
        }

        text = getTextOn();
        if (!TextUtils.isEmpty(text)) {
            translation = TranslationUtils.getInstance()
                                          .getTranslatedString(getContext(), textOnTranslationListener, text.toString());
            if (!TextUtils.equals(text, translation)) {
                setTextOn(translation);
            }
        }
        setChecked(isChecked());
    }

    /**
     * Sets the font using the style attributes
     *
     * @param attrs - Attributes from the xml
     */
    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // Unlike FoodPandaEditText, there is no check for null attrs and no skip in edit mode. A
        // missing attribute, read as -1, uses font 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.custom_font);
        int val = array.getInt(0, -1);

        if (val != -1) {
            setCustomFont(context, val);
        }
        else {
            setCustomFont(context, 0);
        }
        array.recycle();
    }

    /**
     * Set a custom font for the text view using the factory
     *
     * @param context - Activity context used by the factory
     * @param val     - Integer value associated with the font
     */
    public void setCustomFont(Context context, int val) {
        // The factory result is passed straight on, even if it is null.
        setTypeface(TypefaceFactory.getFont(context, val));
    }

}
