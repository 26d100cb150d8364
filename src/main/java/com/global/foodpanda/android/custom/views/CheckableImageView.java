/*
 * An ImageView that keeps a checked flag, exposes it as the state_checked drawable state, and can
 * act as a required checkbox in account form validation. A click goes through performClick to
 * toggle. setChecked stores the new value, refreshes the drawable state and notifies the listener.
 * With radio behaviour a click can check the view but never uncheck it. isValid fails while the
 * view is unchecked and required, and reports an error through the listener set by
 * setErrorHandler, which also receives both displayError calls.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.ErrorMessageListener;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;

public class CheckableImageView extends ImageView implements Checkable, ErrorMessageListener, BaseAccountView.ValidatedObject {

    /**
     * Single-entry array merged into the drawable state while checked, so selectors keyed on
     * state_checked pick their checked item.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;
    private ErrorMessageListener mErrorListener;

    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * When true, a click on an already checked view leaves it checked, as a radio button would.
     */
    private boolean hasRadioBehaviour = false;
    /**
     * Starts true, so isValid fails for an unchecked view until setNeedsToBeChecked(false) is
     * called.
     */
    private boolean needsToBeChecked = true;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public CheckableImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // The guard makes the listener fire only on a real change, so setting the same value twice
        // does nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        if (isClickable()) {
            // Unchecked views become checked, and checked views without radio behaviour become
            // unchecked. Checked radio views stay checked. super.performClick runs in every case,
            // so click listeners still fire.
            if (!isChecked() || !hasRadioBehaviour) {
                toggle();
            }
        }
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean isValid() {
        // An unchecked, required view reports the terms-and-conditions string id if a listener is
        // set, and fails whether or not one is.
        if (!isChecked() && needsToBeChecked) {
            if (mErrorListener != null) {
                mErrorListener.displayError(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
            }
            return false;
        }
        return true;
    }

    @Override
    public void displayError(int errorId) {
        if (mErrorListener != null) {
            mErrorListener.displayError(errorId);
        }
    }

    @Override
    public void displayError(String message) {
        if (mErrorListener != null) {
            mErrorListener.displayError(message);
        }
    }

    public void setErrorHandler(ErrorMessageListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setHasRadioBehaviour(boolean hasRadioBehaviour) {
        this.hasRadioBehaviour = hasRadioBehaviour;
    }

    public void setNeedsToBeChecked(boolean needsToBeChecked) {
        this.needsToBeChecked = needsToBeChecked;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageView checkableImageView, boolean isChecked);
    }
}
