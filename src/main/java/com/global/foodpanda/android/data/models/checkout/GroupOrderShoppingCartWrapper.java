/*
 * Wraps a group-order version number together with the list of group-order cart products. isEmpty
 * treats a missing list the same as an empty one, so callers need no separate null check.
 * Parcelling writes the version first and then the list, in the order the parcel constructor reads
 * them.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupOrderShoppingCartWrapper implements Parcelable {

    public static final Parcelable.Creator<GroupOrderShoppingCartWrapper> CREATOR =
            new Parcelable.Creator<GroupOrderShoppingCartWrapper>() {
        @Override
        public GroupOrderShoppingCartWrapper createFromParcel(Parcel in) {
            return new GroupOrderShoppingCartWrapper(in);
        }

        @Override
        public GroupOrderShoppingCartWrapper[] newArray(int size) {
            return new GroupOrderShoppingCartWrapper[size];
        }
    };
    @SerializedName("group_order_version")
    private int version;
    /**
     * Has no default, so it stays null until JSON, a parcel or the setter supplies it.
     */
    @SerializedName("products")
    private ArrayList<GroupOrderShoppingCart> products;


    public GroupOrderShoppingCartWrapper(Parcel in) {
        this.version = in.readInt();
        // Reads the version before the list, mirroring writeToParcel; the class loader lets each
        // GroupOrderShoppingCart element be rebuilt.
        products = in.readArrayList(GroupOrderShoppingCart.class.getClassLoader());
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<GroupOrderShoppingCart> getGroupShoppingCartProducts() {
        return products;
    }

    public boolean isEmpty() {
        // Returns true for both a null list and a list with no products.
        return products == null || products.isEmpty();
    }

    public void setGroupShoppingCartProducts(ArrayList<GroupOrderShoppingCart> groupShoppingCartProducts) {
        this.products = groupShoppingCartProducts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeList(products);
    }
}
