/*
 * Holds the fields shared by product types. Gson fills the id, name, description, image path, half
 * type, availability and error message from JSON, while the app sets the category name. Subclasses
 * extend writeToParcel and the Parcel constructor by calling super first, so the base fields
 * always lead the parcel. Equality is by id across every ProductBase subclass, and toString gives
 * the name.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public abstract class ProductBase implements Parcelable {

    @SerializedName("id")
    protected int mId;
    @SerializedName("name")
    protected String mName;
    @SerializedName("description")
    protected String mDescription;
    @SerializedName("file_path")
    protected String mFilePath;
    @SerializedName("half_type")
    protected String mHalfType;
    @SerializedName("is_available")
    protected boolean mIsAvailable;
    @SerializedName("error_message")
    protected String mErrorMessage;
    /**
     * Not mapped by Gson; it reaches an object only through setProductCategoryName or unparceling.
     */
    protected String mProductCategoryName;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mName;
    }

    public void setTitle(String name) {
        this.mName = name;
    }

    public String getHalfType() {
        return mHalfType;
    }

    public void setHalfType(String halfType) {
        mHalfType = halfType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setProductCategoryName(String productCategoryName) {
        mProductCategoryName = productCategoryName;
    }

    public String getProductCategoryName() {
        return mProductCategoryName;
    }

    @Override
    public String toString() {
        return mName;
    }

    public boolean hasHalf() {
        // True for any non-null, non-empty half type; null and "" both give false.
        return !TextUtils.isEmpty(mHalfType);
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        // Matches any ProductBase subclass, so a Product and an instance of another subclass with
        // the same id are equal.
        return o instanceof ProductBase && mId == ((ProductBase) o).mId;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mDescription);
        dest.writeString(this.mFilePath);
        dest.writeString(this.mHalfType);
        // Booleans travel as one byte, 1 for true and 0 for false; the constructor treats only 1
        // as true.
        dest.writeByte(this.mIsAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.mErrorMessage);
        dest.writeString(this.mProductCategoryName);

    }

    public ProductBase() {
    }

    /**
     * Must read in the same order writeToParcel writes, ending with the category name. Subclasses
     * read their own fields only after this returns.
     */
    public ProductBase(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mDescription = in.readString();
        this.mFilePath = in.readString();
        this.mHalfType = in.readString();
        this.mIsAvailable = in.readByte() == 1;
        this.mErrorMessage = in.readString();
        this.mProductCategoryName = in.readString();
    }

}
