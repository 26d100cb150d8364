/*
 * Adds to the shared product fields the list of variations parsed from product_variations. It
 * parcels by appending that list after everything ProductBase writes.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Product extends ProductBase implements ListElement {

    @SerializedName("product_variations")
    private ArrayList<ProductVariation> productVariations;

    public ArrayList<ProductVariation> getProductVariations() {
        return productVariations;
    }

    public void setProductVariations(ArrayList<ProductVariation> productVariations) {
        this.productVariations = productVariations;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor also calls super first and reads
        // them back before the list.
        super.writeToParcel(dest, flags);
        dest.writeList(this.productVariations);
    }

    public Product(Parcel in) {
        super(in);
        // Uses the ProductVariation class loader so the list's Parcelable items can be rebuilt.
        this.productVariations = in.readArrayList(ProductVariation.class.getClassLoader());
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override public Product[] newArray(int size) {
            return new Product[size];
        }
    };

}
