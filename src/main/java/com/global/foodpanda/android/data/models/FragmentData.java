/*
 * Describes one fragment transaction request: target container, operation, tag, animations and
 * whether a child manager is used. The live Fragment is held only in memory; parcelling keeps its
 * class name and arguments bundle instead, and an instance rebuilt from a Parcel has a null
 * fragment. The shorter constructors chain into the full one, filling the missing animations with
 * 0 and the child-manager flag with false.
 */
package com.global.foodpanda.android.data.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AnimRes;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;

public class FragmentData implements Parcelable {

    public final int contentFrame;
    public final int operation;
    public final String fragmentName;
    public final Bundle params;
    public final String tag;
    /**
     * Transient and never written to the Parcel, so only instances built through a constructor,
     * not through CREATOR, hold it.
     */
    public final transient Fragment fragment;
    public final boolean isUsingChildManager;
    public final int enterAnim;
    public final int exitAnim;
    public final int popEnterAnim;
    public final int popExitAnim;

    public FragmentData(Fragment fragment, String tag, int contentFrame, int operation) {
        this(fragment, tag, contentFrame, operation, false, 0, 0);
    }

    public FragmentData(Fragment fragment, String tag, int contentFrame, @TransactionType int operation, boolean isUsingChildManager, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        this(fragment, tag, contentFrame, operation, isUsingChildManager, enterAnim, exitAnim, 0, 0);
    }

    public FragmentData(Fragment fragment, String tag, int contentFrame, @TransactionType int operation, boolean isUsingChildManager, @AnimRes int enterAnim, @AnimRes int exitAnim, @AnimRes int popEnterAnim, @AnimRes int popExitAnim) {
        String fragmentName = null;
        Bundle params = null;
        // A null fragment leaves both fragmentName and params null, and those nulls are what get
        // parcelled.
        if (fragment != null) {
            fragmentName = fragment.getClass().getName();
            params = fragment.getArguments();
        }
        this.fragmentName = fragmentName;
        this.params = params;
        this.fragment = fragment;
        this.tag = tag;
        this.contentFrame = contentFrame;
        this.operation = operation;
        this.isUsingChildManager = isUsingChildManager;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
    }

    protected FragmentData(Parcel in) {
        tag = in.readString();
        contentFrame = in.readInt();
        fragmentName = in.readString();
        params = in.readBundle();
        operation = in.readInt();
        isUsingChildManager = in.readByte() != 0;
        enterAnim = in.readInt();
        exitAnim = in.readInt();
        popEnterAnim = in.readInt();
        popExitAnim = in.readInt();
        fragment = null;
    }

    /**
     * Restricts annotated operation arguments to the seven constants below, numbered 1 through 7;
     * lint checks the annotation at call sites, while the field itself stays a plain int.
     */
    @IntDef({ADD, REPLACE, ATTACH, DETACH, REMOVE, ADD_TO_BACKSTACK, BACK})
    public @interface TransactionType {
    }

    public static final int ADD = 1;
    public static final int REPLACE = 2;
    public static final int ATTACH = 3;
    public static final int DETACH = 4;
    public static final int REMOVE = 5;
    public static final int ADD_TO_BACKSTACK = 6;
    public static final int BACK = 7;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly; the boolean is sent as a byte, 1
        // for true, and read back as true for any nonzero byte.
        dest.writeString(tag);
        dest.writeInt(contentFrame);
        dest.writeString(fragmentName);
        dest.writeBundle(params);
        dest.writeInt(operation);
        dest.writeByte((byte) (isUsingChildManager ? 1 : 0));
        dest.writeInt(enterAnim);
        dest.writeInt(exitAnim);
        dest.writeInt(popEnterAnim);
        dest.writeInt(popExitAnim);
    }

    public static final Parcelable.Creator<FragmentData> CREATOR = new Parcelable.Creator<FragmentData>() {
        @Override
        public FragmentData createFromParcel(Parcel in) {
            return new FragmentData(in);
        }

        @Override
        public FragmentData[] newArray(int size) {
            return new FragmentData[size];
        }
    };
}
