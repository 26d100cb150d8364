package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Option;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.fragments.pickers.restaurant.ToppingPickerFragment;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product in the local cart: its variation, its quantity, the chosen options grouped by choice,
 * and the options the server reported as unavailable.
 */
public class LocalShoppingCartProduct implements Parcelable {

    public static final Parcelable.Creator<LocalShoppingCartProduct> CREATOR =
            new Parcelable.Creator<LocalShoppingCartProduct>() {
        @Override
        public LocalShoppingCartProduct createFromParcel(Parcel in) {
            return new LocalShoppingCartProduct(in);
        }

        @Override
        public LocalShoppingCartProduct[] newArray(int size) {
            return new LocalShoppingCartProduct[size];
        }
    };

    private Product product;

    private ProductVariation productVariation;

    private int quantity;

    private ArrayList<CartChoice> choices = new ArrayList<>();

    private ArrayList<CartOption> unavailableOptions = new ArrayList<>();

    public LocalShoppingCartProduct() {
        quantity = 1;
    }

    public LocalShoppingCartProduct(Parcel in) {
        product = in.readParcelable(Product.class.getClassLoader());
        productVariation = in.readParcelable(ProductVariation.class.getClassLoader());
        quantity = in.readInt();
        choices = in.readArrayList(CartChoice.class.getClassLoader());
        unavailableOptions = in.readArrayList(CartOption.class.getClassLoader());
    }

    public LocalShoppingCartProduct(Product product, ProductVariation productVariation,
                                    ArrayList<CartChoice> optionals, int quantity) {
        this.product = product;
        this.productVariation = productVariation;
        if (optionals != null) {
            // Keeps the caller's list itself, not a copy, so later updateChoices calls clear and
            // refill that same list.
            this.choices = optionals;
        } else {
            this.choices = new ArrayList<>();
        }
        this.quantity = quantity;
    }

    /**
     * Rebuilds a cart line from a server result. If the variation id is not found among the
     * product's variations, quantity stays 0 and both lists stay empty.
     */
    public LocalShoppingCartProduct(Product product, VendorCartProductResult result) {
        this.setProduct(product);
        ProductVariation productVariation = Utils.getListElementViaId(product.getProductVariations(),
                result.getProductVariationId());

        if (productVariation != null) {
            this.setProductVariation(productVariation);
            this.setQuantity(result.getQuantity());

            ArrayList<CartChoice> choices = new ArrayList<>();
            ArrayList<CartOption> unsupportedOptions = new ArrayList<>();

            for (CartOption cartOption : result.getChoices()) {

                // First of all check if the option is available
                if (!cartOption.isAvailable()) {
                    unsupportedOptions.add(cartOption);
                    continue;
                }

                // If it is available find it in the product and add it to the final result
                Choice productChoice = findChoiceForOption(cartOption, productVariation.getMenuOptionals());

                // An option that belongs to no choice of the variation is not added to the result
                if (productChoice == null) {
                    unsupportedOptions.add(cartOption);
                    continue;
                }

                // Groups options under one CartChoice per choice id, so two options from the same
                // choice share a single entry.
                CartChoice cartChoice = Utils.getListElementViaId(choices, productChoice.getId());

                if (cartChoice == null) {
                    cartChoice = new CartChoice(productChoice);
                    choices.add(cartChoice);
                }

                cartChoice.getCartOptions().add(cartOption);
            }

            this.updateChoices(choices);
            this.setUnavailableChoices(unsupportedOptions);
        }
    }

    /**
     * Returns the first choice that lists an option with this id; if the same id appears in
     * several choices, the earliest one wins.
     */
    private static Choice findChoiceForOption(CartOption option, ArrayList<Choice> availableChoices) {
        for (Choice choice : availableChoices) {
            if (choice.getOptions() == null) {
                continue;
            }

            for (Option o : choice.getOptions()) {
                if (o.getId() == option.getId()) {
                    return choice;
                }
            }
        }

        return null;
    }

    /**
     * @return product
     */
    public Product getProduct() {
        return product;
    }

    /**
     * @param product product
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * @return productVariation
     */
    public ProductVariation getProductVariation() {
        return productVariation;
    }

    /**
     * @param productVariation productVariation
     */
    public void setProductVariation(ProductVariation productVariation) {
        this.productVariation = productVariation;
    }

    /**
     * Update the choices of the product
     *
     * @param choices choices
     */
    public void updateChoices(ArrayList<CartChoice> choices) {
        // Clears before adding, so calling this with its own list would empty it.
        this.choices.clear();

        if (choices != null) {
            this.choices.addAll(choices);
        }
    }

