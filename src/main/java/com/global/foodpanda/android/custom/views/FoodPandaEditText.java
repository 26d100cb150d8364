/*
 * EditText that translates its XML text and hint, sets a typeface from an XML attribute, draws a
 * hint through a CustomHintHandler and reports validation errors through a lazily created
 * CustomErrorHandler. Constructors build the hint handler first, then translate and apply the
 * font. After that, each text change resets the error or success state. setTypeface,
 * getCompoundPaddingTop and onDraw forward to the hint handler, so space is reserved above the
 * text and the hint is painted there. Translations that arrive later come in through the two
 * listener fields, and save and restore carry the hint state, the last seen text and the error
 * state in SavedState.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.ErrorMessageListener;
import com.global.foodpanda.android.data.models.ErrorHandlerState;
import com.global.foodpanda.android.data.models.HintHandlerSavedState;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

/**
 * Custom EditText that includes the ability to create validation errors.
 */
public class FoodPandaEditText extends EditText implements ErrorMessageListener {

    /**
     * Null until getErrorHandler creates it on first use, so callers go through that getter rather
     * than this field.
     */
    private CustomErrorHandler errorHandler;

    /**
     * Receives hint translations that arrive after a load request and routes them through
     * updateHint, so a subclass override of updateHint also sees them.
     */
    protected TranslationUtils.TranslationListener mHintTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            updateHint(translation);
        }
    };

    /**
     * Receives a later translation of the text that was in the field at construction and replaces
     * the whole text with it.
     */
    private TranslationUtils.TranslationListener textTranslationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translations) {
            setText(translations);
        }
    };

    /**
     * Last text content seen by onTextChanged. It is used to ignore callbacks that leave the
     * content unchanged, and it is saved and restored with the view.
     */
    private String mText;
    /**
     * Assigned in every constructor before setCustomFont, so the typeface set there reaches the
     * handler. It can still be null only while the superclass constructor runs.
     */
    private final CustomHintHandler mHintHandler;

    public FoodPandaEditText(Context context) {
        // With no attributes, font value 0 is applied directly through the int overload, which
        // doesn't run applyTranslations.
        super(context);
        mHintHandler = new CustomHintHandler(this);
        setCustomFont(context, 0);
    }

    public FoodPandaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintHandler = new CustomHintHandler(this);
        setCustomFont(context, attrs);
    }

    public FoodPandaEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHintHandler = new CustomHintHandler(this);
        setCustomFont(context, attrs);
    }

    /**
     * Because the handler is created on demand, the error, success, save and onTextChanged paths
     * all get a handler without any setup call.
     */
    protected CustomErrorHandler getErrorHandler() {
        if (errorHandler == null) {
            errorHandler = new CustomErrorHandler(this);
        }
        return errorHandler;
    }

    /**
     * Skipped in the layout editor. The text and hint from XML are each looked up, and the current
     * translation is applied at once only when it differs, so an unchanged string causes no extra
     * setText. The listener passed along can deliver a later translation.
     */
    private void applyTranslations() {
        if (!isInEditMode()) {
            CharSequence text = getText();
            String translation;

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
                                              .getTranslatedString(getContext(), mHintTranslationListener, text.toString());

                if (!TextUtils.equals(text, translation)) {
                    updateHint(translation);
                }
            }
        }
    }

    /**
     * Translations run first, then index 0 of the custom_font styleable is read with -1 as the
     * default. A missing attribute (-1) and null attrs (val stays 0) both end at font 0; an
     * attribute value of 2 gives setCustomFont(context, 2).
     */
    protected void setCustomFont(Context context, AttributeSet attrs) {
        applyTranslations();

        // Get the font number from the xml file
        int val = 0;

        // Get the font type from the attributes in the xml
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.custom_font);
            val = array.getInt(0, -1);
            // The TypedArray is released as soon as the value is read, before the font is applied.
            array.recycle();
        }

        // Set the typeface
        if (val != -1) {
            setCustomFont(context, val);
        }
        else {
            setCustomFont(context, 0);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Every typeface change is forwarded so the drawn hint matches the text font. The null
        // check covers calls made by the superclass constructor before mHintHandler is assigned.
        super.setTypeface(tf);

        if (mHintHandler != null) {
            mHintHandler.onTypefaceUpdate(tf);
        }
    }

    /**
     * Set a custom font for the edit text using the factory
     *
     * @param context - Activity context used by the factory
     * @param val     - Integer value associated with the font
     */
    public void setCustomFont(Context context, int val) {
        Typeface font = TypefaceFactory.getFont(context, val);
        // When the factory returns null, the current typeface is kept.
        if (font != null) {
            setTypeface(font);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Releasing the back key before the IME handles it clears focus from the field. The event
        // is then passed to dispatchKeyEvent and its result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    public void setCustomError(int stringResId) {
        // Both setCustomError overloads hand the message to the error handler, and the
        // ErrorMessageListener displayError methods end up here too.
        getErrorHandler().displayError(stringResId);
    }

    public String getCustomError() {
        return getErrorHandler().getCustomError();
    }

    /**
     * Flag the field with the given error message.
     *
     * @param htmlStr - Error message to display
     */
    public final void setCustomError(String htmlStr) {
        getErrorHandler().displayError(htmlStr);
    }

    public boolean isEditTextSuccess() {
        return getErrorHandler().isCustomMessageSuccess();
    }

    public void setCustomText(int textID) {
        // The registration keyed by this view is removed before the id is loaded with the view as
        // target, so each call starts from a cleared registration.
        TranslationUtils.getInstance()
                        .removeListener(this, null);
        TranslationUtils.getInstance()
                        .loadString(getContext(), this, null, textID);
    }

    public void setCustomText(int textID, Object... restOfPattern) {
        TranslationUtils.getInstance()
                        .removeListener(this, null);
        TranslationUtils.getInstance()
                        .loadString(getContext(), this, null, textID, restOfPattern);
    }

    /**
     * Set the custom hint of this View based on the textID.
     *
     * @param textID - NextGen textID
     */
    public void setCustomHint(int textID) {
        // Only the hint listener is removed and then reused; the text registration keyed by the
        // view is left alone.
        TranslationUtils.getInstance()
                        .removeListener(null, mHintTranslationListener);
        TranslationUtils.getInstance()
                        .loadString(getContext(), null, mHintTranslationListener, textID);
    }

    public void setCustomHint(int textID, Object... restOfPattern) {
        TranslationUtils.getInstance()
                        .removeListener(null, mHintTranslationListener);
        TranslationUtils.getInstance()
                        .loadString(getContext(), null, mHintTranslationListener, textID, restOfPattern);
    }

    public void setCustomHint(String text) {
        TranslationUtils.getInstance()
                        .removeListener(null, mHintTranslationListener);
        // The returned translation is shown now, and an empty result falls back to the given text.
        // A later translation can still replace it through mHintTranslationListener.
        String translation = TranslationUtils.getInstance()
                                             .loadString(getContext(), null, mHintTranslationListener, text);
        if (TextUtils.isEmpty(translation)) {
            translation = text;
        }
        updateHint(translation);
    }

    public void updateHint(String translation) {
        setHint(translation);
    }

    /**
     * Create custom padding so that onDraw has space to draw the hint
     */
    @Override
    public int getCompoundPaddingTop() {
        // Adds the hint height to the top padding, which pushes the text down and leaves room for
        // drawHint in onDraw.
        return super.getCompoundPaddingTop() + mHintHandler.getHintTopHeight();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Compares content, so a setText with the same characters leaves the error state alone.
        // For a change from "ab" to "abc", mText becomes "abc", the error handler is reset and the
        // hint handler is told about the new text.
        if (!TextUtils.equals(text, mText)) {
            mText = text.toString();

            // The reset follows the handler's current state: success goes through
            // onSuccessUpdate(null), anything else through setCustomError with a null message.
            if (isEditTextSuccess()) {
                onSuccessUpdate(null);
            }
            else {
                setCustomError((String) null);
            }

            // Null while the superclass constructor runs, because it is assigned only after
            // super() returns.
            if (mHintHandler != null) {
                mHintHandler.onTextChanged(text);
            }
        }
    }

    /**
     * Sets additional left padding for the hint.
     */
    public void setHintLeftPadding(int paddingLeft) {
        mHintHandler.setHintLeftPadding(paddingLeft);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The hint is painted after the text, so it sits on top, placed by the current gravity.
        mHintHandler.drawHint(canvas, getGravity());
    }

    @Override
    public void setBackgroundResource(int backgroundResId) {
        // Setting a background resource can replace the padding with the drawable's own padding,
        // so the four values are read first and put back afterwards.
        int bottom = getPaddingBottom();
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        super.setBackgroundResource(backgroundResId);
        setPadding(left, top, right, bottom);
    }

    public void setErrorTextView(TextView errorText) {
        getErrorHandler().setErrorTextView(errorText);
    }

    /**
     * Sets the background used when the field has an error.
     *
     * @param drawableId - Drawable that will be used when the field has an error
     */
    public void setErrorBkgResource(int drawableId) {
        getErrorHandler().setErrorBkgResource(drawableId);
    }

    /**
     * Reset to normal state
     *
     * @param success - Message to signify success
     */
    public void onSuccessUpdate(String success) {
        getErrorHandler().onSuccessUpdate(success);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        ss.mHintHandlerSavedState = mHintHandler.getState();
        ss.mText = mText;
        // getErrorHandler creates the handler if it was never used, so error state is always
        // written.
        ss.mErrorHandlerState = getErrorHandler().getState();

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state object of any other type is passed straight to the superclass.
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;

            mHintHandler.updateUsingSavedState(ss.mHintHandlerSavedState);
            // mText is restored before the superclass state. If the superclass then restores the
            // same text, onTextChanged sees no change and keeps the restored error state.
            mText = ss.mText;
            getErrorHandler().updateUsingSavedState(ss.mErrorHandlerState);

            super.onRestoreInstanceState(ss.getSuperState());
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setShouldKeepSpaceForHintAlways(boolean keepHintSpace) {
        mHintHandler.setShouldKeepSpaceForHintAlways(keepHintSpace);
    }

    public void setIsHintImprovementUsed(boolean isHintImprovementUsed) {
        mHintHandler.setIsHintImprovementUsed(isHintImprovementUsed);
    }

    public void setDrawAtStartOfParent(boolean drawAtStartOfParent) {
        mHintHandler.setDrawAtStartOfParent(drawAtStartOfParent);
    }

    @Override
    public void displayError(int errorId) {
        setCustomError(errorId);
    }

    @Override
    public void displayError(String error) {
        setCustomError(error);
    }

    /**
     * Saved state to recreate the FoodPandaEditText
     */
    public static class SavedState extends View.BaseSavedState {

        protected HintHandlerSavedState mHintHandlerSavedState;
        protected ErrorHandlerState mErrorHandlerState;
        protected String mText;

        protected SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: text, hint state, then error
         * state. Changing one order without the other breaks restoring.
         */
        private SavedState(Parcel in) {
            super(in);
            mText = in.readString();
            mHintHandlerSavedState =
                    in.readParcelable(HintHandlerSavedState.class.getClassLoader());
            mErrorHandlerState =
                    in.readParcelable(ErrorHandlerState.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(mText);
            out.writeParcelable(mHintHandlerSavedState, flags);
            out.writeParcelable(mErrorHandlerState, flags);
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
