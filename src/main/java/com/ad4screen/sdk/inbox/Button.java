/*
 * Holds one inbox button's label, link, kind, target, action and string parameters, and carries it
 * between processes through an Android Parcel. writeToParcel writes the fields in a fixed order,
 * and the private Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order, so the two must change together.
 */
package com.ad4screen.sdk.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.ad4screen.sdk.inbox.Message.MessageType;

import java.util.HashMap;

public class Button implements Parcelable {
    public String text;
    public String url;
    public MessageType type;
    public String target;
    public String action;
    public HashMap<String, String> parameters;

    /**
     * Default constructor
     */
    public Button() {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
        // The enum is written by its constant name and rebuilt with valueOf, so type must be set
        // before writing and renaming a MessageType constant breaks reading.
        dest.writeString(type.name());
        dest.writeString(target);
        dest.writeString(action);
        // The count goes first, then key and value pairs; for example {a=1, b=2} writes 2, a, 1,
        // b, 2. parameters must not be null here.
        dest.writeInt(parameters.size());
        for(String k : parameters.keySet()) {
            dest.writeString(k);
            dest.writeString(parameters.get(k));
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Button> CREATOR = new Parcelable.Creator<Button>() {
        public Button createFromParcel(Parcel in) {
            return new Button(in);
        }

        public Button[] newArray(int size) {
            return new Button[size];
        }
    };


    private Button(Parcel in) {
        text = in.readString();
        url = in.readString();
        type = MessageType.valueOf(in.readString());
        target = in.readString();
        action = in.readString();
        parameters = new HashMap<String, String>();
        int n = in.readInt();
        for(int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so each key is read before its value,
            // matching the write order.
            parameters.put(in.readString(), in.readString());
        }
    }
}
