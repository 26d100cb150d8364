/*
 * Immutable set of what an error view shows, a background resource id, a custom message and a
 * success flag, that can cross component boundaries as a Parcelable.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorHandlerState implements Parcelable {

    public final int errorBkgResource;
    public final String customMessage;
    public final boolean isMessageSuccess;

    public ErrorHandlerState(int errorBkgResource, String customMessage, boolean isMessageSuccess) {
        this.errorBkgResource = errorBkgResource;
        this.customMessage = customMessage;
        this.isMessageSuccess = isMessageSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(customMessage);
        // The boolean travels as an int, 1 for true and 0 otherwise; the private constructor reads
        // it back in the same position, after the message and before the resource.
        out.writeInt(isMessageSuccess ? 1 : 0);
        out.writeInt(errorBkgResource);
    }

    public static final Parcelable.Creator<ErrorHandlerState> CREATOR
            = new Creator<ErrorHandlerState>() {
        @Override
        public ErrorHandlerState createFromParcel(Parcel parcel) {
            return new ErrorHandlerState(parcel);
        }

        @Override
        public ErrorHandlerState[] newArray(int i) {
            return new ErrorHandlerState[i];
        }
    };

    /**
     * Private, so outside code builds instances only through the public constructor or through
     * CREATOR.
     */
    private ErrorHandlerState(Parcel in) {
        customMessage = in.readString();
        isMessageSuccess = in.readInt() == 1 ? true : false;
        errorBkgResource = in.readInt();
    }
}
