/*
 * A LinearLayout that keeps a checked flag, passes it to Checkable children, exposes it as the
 * state_checked drawable state, and keeps it across instance-state save and restore. When the
 * layout is inflated with attributes, the starting value comes from index 0 of the CheckableLayout
 * styleable. setChecked is the one place the flag changes, and toggle, performClick and state
 * restore all go through it. It notifies the listener, copies the value to Checkable children that
 * duplicate parent state, then refreshes the drawable state. A click toggles only when
 * toggleOnClick is set, and radio behaviour stops a click from unchecking.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.global.foodpanda.android.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean checked = false;
    /**
     * When false, clicks still reach super.performClick but never change the checked flag.
     */
    private boolean toggleOnClick = true;
    private boolean hasRadioBehaviour = false;

    public CheckableLinearLayout(final Context context) {
        super(context);
    }

    public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setInitialChecked(context, attrs);
    }

    @TargetApi(11)
    public CheckableLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setInitialChecked(context, attrs);
    }

    /**
     * Reads index 0 of the CheckableLayout styleable, defaulting to unchecked. Because the field
     * already starts false, only a true value passes the guard in setChecked. The TypedArray is
     * recycled after reading, as the API requires.
     */
    protected void setInitialChecked(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLayout);
        this.setChecked(a.getBoolean(0, false));
        a.recycle();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // The listener sees the new value before the children are updated and before the
            // drawable state refreshes.
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // Only children that are both Checkable and set to duplicate parent state follow
                // the layout. Other children keep their own value.
                if (view.isDuplicateParentStateEnabled() && view instanceof Checkable) {
                    ((Checkable) view).setChecked(checked);
                }
            }
            refreshDrawableState();
        }
    }

    @Override
    public boolean performClick() {
        if (isClickable()) {
            // Same rule as a radio button: an unchecked layout gets checked, and a checked one
            // unchecks only without radio behaviour. toggleOnClick can still veto the change.
            if (!isChecked() || !hasRadioBehaviour) {
                if (toggleOnClick)
                    toggle();
            }
        }
        return super.performClick();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Each Checkable child takes the layout's current value when it is added, whether or not
        // it duplicates parent state, so it starts in sync.
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }

        super.addView(child, index, params);
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the superclass state so the LinearLayout's own state is saved alongside the
        // checked flag.
        SavedState state = new SavedState(superState);
        state.checked = checked;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that was not produced by this class goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring goes through setChecked. If the saved value differs from the current one, the
        // listener and children are updated as for a click.
        setChecked(ss.checked);
    }

    OnCheckedChangeListener getOnCheckedChangedListener() {
        return onCheckedChangeListener;
    }

    void setOnCheckedChangedListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public boolean isHasRadioBehaviour() {
        return hasRadioBehaviour;
    }

    public void setHasRadioBehaviour(boolean hasRadioBehaviour) {
        this.hasRadioBehaviour = hasRadioBehaviour;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked before merging.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setToggleOnClick(boolean toggleOnClick) {
        this.toggleOnClick = toggleOnClick;
    }

    public static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        protected boolean checked;

        protected SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel in) {
            super(in);
            // The flag is parcelled as an int, 1 for true and 0 for anything else. It is read
            // after the super state, matching the write order in writeToParcel.
            checked = (in.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableLinearLayout checkableLayout, boolean isChecked);
    }
}
