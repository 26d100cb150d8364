/*
 * Carries one server validation failure, a field name and its violation messages, mapped by Gson
 * and passed between components as a Parcelable, with getErrorMessage flattening the messages for
 * display.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerError implements Parcelable {

    @SerializedName("field_name")
    protected String mFieldName;

    @SerializedName("violation_messages")
    protected ArrayList<String> mViolationMessagess;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        mFieldName = fieldName;
    }

    public ArrayList<String> getViolationMessagess() {
        return mViolationMessagess;
    }

    public void setViolationMessagess(ArrayList<String> violationMessagess) {
        mViolationMessagess = violationMessagess;
    }

    public CustomerError(Parcel in) {
        // Reads the name and then the list, the same order writeToParcel writes them.
        mFieldName = in.readString();
        mViolationMessagess = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFieldName);
        dest.writeList(mViolationMessagess);
    }
    public static final Parcelable.Creator<CustomerError> CREATOR = new Parcelable.Creator<CustomerError>() {
        public CustomerError createFromParcel(Parcel in) {
            return new CustomerError(in);
        }

        public CustomerError[] newArray(int size) {
            return new CustomerError[size];
        }
    };

    public String getErrorMessage() {
        // Joins the messages with a newline between each pair and none after the last, so ["Too
        // short", "Invalid"] becomes "Too short\nInvalid". A null list and an empty list both give
        // an empty string.
        String message = "";
        if(mViolationMessagess!= null) {
            int counter = 0;
            for (String mss: mViolationMessagess) {
                // counter only records whether a message came before, so the separator goes in
                // front of every message but the first.
                if(counter > 0) {
                    message += "\n";
                }

                message += mss;

                counter++;
            }
        }

        return message;
    }
}
