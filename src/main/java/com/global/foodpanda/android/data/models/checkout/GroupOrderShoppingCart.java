/*
 * Holds one product line of a group order: quantity, variation, vendor, the participant's code and
 * name, and the choice and topping groups. Gson fills the fields from the annotated JSON keys.
 * toJson writes the same keys by hand, but each choice or topping is reduced to its id and group
 * type, and its picked options are not sent. Parcel writes and reads follow one fixed field order
 * that both sides must keep in step.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupOrderShoppingCart implements Parcelable {

    public static final Parcelable.Creator<GroupOrderShoppingCart> CREATOR =
            new Parcelable.Creator<GroupOrderShoppingCart>() {
        @Override
        public GroupOrderShoppingCart createFromParcel(Parcel in) {
            return new GroupOrderShoppingCart(in);
        }

        @Override
        public GroupOrderShoppingCart[] newArray(int size) {
            return new GroupOrderShoppingCart[size];
        }
    };

    @SerializedName("quantity")
    private int quantity;

    @SerializedName("variation_id")
    private int variationId;

    @SerializedName("group_order_user_code")
    private String userCode;

    @SerializedName("group_order_user_name")
    private String userName;

    @SerializedName("vendor_id")
    private int vendorId;

    /**
     * Both lists start empty. A setter or a parcel carrying a null list can replace them with
     * null, and toJson skips a null list.
     */
    @SerializedName("choices")
    private ArrayList<CartChoice> choices = new ArrayList<>();

    @SerializedName("toppings")
    private ArrayList<CartChoice> toppings = new ArrayList<>();


    /**
     * Reads must follow writeToParcel's order: quantity, variation, vendor, user code, user name,
     * choices, toppings. The CartChoice class loader lets list elements be unparcelled.
     */
    public GroupOrderShoppingCart(Parcel in) {
        quantity = in.readInt();
        variationId = in.readInt();
        vendorId = in.readInt();
        userCode = in.readString();
        userName = in.readString();
        choices = in.readArrayList(CartChoice.class.getClassLoader());
        toppings = in.readArrayList(CartChoice.class.getClassLoader());
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getVariationId() {
        return variationId;
    }

    public void setVariationId(int variationId) {
        this.variationId = variationId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }


    public ArrayList<CartChoice> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<CartChoice> choices) {
        this.choices = choices;
    }

    public ArrayList<CartChoice> getToppings() {
        return toppings;
    }

    public void setToppings(ArrayList<CartChoice> toppings) {
        this.toppings = toppings;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public JSONObject toJson() {
        JSONObject cartObject = new JSONObject();

        try {
            cartObject.put("variation_id", variationId);
            cartObject.put("quantity", quantity);

            // Both arrays are always added, so the JSON holds "toppings" and "choices" even when
            // the lists are empty or null.
            JSONArray toppingsJsonArray = new JSONArray();
            JSONArray choiceJsonArray = new JSONArray();

            // Loop through the choices and toppings and put them into the right
            // json array
            if (choices != null) {
                // A choice with id 7 becomes {"id":7,"type":groupType}. Its CartOption entries are
                // not included.
                for (CartChoice cartChoice : choices) {
                    JSONObject choiceJSONObject = new JSONObject();
                    choiceJSONObject.put("id", cartChoice.getId());
                    choiceJSONObject.put("type", cartChoice.groupType);
                    choiceJsonArray.put(choiceJSONObject);
                }
            }

            if (toppings != null) {
                for (CartChoice cartChoice : toppings) {
                    JSONObject choiceJSONObject = new JSONObject();
                    choiceJSONObject.put("id", cartChoice.getId());
                    choiceJSONObject.put("type", cartChoice.groupType);
                    toppingsJsonArray.put(choiceJSONObject);
                }
            }
            // In org.json, putting a null value removes the key, so a null user code or name is
            // left out of the JSON.
            cartObject.put("group_order_user_code", userCode);
            cartObject.put("group_order_user_name", userName);
            cartObject.put("toppings", toppingsJsonArray);
            cartObject.put("choices", choiceJsonArray);
            cartObject.put("vendor_id", vendorId);
        } catch (JSONException ignore) {
        }

        // After a JSONException this returns whatever keys were put before the failure.
        return cartObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the parcel constructor; reordering either side corrupts
        // every field read after the change.
        dest.writeInt(quantity);
        dest.writeInt(variationId);
        dest.writeInt(vendorId);
        dest.writeString(userCode);
        dest.writeString(userName);
        dest.writeList(choices);
        dest.writeList(toppings);
    }
}