    /**
     * @return  the cart choices
     */
    public ArrayList<CartChoice> getChoices() {
        return choices;
    }

    /**
     * @return quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Set the quantity.
     *
     * @param quantity quantity
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Add quantity.
     *
     * @param quantity quantity
     */
    public void addQuantity(int quantity) {
        this.quantity += quantity;
    }

    /**
     * Build the suffix of the item identifier from the sorted option ids
     *
     * @return options suffix
     */
    private String buildOptionsSuffix(ArrayList<CartChoice> choices) {
        String content = "";
        if (choices != null) {
            ArrayList<CartOption> options = new ArrayList<>();

            for (CartChoice choice : choices) {
                options.addAll(choice.getCartOptions());
            }

            // Sorts by option id so the identifier does not depend on the order options were
            // picked: options 7 and 3 give "_3_7" whichever came first.
            Collections.sort(options);

            for (CartOption option : options) {
                content += "_" + option.getId();
            }
        }

        return content;
    }

    /**
     * Products without a variation fall back to object identity, so two such products are never
     * equal to each other.
     */
    @Override
    public int hashCode() {
        if (productVariation != null) {
            return getIdentifier().hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof LocalShoppingCartProduct) {
            // Products with the same variation and option ids are equal even if quantity, product
            // or option positions differ; this is what lets a repeat item add to the quantity.
            return hashCode() == other.hashCode();
        } else {
            return super.equals(other);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeParcelable(productVariation, flags);
        dest.writeInt(quantity);
        dest.writeList(choices);
        dest.writeList(unavailableOptions);
    }

    /**
     * This method is used in order to fetch the identifier field that will be used in order to identify
     * if a product should be increased in quantity or it should be added as a new entry.
     *
     * @return <p>The variation id followed by the option ids, or an empty string without a variation</p>
     */
    public String getIdentifier() {
        String identifier = "";
        if (productVariation != null) {
            identifier = productVariation.getId() + buildOptionsSuffix(choices);
        }

        return identifier;
    }

    /**
     * This function is used in order to format the json object that will be send as a cart product.
     *
     * @return <p>The JSON representation of the cart product</p>
     */
    public JSONObject toJson() {
        JSONObject productObject = new JSONObject();

        try {
            // Throws NullPointerException outside the try block when there is no variation.
            productObject.put("variation_id", getProductVariation().getId());
            productObject.put("quantity", getQuantity());

            JSONArray toppingsJsonArray = new JSONArray();
            JSONArray choiceJsonArray = new JSONArray();

            // Loop through the options and put them into the right
            // json array: options of type 1 choices are choices, the rest toppings
            for (CartChoice cartChoice : choices) {
                for (CartOption cartOption : cartChoice.getCartOptions()) {
                    if (cartOption != null) {
                        // Sorts each option by the type of its choice: type 1 goes into "choices",
                        // every other type into "toppings".
                        if (cartChoice.getType() == 1) {
                            choiceJsonArray.put(cartOption.toJson());
                        } else {
                            toppingsJsonArray.put(cartOption.toJson());
                        }
                    }
                }
            }

            productObject.put("toppings", toppingsJsonArray);
            productObject.put("choices", choiceJsonArray);
        } catch (JSONException ignore) {
        }

        return productObject;
    }

    public ArrayList<CartOption> getUnavailableOptions() {
        return unavailableOptions;
    }

    public void setUnavailableChoices(ArrayList<CartOption> unavailableOptions) {
        this.unavailableOptions = unavailableOptions;
    }

    /**
     * Returns true when the variation or product is missing, or when any mandatory choice is short
     * of options.
     */
    public boolean mustAddMoreItems() {
        if (productVariation == null || product == null) {
            return true;
        }

        boolean isHalfHalf = product.hasHalf();
        for (Choice choice : productVariation.getMenuOptionals()) {
            if (choice.isMandatory()) {
                boolean mustAdd;
                // A half-and-half choice on a half-and-half product has to be filled separately on
                // the left and the right; otherwise only the full position is checked.
                if (isHalfHalf && choice.isHalfHalfAvailable()) {
                    mustAdd = ToppingPickerFragment.mustAddMoreItems(choice, choices, CartOption.PARAM_LEFT_TAG)
                            || ToppingPickerFragment.mustAddMoreItems(choice, choices, CartOption.PARAM_RIGHT_TAG);
                } else {
                    mustAdd = ToppingPickerFragment.mustAddMoreItems(choice, choices, CartOption.PARAM_FULL_TAG);
                }

                if (mustAdd) {
                    return true;
                }
            }
        }

        return false;
    }
}
