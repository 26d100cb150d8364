/*
 * Gson-mapped record of a group order, with group, owner and user codes, a deep link, a landing
 * page, an expiry and a name, that also travels between Android components as a Parcelable.
 * Ownership is not a stored flag: isGroupOwner derives it from whether an owner code is present.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupOrder implements Parcelable {

    @SerializedName("group_code")
    private String groupCode;
    @SerializedName("owner_code")
    private String ownerCode;   // Code used to identify group owner
    @SerializedName("user_code")
    private String userCode;    // Code used to identify group user
    @SerializedName("deeplink")
    private String deeplink;
    @SerializedName("landing_page")
    private String landingPage;
    /**
     * A long that stays 0 when the JSON has no "expires_at", since Gson leaves absent primitive
     * fields at their default; the unit is whatever the server sends.
     */
    @SerializedName("expires_at")
    private long expiresAt;
    @SerializedName("group_name")
    private String groupName;  // Group order name

    public GroupOrder() {}

    /**
     * True for any non-null owner code, including an empty string; a response without "owner_code"
     * leaves the field null, and the user then counts as a plain member.
     */
    public boolean isGroupOwner() {
        return (ownerCode != null);
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getOwnerCode() {
        return ownerCode;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Reads the fields in the same order as writeToParcel writes them.
     */
    public GroupOrder(Parcel in) {
        groupCode = in.readString();
        ownerCode = in.readString();
        userCode = in.readString();
        deeplink = in.readString();
        landingPage = in.readString();
        expiresAt = in.readLong();
        groupName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven values in a fixed order, with expiresAt the only long among strings; adding a
        // field means adding it at the same position here and in the Parcel constructor.
        dest.writeString(groupCode);
        dest.writeString(ownerCode);
        dest.writeString(userCode);
        dest.writeString(deeplink);
        dest.writeString(landingPage);
        dest.writeLong(expiresAt);
        dest.writeString(groupName);
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild GroupOrder instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<GroupOrder> CREATOR = new Parcelable.Creator<GroupOrder>() {
        public GroupOrder createFromParcel(Parcel in) {
            return new GroupOrder(in);
        }

        public GroupOrder[] newArray(int size) {
            return new GroupOrder[size];
        }
    };

}
