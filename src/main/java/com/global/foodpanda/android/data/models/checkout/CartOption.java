/*
 * Represents a menu option as placed in the cart, with the half it applies to and whether it is
 * still available. Equality combines the base option hash with the position, so the same option on
 * different halves counts as distinct. Sorting uses the id only. Options convert to JSON as an id
 * plus a "type" field that carries the position, and toOption converts back to a plain Option
 * without the cart-only fields.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.global.foodpanda.android.data.models.vendors.Option;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CartOption extends Option implements Parcelable, Comparable<CartOption> {

    public static final String PARAM_FULL_TAG = "full";
    public static final String PARAM_RIGHT_TAG = "right";
    public static final String PARAM_LEFT_TAG = "left";
    public static final Parcelable.Creator<CartOption> CREATOR = new Parcelable.Creator<CartOption>() {
        @Override
        public CartOption createFromParcel(Parcel in) {
            return new CartOption(in);
        }

        @Override
        public CartOption[] newArray(int size) {
            return new CartOption[size];
        }
    };
    /**
     * The StringDef annotation limits the value to the three tags above, but only through
     * source-level lint checks.
     */
    @OptionType
    @SerializedName("position")
    private String position;

    /**
     * Stays true unless JSON or a parcel sets it; the Option-based constructor never changes it.
     */
    @SerializedName("is_available")
    private boolean available = true;

    public CartOption(Parcel in) {
        super(in);
        position = in.readString();
        available = in.readByte() == 1;
    }

    public CartOption(Option option, @OptionType String position) {
        // Copies id, title, price, formatted price and description from the option; availability
        // keeps its default of true.
        this.mId = option.getId();
        this.mName = option.getTitle();
        this.mPrice = option.getPrice();
        this.mPriceFormatted = option.getPriceFormatted();
        this.position = position;
        this.mDescription = option.getDescription();
    }

    /**
     * @return position
     */
    @OptionType
    public String getPosition() {
        return position;
    }

    /**
     * @param position position
     */
    public void setPosition(@OptionType String position) {
        this.position = position;
    }

    @Override
    public int hashCode() {
        // Needs a non-null position, because position.hashCode() is called directly.
        String key = super.hashCode() + "_" + position.hashCode();
        return key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CartOption) {
            CartOption object = (CartOption) obj;
            // Equal only when the combined hashes match, so an option on "left" does not equal the
            // same option on "right".
            return hashCode() == object.hashCode();
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(position);
        // Availability is written as one byte, 1 or 0, which the parcel constructor reads back by
        // comparing with 1.
        parcel.writeByte((byte) (available ? 1 : 0));
    }

    @Override
    public int compareTo(@NonNull CartOption another) {
        // Compares only ids, so the same option on two sides ties; CartChoice's key sort relies on
        // this ordering.
        return Integer.valueOf(mId).compareTo(another.mId);
    }

    /**
     * This function is used in order to format the json object that will be send as a {@link CartOption}.
     *
     * @return <p>The JSON representation of the {@link CartOption}</p>
     */
    public JSONObject toJson() {
        JSONObject cartOptionObject = new JSONObject();

        try {
            // The position goes out under "type". If a JSONException occurs, the keys already put
            // are kept and the object is still returned.
            cartOptionObject.put("id", mId);
            cartOptionObject.put("type", position);
        } catch (JSONException ignore) {
        }

        return cartOptionObject;
    }

    public Option toOption() {
        // Keeps id, price, title and description but drops the position, availability and
        // formatted price.
        Option result = new Option();
        result.setId(mId);
        result.setPrice(mPrice);
        result.setTitle(mName);
        result.setDescription(mDescription);
        return result;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * SOURCE retention means the annotation exists only for compile-time checks and is gone at
     * runtime.
     */
    @StringDef(value = {PARAM_FULL_TAG, PARAM_RIGHT_TAG, PARAM_LEFT_TAG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionType {
    }
}
