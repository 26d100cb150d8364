/*
 * Holds one menu category and its product list as read from JSON. It exposes its id through
 * ListElement so it can be found by id in a list, and it travels in a Parcel together with its
 * products.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A category of a menu with its products.
 */
public class MenuCategory implements Parcelable, ListElement {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("products")
    private ArrayList<Product> products;

    public MenuCategory() {
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // writeList stores each product together with its class, so the Parcel constructor needs
        // Product's class loader to read them back; the id, name and products order must match
        // there.
        dest.writeList(products);
    }

    public MenuCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        products = in.readArrayList(Product.class.getClassLoader());
    }

    public static final Parcelable.Creator<MenuCategory> CREATOR = new Parcelable.Creator<MenuCategory>() {
        @Override
        public MenuCategory createFromParcel(Parcel source) {
            return new MenuCategory(source);
        }

        @Override
        public MenuCategory[] newArray(int size) {
            return new MenuCategory[size];
        }
    };
}
