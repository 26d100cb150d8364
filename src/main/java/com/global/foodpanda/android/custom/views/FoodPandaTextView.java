/*
 * TextView that translates its XML text and hint, applies a typeface from an XML attribute,
 * colours and optionally links one substring, checks that it is not empty, and shows errors
 * through a lazily created CustomErrorHandler. Constructors translate first and then set the font.
 * Translations that arrive later come back through four listener fields, one each for text, hint,
 * error and clickable text. Paths that change the text or the clickable settings end in
 * applyClickableSpan, which styles the current text again. A CustomHintHandler reserves top
 * padding, draws the hint and follows typeface and text changes, and save and restore carry the
 * error state, hint state and last text in SavedState.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.ErrorMessageListener;
import com.global.foodpanda.android.custom.CustomClickableSpan;
import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.data.models.ErrorHandlerState;
import com.global.foodpanda.android.data.models.HintHandlerSavedState;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

import java.util.Locale;

/**
 * TextView that can have either a bold or light typeface depending on the xml.
 */
public class FoodPandaTextView extends TextView implements ErrorMessageListener,
                                                           BaseAccountView.ValidatedObject {

    /**
     * Last text content seen by onTextChanged, used to skip callbacks whose content is unchanged;
     * it is saved with the view.
     */
    private String lastText;
    /**
     * Substring to highlight, matched ignoring case. Nothing is highlighted while it is null or
     * empty.
     */
    private String clickableText;
    /**
     * Optional click target. When it is set and the substring is not found, the whole text becomes
     * clickable.
     */
    private ClickableSpan clickSpan;
    /**
     * Colour of the highlighted range, read from green_text_color in applyTranslations and
     * changeable later through setClickableTextColor.
     */
    private int clickableTextColor;
    /**
     * Created on first use by getErrorHandler. The field has no initializer, so a handler created
     * during the superclass constructor is kept.
     */
    private CustomErrorHandler errorHandler;

    /**
     * Handles translations of text from NextGen
     */
    private TranslationUtils.TranslationListener textTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            // setText replaces the spans, so the highlight is applied again right after the new
            // text is set.
            setText(translation);
            applyClickableSpan();
        }
    };

    /**
     * Handles translations of hints from NextGen
     */
    private TranslationUtils.TranslationListener hintTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            setHint(translation);
        }
    };

    private TranslationUtils.TranslationListener errorTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            // Shows a later translation of the error requested in setError.
            displayError(translation);
        }
    };

    /**
     * Handles translations of clickable spans from NextGen
     */
    private TranslationUtils.TranslationListener clickableTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            // The translated clickable text goes through setClickableText, which applies the span
            // again.
            setClickableText(translation);
        }
    };

    /**
     * Initialized only after the superclass constructor returns, which is why setTypeface and
     * onTextChanged check it for null.
     */
    private final CustomHintHandler hintHandler = new CustomHintHandler(this);

    public FoodPandaTextView(Context context) {
        super(context);
        // With no attributes, font value 0 is applied directly after the translations.
        applyTranslations();
        setCustomFont(context, 0);
    }

    public FoodPandaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTranslations();
        applyFontAttributes(context, attrs);
    }

    public FoodPandaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTranslations();
        applyFontAttributes(context, attrs);
    }

    private CustomErrorHandler getErrorHandler() {
        if (errorHandler == null) {
            errorHandler = new CustomErrorHandler(this);
        }
        return errorHandler;
    }

    private void applyTranslations() {
        // The colour is read before the edit-mode check, so it is set in the layout editor too.
        clickableTextColor = getResources().getColor(R.color.green_text_color);

        CharSequence text = getText();
        String translation;

        // Outside the layout editor, the text and hint are replaced only when their translation
        // differs, and the listeners may deliver another one later.
        if (!isInEditMode()) {
            if (!TextUtils.isEmpty(text)) {
                translation = TranslationUtils.getInstance()
                                              .getTranslatedString(getContext(), textTranslationListener, text.toString());

                if (!TextUtils.equals(text, translation)) {
                    setText(translation);
                }
            }

            text = getHint();
            if (!TextUtils.isEmpty(text)) {
                translation = TranslationUtils.getInstance()
                                              .getTranslatedString(getContext(), hintTranslationListener, text.toString());

                if (!TextUtils.equals(text, translation)) {
                    setHint(translation);
                }
            }
        }
        // Runs in every case, edit mode included. During construction clickableText is still null,
        // so nothing is styled yet.
        applyClickableSpan();
    }

    /**
     * Sets the font using the style attributes
     *
     * @param attrs - Attributes from the xml
     */
    private void applyFontAttributes(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            // Skipped in the layout editor, where the default TextView typeface stays. Index 0 of
            // custom_font is read with -1 as the default, and -1 maps to font 0.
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
    }

    /**
     * Set a custom font for the text view using the factory
     *
     * @param context - Activity context used by the factory
     * @param val     - Integer value associated with the font
     */
    public boolean setCustomFont(Context context, int val) {
        if (!isInEditMode()) {
            setTypeface(TypefaceFactory.getFont(context, val));
        }
        // Returns true on every call, whether or not the typeface was set.
        return true;
    }

    public void setFontToBold() {
        setCustomFont(getContext(), 1);
    }

    public void setError(int errorId) {
        // The translation known now is shown at once, and errorTranslationListener may show a
        // later one through displayError.
        String error = TranslationUtils.getInstance()
                                       .loadString(getContext(), null, errorTranslationListener, errorId);
        displayError(error);
    }

    public void resetTranslation() {
        // Removes only the registration keyed by this view; the hint, error and clickable
        // listeners stay registered.
        TranslationUtils.getInstance()
                        .removeListener(this, null);
    }

    public void setCustomText(int textId) {
        if (isInEditMode()) {
            // In the layout editor the resource string is shown directly, without a translation
            // lookup.
            setText(textId);
        }
        else {
            resetTranslation();
            TranslationUtils.getInstance()
                            .loadString(getContext(), this, null, textId);
        }
    }

    public void setCustomText(String text) {
        resetTranslation();
        String translated = TranslationUtils.getInstance()
                                            .loadString(getContext(), this, null, text);
        // The raw string and its clickable span are set only when loadString returns an empty
        // result; a non-empty result is not set by this method.
        if (TextUtils.isEmpty(translated)) {
            setText(text);
            applyClickableSpan();
        }
    }

    public void setCustomText(int textId, Object... restOfPattern) {
        resetTranslation();
        TranslationUtils.getInstance()
                        .loadString(getContext(), this, null, textId, restOfPattern);
    }

    /**
     * Set the custom hint of this View. If no translation is available yet, the given string is used.
     *
     * @param fallback - Hint text to translate
     */
    public void setCustomHint(String fallback) {
        TranslationUtils.getInstance()
                        .removeListener(null, hintTranslationListener);
        String translation = TranslationUtils.getInstance()
                                             .loadString(getContext(), null, hintTranslationListener, fallback);
        // An empty translation falls back to the given text, and hintTranslationListener may
        // replace it later.
        if (TextUtils.isEmpty(translation)) {
            translation = fallback;
        }
        setHint(translation);
    }

    /**
     * Adds annotation that looks for the clickable text and turns it into a ClickableSpan
     */
    private void applyClickableSpan() {
        // Looks for the string in the text
        if (!TextUtils.isEmpty(clickableText)) {
            // LinkMovementMethod is what lets a ClickableSpan receive taps.
            setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = getText();

            // Case is ignored by lower-casing both strings with the default locale. For text "Read
            // the Terms now" and clickableText "terms", startIndex is 9 and endIndex becomes 14.
            int startIndex = TextUtils.indexOf(text.toString().toLowerCase(Locale.getDefault()), clickableText.toLowerCase(Locale.getDefault()));

            SpannableString sb;

            // Text that is already a SpannableString gets the spans added in place; any other text
            // is copied into a new one.
            if (text instanceof SpannableString) {
                sb = (SpannableString) text;
            }
            else {
                sb = new SpannableString(text);
            }

            int endIndex;

            // If we found the string, takes its length and adds it to the start index
            if (startIndex >= 0) {
                endIndex = startIndex + clickableText.length();
            }

            // If we have a span but no string, we apply it to the whole view
            else if (clickSpan != null) {
                endIndex = text.length();
                startIndex = 0;
            }

            // Nothing to do here if we have no info to add a span
            else {
                // startIndex stays -1 here, so the check below sets no spans.
                endIndex = startIndex;
            }

            if (startIndex >= 0) {
                // All three spans share one range: the colour, a typeface span with font 0, and
                // the click target when present. SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing
                // over text inserted at either edge.
                sb.setSpan(new ForegroundColorSpan(clickableTextColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new CustomTypefaceSpan("", TypefaceFactory.getFont(getContext(), 0)),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (clickSpan != null) {
                    sb.setSpan(clickSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Setting the same characters makes onTextChanged see no change, so restyling
                // doesn't reset the error state.
                setText(sb);
            }
        }
    }

    public void setClickableTextColor(int clickableTextColor) {
        // This setter and the two below store their value and apply the spans to the current text
        // at once.
        this.clickableTextColor = clickableTextColor;
        applyClickableSpan();
    }

    public void setClickableText(String translation) {
        clickableText = translation;
        applyClickableSpan();
    }

    public void setClickableText(int textId) {
        // Uses the translation known now, and clickableTranslationListener applies a later one.
        String translation = TranslationUtils.getInstance()
                                             .loadString(getContext(), null, clickableTranslationListener, textId);
        setClickableText(translation);
    }

    public void setClickSpanListener(CustomClickableSpan clickSpan) {
        this.clickSpan = clickSpan;
        applyClickableSpan();
    }

    @Override
    public boolean isValid() {
        boolean success = true;

        // A view that is GONE always passes. A VISIBLE or INVISIBLE view with no text shows the
        // mandatory-field error and fails.
        if (getVisibility() != View.GONE && getText().length() == 0) {
            displayError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
            success = false;
        }

        return success;
    }

    @Override
    public void displayError(int errorId) {
        getErrorHandler().displayError(errorId);
    }

    @Override
    public void displayError(String message) {
        getErrorHandler().displayError(message);
    }

    public void setErrorTextView(TextView errorText) {
        getErrorHandler().setErrorTextView(errorText);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        // getErrorHandler creates the handler if needed, so error state is written even if no
        // error was ever shown.
        ss.mErrorHandlerState = getErrorHandler().getState();
        ss.hintHandlerState = hintHandler.getState();
        ss.mLocalText = lastText;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;

            // Handler states and lastText are restored before the superclass state. If the
            // superclass restores the same text, onTextChanged finds it equal to lastText and
            // keeps the restored error state.
            getErrorHandler().updateUsingSavedState(ss.mErrorHandlerState);
            hintHandler.updateUsingSavedState(ss.hintHandlerState);
            lastText = ss.mLocalText;

            super.onRestoreInstanceState(ss.getSuperState());
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setShouldKeepSpaceForHintAlways(boolean keepHintSpace) {
        hintHandler.setShouldKeepSpaceForHintAlways(keepHintSpace);
    }

    public void setIsHintImprovementUsed(boolean isHintImprovementUsed) {
        hintHandler.setIsHintImprovementUsed(isHintImprovementUsed);
    }

    public void setDrawAtStartOfParent(boolean drawAtStartOfParent) {
        hintHandler.setDrawAtStartOfParent(drawAtStartOfParent);
    }

    /**
     * Sets additional left padding for the hint.
     */
    public void setHintLeftPadding(int paddingLeft) {
        hintHandler.setHintLeftPadding(paddingLeft);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The hint is drawn over the text, after the superclass has drawn it, using the current
        // gravity.
        hintHandler.drawHint(canvas, getGravity());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Compares content, so re-setting the same characters doesn't reset errors. A change from
        // "" to "x" stores "x", resets the error handler through the path that matches its success
        // state, and tells the hint handler.
        if (!TextUtils.equals(text, lastText)) {
            lastText = text.toString();

            if (getErrorHandler().isCustomMessageSuccess()) {
                getErrorHandler().onSuccessUpdate(null);
            }
            else {
                getErrorHandler().displayError((String) null);
            }

            if (hintHandler != null) {
                hintHandler.onTextChanged(text);
            }
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);

        if (hintHandler != null) {
            hintHandler.onTypefaceUpdate(tf);
        }
    }

    /**
     * Create custom padding so that onDraw has space to draw the hint
     */
    @Override
    public int getCompoundPaddingTop() {
        // Adds the hint height on top of the normal padding, making room for the hint drawn in
        // onDraw.
        return hintHandler.getHintTopHeight() + super.getCompoundPaddingTop();
    }

    /**
     * Saved state to recreate the FoodPandaTextView
     */
    public static class SavedState extends View.BaseSavedState {

        protected ErrorHandlerState mErrorHandlerState;
        private HintHandlerSavedState hintHandlerState;
        protected String mLocalText;

        protected SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Read order must match writeToParcel: error state, hint state, then text.
         */
        private SavedState(Parcel in) {
            super(in);
            mErrorHandlerState = in.readParcelable(ErrorHandlerState.class.getClassLoader());
            hintHandlerState = in.readParcelable(HintHandlerSavedState.class.getClassLoader());
            mLocalText = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(mErrorHandlerState, flags);
            out.writeParcelable(hintHandlerState, flags);
            out.writeString(mLocalText);
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
