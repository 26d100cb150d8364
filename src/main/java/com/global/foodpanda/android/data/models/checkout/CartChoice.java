/*
 * Models one choice group of a cart item together with the options picked for it, where each
 * option carries a position such as "full", "left" or "right". Identity comes from a key built
 * from the base-class hash plus the sorted string form of the options, and equals, hashCode and
 * compareTo all go through that key. As a result, two choices with the same base data and the same
 * options match whatever order the options were added in. Position helpers filter or drop options
 * by side, and needsMoreOptions checks one side against the minimum quantity.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.global.foodpanda.android.data.models.vendors.BaseCartChoice;
import com.global.foodpanda.android.data.models.vendors.Option;

import java.util.ArrayList;
import java.util.Collections;

public class CartChoice extends BaseCartChoice implements Parcelable, Cloneable, Comparable<CartChoice> {
    public static final Parcelable.Creator<CartChoice> CREATOR = new Parcelable.Creator<CartChoice>() {
        @Override
        public CartChoice createFromParcel(Parcel in) {
            return new CartChoice(in);
        }

        @Override
        public CartChoice[] newArray(int size) {
            return new CartChoice[size];
        }
    };
    /**
     * Starts empty for choices built from a BaseCartChoice; the parcel constructor replaces it
     * with the list read from the parcel.
     */
    private ArrayList<CartOption> cartOptions = new ArrayList<>();

    public CartChoice(Parcel in) {
        // Superclass fields are read first, so the order must mirror writeToParcel.
        super(in);
        cartOptions = in.readArrayList(CartOption.class.getClassLoader());
    }

    public CartChoice(BaseCartChoice choice) {
        // Copies group type, id, name and quantity limits, plus the type below; the option list
        // stays empty.
        super(choice.groupType, choice.id, choice.name, choice.getMaxQuantity(),
                choice.getMinQuantity());
        this.mType = choice.getType();
    }

    /**
     * @return cartOptions
     */
    public ArrayList<CartOption> getCartOptions() {
        return cartOptions;
    }

    /**
     * Generate the key for the cart options.
     *
     * @return cart options key
     */
    private String optionsKey(ArrayList<CartOption> options) {
        // Sorts the given list in place by option id (CartOption.compareTo), so the key does not
        // depend on insertion order but the caller's list is reordered; a null list gives an empty
        // key.
        String key = "";
        if (options != null) {
            Collections.sort(options);
            key += options.toString();
        }

        return key;
    }

    @Override
    public int hashCode() {
        // For example, a base hash of 42 and options A and B give "42_" followed by the sorted
        // list's string form, and that string is hashed again.
        String key = super.hashCode() + "_" + optionsKey(cartOptions);
        return key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CartChoice) {
            CartChoice choice = (CartChoice) obj;
            // Two cart choices are equal exactly when their combined keys hash to the same value.
            return hashCode() == choice.hashCode();
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Compare only the choice id.
     *
     * @param obj cart choice
     * @return true if both have the same id
     */
    public boolean equalsChoice(BaseCartChoice obj) {
        // Ignores the picked options, so this matches choices with the same id even when their
        // selections differ.
        return id == obj.getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in step with the reads in the parcel constructor: superclass fields first,
        // then the option list.
        dest.writeList(cartOptions);
    }

    @Override
    public int compareTo(@NonNull CartChoice another) {
        // Orders by the same hash that equals uses, so compareTo returns 0 whenever equals returns
        // true.
        return Integer.valueOf(hashCode()).compareTo(another.hashCode());
    }

    public ArrayList<CartOption> getLeftOptions() {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : cartOptions) {
            // With the literal on the left, options with a null position are skipped without a
            // null check.
            if ("left".equals(option.getPosition())) {
                options.add(option);
            }
        }
        return options;
    }

    public ArrayList<CartOption> getRightOptions() {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : cartOptions) {
            if ("right".equals(option.getPosition())) {
                options.add(option);
            }
        }
        return options;
    }

    public ArrayList<CartOption> getFullOptions() {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : cartOptions) {
            if ("full".equals(option.getPosition())) {
                options.add(option);
            }
        }
        return options;
    }

    public ArrayList<CartOption> getOptions(String position) {
        ArrayList<CartOption> options = new ArrayList<>();
        for (CartOption option : cartOptions) {
            // Unlike the fixed-side helpers, this calls equals on the option's own position.
            if (option.getPosition().equals(position)) {
                options.add(option);
            }
        }
        return options;
    }

    public void removeChoices(String position) {
        ArrayList<CartOption> toRemove = new ArrayList<>();
        for (CartOption cartOption : cartOptions) {
            if (cartOption.getPosition().equals(position)) {
                toRemove.add(cartOption);
            }
        }

        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        cartOptions.removeAll(toRemove);
    }

    public CartOption getCartOption(Option opt, String position) {
        if (cartOptions != null) {
            for (CartOption option : cartOptions) {
                // An option matches only on both id and side; TextUtils.equals also treats two
                // null positions as equal.
                if (option.getId() == opt.getId() && TextUtils.equals(position, option.getPosition())) {
                    return option;
                }
            }
        }

        return null;
    }

    public boolean needsMoreOptions(String position) {
        int minQuantity = getMinQuantity();
        // A minimum of 0 never asks for more options. With a minimum of 2 and one "left" option,
        // getOptions("left") has size 1 and the method returns true.
        if (minQuantity > 0) {
            ArrayList<CartOption> options = getOptions(position);

            if (options == null || options.size() < minQuantity) {
                return true;
            }
        }

        return false;
    }

    @Override
    public CartChoice clone() {
        // The copy constructor starts with an empty list, so the options are added here; the new
        // list holds the same CartOption instances as this one.
        CartChoice other = new CartChoice(this);
        other.cartOptions.addAll(cartOptions);
        return other;
    }
}
