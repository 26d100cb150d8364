/*
 * Gson-mapped help page with a numeric id, a code, a display name and content text, passed between
 * components as a Parcelable.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HelpPage implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    @SerializedName("content")
    private String content;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads in the order writeToParcel writes: the int id first, then code, name and content as
     * strings; a mismatch would put text in the wrong field.
     */
    public HelpPage(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(content);
    }

    /**
     * Android finds this static CREATOR by name to turn a Parcel back into HelpPage instances or
     * arrays of them.
     */
    public static final Parcelable.Creator<HelpPage> CREATOR = new Parcelable.Creator<HelpPage>() {
        public HelpPage createFromParcel(Parcel in) {
            return new HelpPage(in);
        }

        public HelpPage[] newArray(int size) {
            return new HelpPage[size];
        }
    };
}
