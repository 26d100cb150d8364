/*
 * Holds one inbox message, meaning its text fields, a date, five status flags, a kind, custom
 * string parameters and its buttons, and carries it across processes via Parcel. writeToParcel and
 * the private Parcel constructor, used by CREATOR, must handle fields in the same order. That
 * order differs from the declaration order: title and subject come before date. Both constructors
 * start buttons as an empty array, so a new instance never has null buttons.
 */
package com.ad4screen.sdk.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

public class Message implements Parcelable {
    public Date date;
    public String title;
    public String subject;
    public String body;
    public String sender;
    public String imageUrl;
    public String link;
    public String trackingId;
    public String category;
    public String footer;
    public boolean read;
    public boolean archived;
    public boolean deleted;
    public boolean pinned;
    public boolean starred;
    public HashMap<String, String> parameters;
    public MessageType type;
    public Button[] buttons;

    public Message() {
        buttons = new Button[] {};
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
        dest.writeString(title);
        dest.writeString(subject);
        // The date travels as epoch milliseconds and is rebuilt with new Date(long), so date must
        // be set before writing.
        dest.writeLong(date.getTime());
        dest.writeString(body);
        dest.writeString(sender);
        dest.writeString(imageUrl);
        dest.writeString(link);
        dest.writeString(category);
        dest.writeString(type.name());
        dest.writeString(trackingId);
        dest.writeString(footer);
        // The flags are packed in the order read, deleted, archived, starred, pinned, which is not
        // the declaration order; the constructor maps them back by these same indexes.
        dest.writeBooleanArray(new boolean[] { read, deleted, archived, starred, pinned });
        // writeArray records each Button's class with its data, so readArray can rebuild it
        // through Button.CREATOR.
        dest.writeArray(buttons);
        if(parameters != null) {
            dest.writeInt(parameters.size());
            for(String k : parameters.keySet()) {
                dest.writeString(k);
                dest.writeString(parameters.get(k));
            }
        } else {
            // A null map is written as a zero count, so the reading side gets an empty map rather
            // than null.
            dest.writeInt(0);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };


    private Message(Parcel in) {
        buttons = new Button[] {};
        title = in.readString();
        subject = in.readString();
        date = new Date(in.readLong());
        body = in.readString();
        sender = in.readString();
        imageUrl = in.readString();
        link = in.readString();
        category = in.readString();
        type = MessageType.valueOf(in.readString());
        trackingId = in.readString();
        footer = in.readString();
        // The length must stay 5 to match the written array, because readBooleanArray throws when
        // the lengths differ.
        boolean[] booleans = new boolean[5];
        in.readBooleanArray(booleans);
        read = booleans[0];
        deleted = booleans[1];
        archived = booleans[2];
        starred = booleans[3];
        pinned = booleans[4];
        // The loader of Message is used to find the Button class recorded by writeArray.
        Object[] buttonsArray = in.readArray(getClass().getClassLoader());
        if(buttonsArray != null) {
            buttons = new Button[buttonsArray.length];
            // The generic Object array is copied into a typed Button array; an element of another
            // type would throw ArrayStoreException.
            System.arraycopy(buttonsArray, 0, buttons, 0, buttonsArray.length);
        } else {
            buttons = new Button[] {};
        }
        parameters = new HashMap<String, String>();
        int n = in.readInt();
        for(int i = 0; i < n; i++) {
            parameters.put(in.readString(), in.readString());
        }
    }

    /**
     * These constant names are the exact strings written to and read from parcels.
     */
    public static enum MessageType {
        System,
        Text,
        Push,
        Web,
        Event,
        Url,
        Close,
    }

}
