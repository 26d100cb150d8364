/*
 * Models one variation of a product with its own id, name, two prices and two lists of Choice
 * parsed from JSON, choices and toppings. getMenuOptionals merges those two lists once into a
 * cached list, which hasMenuOptionals then scans. Two price strings are also formatted on first
 * request and cached. All these fields, caches included, are parceled in declaration order and
 * read back in the same order, and equality and hash use the id only.
 */
package com.global.foodpanda.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductVariation implements Parcelable, ListElement {

    @SerializedName("id") private int id;
    @SerializedName("name") private String title;
    /**
     * Holds price_before_discount; getPriceFormatted formats this value, while
     * getDiscountPriceFormatted formats price.
     */
    @SerializedName("price_before_discount") private double priceWithoutDiscount;
    @SerializedName("price") private double price;
    private String priceFormatted;
    private String discountPriceFormatted;
    @SerializedName("choices") private List<Choice> choices;
    @SerializedName("toppings") private List<Choice> toppings;
    /**
     * Built by getMenuOptionals, not by Gson; it stays null until first requested unless restored
     * from a parcel.
     */
    private ArrayList<Choice> menuOptionals;

    @Override public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPriceWithoutDiscount() {
        return priceWithoutDiscount;
    }

    public void setPriceWithoutDiscount(double priceWithoutDiscount) {
        this.priceWithoutDiscount = priceWithoutDiscount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Once built, the list is returned as is, so a later setToppings does not change it.
     */
    public ArrayList<Choice> getMenuOptionals() {
        if (menuOptionals == null) {
            menuOptionals = new ArrayList<>();
            if (choices != null) {
                for (Choice choice : choices) {
                    // Every entry from choices is tagged with type 1 before merging, while
                    // toppings keep their own type; this changes the Choice objects themselves.
                    choice.setType(1);
                }
                // Choices come first and toppings after: with 2 choices and 3 toppings the list
                // holds 5 entries, with the 2 choices at index 0 and 1.
                menuOptionals.addAll(choices);
            }
            if (toppings != null) {
                menuOptionals.addAll(toppings);
            }
        }
        return menuOptionals;
    }

    public void setToppings(List<Choice> toppings) {
        this.toppings = toppings;
    }

    public String getPriceFormatted() {
        if (priceFormatted == null) {
            // Formats the pre-discount price and caches it after the first call.
            priceFormatted = Utils.formatCurrency(priceWithoutDiscount);
        }
        return priceFormatted;
    }

    public String getDiscountPriceFormatted() {
        if (discountPriceFormatted == null) {
            discountPriceFormatted = Utils.formatCurrency(price);
        }
        return discountPriceFormatted;
    }

    @Override public String toString() {
        return title;
    }

    @Override public int hashCode() {
        return id;
    }

    @Override public boolean equals(Object o) {
        // Another variation is compared by id; anything else falls back to Object.equals, which is
        // identity.
        return o instanceof ProductVariation ? this.id == ((ProductVariation) o).id
                : super.equals(o);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeDouble(this.priceWithoutDiscount);
        dest.writeDouble(this.price);
        dest.writeString(this.priceFormatted);
        dest.writeString(this.discountPriceFormatted);
        dest.writeList(this.choices);
        dest.writeList(this.toppings);
        // A null cache is written as a null list, so an unparceled copy rebuilds it on the next
        // getMenuOptionals call.
        dest.writeList(this.menuOptionals);
    }

    public ProductVariation() {
    }

    public ProductVariation(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.priceWithoutDiscount = in.readDouble();
        this.price = in.readDouble();
        this.priceFormatted = in.readString();
        this.discountPriceFormatted = in.readString();
        this.choices = in.readArrayList(Choice.class.getClassLoader());
        this.toppings = in.readArrayList(Choice.class.getClassLoader());
        this.menuOptionals = in.readArrayList(Choice.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductVariation> CREATOR = new Parcelable.Creator<ProductVariation>() {
        @Override public ProductVariation createFromParcel(Parcel source) {
            return new ProductVariation(source);
        }

        @Override public ProductVariation[] newArray(int size) {
            return new ProductVariation[size];
        }
    };

    public boolean hasMenuOptionals() {
        boolean hasOptionals = false;
        // Returns false for an empty merged list, and otherwise returns true as soon as one entry
        // reports hasOptions.
        if (getMenuOptionals().size() > 0) {
            for (Choice choice : getMenuOptionals()) {
                if (choice.hasOptions()) {
                    hasOptionals = true;
                    break;
                }
            }
        }
        return hasOptionals;
    }
}
