/*
 * Pairs a list of choices and a type with a list of selected options that starts empty and is
 * filled by callers, and carries all three as a Parcelable.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.vendors.Choice;

import java.util.ArrayList;

public class HandledChoice implements Parcelable {

    public final ArrayList<Choice> choices;
    public final ArrayList<CartChoice> selectedOptions;
    public final int type;

    public HandledChoice(ArrayList<Choice> choices, int type) {
        this.choices = choices;
        this.type = type;
        // The reference is final, but the list itself stays mutable so selections can be added
        // after construction.
        selectedOptions = new ArrayList<>();
    }

    public HandledChoice(Parcel parcel) {
        choices = parcel.readArrayList(Choice.class.getClassLoader());
        type = parcel.readInt();
        selectedOptions = parcel.readArrayList(CartChoice.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is choices, type, then selectedOptions; writeList handles only element types
        // Parcel knows how to write, and readArrayList uses each element class's loader to rebuild
        // them.
        dest.writeList(choices);
        dest.writeInt(type);
        dest.writeList(selectedOptions);
    }

    public static final Parcelable.Creator<HandledChoice> CREATOR = new Parcelable.Creator<HandledChoice>() {
        @Override
        public HandledChoice createFromParcel(Parcel parcel) {
            return new HandledChoice(parcel);
        }

        @Override
        public HandledChoice[] newArray(int i) {
            return new HandledChoice[i];
        }
    };
}
