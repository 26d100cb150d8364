package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable state of a floating hint: whether the hint is shown above the text, its left padding
 * and the three drawing options set on the handler.
 */
public class HintHandlerSavedState implements Parcelable {

    public final boolean isHintShown;
    public final int hintLeftPadding;
    public final boolean keepSpaceForHintAlways;
    public final boolean isHintImprovementUsed;
    public final boolean drawAtStartOfParent;

    public HintHandlerSavedState(boolean isHintShown, int hintLeftPadding, boolean keepSpaceForHintAlways,
                                 boolean isHintImprovementUsed, boolean drawAtStartOfParent) {
        this.isHintShown = isHintShown;
        this.hintLeftPadding = hintLeftPadding;
        this.keepSpaceForHintAlways = keepSpaceForHintAlways;
        this.isHintImprovementUsed = isHintImprovementUsed;
        this.drawAtStartOfParent = drawAtStartOfParent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The booleans are stored as ints, 1 or 0; the private Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isHintShown ? 1 : 0);
        out.writeInt(hintLeftPadding);
        out.writeInt(keepSpaceForHintAlways ? 1 : 0);
        out.writeInt(isHintImprovementUsed ? 1 : 0);
        out.writeInt(drawAtStartOfParent ? 1 : 0);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator<HintHandlerSavedState> CREATOR
            = new Creator<HintHandlerSavedState>() {
        @Override
        public HintHandlerSavedState createFromParcel(Parcel parcel) {
            return new HintHandlerSavedState(parcel);
        }

        @Override
        public HintHandlerSavedState[] newArray(int i) {
            return new HintHandlerSavedState[i];
        }
    };

    /**
     * Reads the same number of values in the same order as writeToParcel; one missing or extra
     * field shifts every later value.
     */
    private HintHandlerSavedState(Parcel in) {
        // Only 1 reads as true, matching the 1 or 0 written.
        isHintShown = in.readInt() == 1;
        hintLeftPadding = in.readInt();
        keepSpaceForHintAlways = in.readInt() == 1;
        isHintImprovementUsed = in.readInt() == 1;
        drawAtStartOfParent = in.readInt() == 1;
    }
}
