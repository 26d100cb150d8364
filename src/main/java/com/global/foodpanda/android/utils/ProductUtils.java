/*
 * Prices cart products and their toppings, and looks up products by variation id. Topping totals
 * count only positive option prices. The halves of a split product are combined by the product's
 * half type: "A" averages the two sides, "B" charges only the dearer side, and
 * getCostForHalfProducts adds them for any other value. The cost methods build on
 * getToppingsPrice, and the lookups walk product and menu lists.
 */
package com.global.foodpanda.android.utils;

import android.text.TextUtils;

import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;

import java.util.ArrayList;

public class ProductUtils {


    /**
     * Calculates the Toppings price
     */
    public static double getToppingsPrice(ArrayList<CartChoice> choices, String halfType) {
        // For example, left options 4, right 2 and full 1 give 3 + 1 = 4 for "A", 4 + 1 = 5 for
        // "B" and 7 otherwise. Each choice adds its own amount to the running total, and null
        // choices give 0.
        double toppingsPrice = 0.0d;

        if (choices != null) {
            for (CartChoice choice : choices) {
                double leftTotal = getTotalCostForMenuOptionals(choice.getLeftOptions());
                double rightTotal = getTotalCostForMenuOptionals(choice.getRightOptions());
                double fullTotal = getTotalCostForMenuOptionals(choice.getFullOptions());
                toppingsPrice = getCostForHalfProducts(leftTotal, rightTotal, halfType) + (toppingsPrice + fullTotal);
            }
        }

        return toppingsPrice;
    }

    public static double getToppingsPriceForHalf(ArrayList<CartChoice> choices, String halfType, boolean isLeft) {
        // Splits the half-topping cost between the sides and ignores full options; with an empty
        // halfType, the whole topping price is returned for either side. For "A" and "B", the two
        // sides sum to the combined charge: for "A", left 4 and right 2 give the left side 2 and
        // the right side 1.
        double toppingsPrice = 0.0d;
        if (TextUtils.isEmpty(halfType)) {
            toppingsPrice = getToppingsPrice(choices, halfType);
        } else if (choices != null) {
            for (CartChoice choice : choices) {
                double leftTotal = getTotalCostForMenuOptionals(choice.getLeftOptions());
                double rightTotal = getTotalCostForMenuOptionals(choice.getRightOptions());
                toppingsPrice += getHalfSideCost(leftTotal, rightTotal, halfType, isLeft);
            }

        }
        return toppingsPrice;
    }

    public static double getCostForHalfProducts(double leftSide, double rightSide, String halfMethod)
    {
        double result = leftSide + rightSide;
        if (!TextUtils.isEmpty(halfMethod))
        {
            if ("A".equalsIgnoreCase(halfMethod))
            {
                result = (leftSide + rightSide)/2.0d;
            }
            else if ("B".equalsIgnoreCase(halfMethod))
            {
                result = Math.max(leftSide, rightSide);
            }
        }
        return result;
    }

    private static double getHalfSideCost(double leftSide, double rightSide, String halfType, boolean isLeft)
    {
        double result = leftSide;
        if (!TextUtils.isEmpty(halfType))
        {
            if ("A".equalsIgnoreCase(halfType))
            {
                result = isLeft ? leftSide : rightSide;
                result = result/2;
            }
            else if ("B".equalsIgnoreCase(halfType)) {
                // For "B", the dearer side gets its whole total and the other side gets 0; the
                // comparison is >= on the left and > on the right, so a tie goes to the left only
                // and the maximum is counted once.
                if (isLeft) {
                    result = leftSide >= rightSide ? leftSide : 0.0d;
                } else {
                    result = rightSide > leftSide ? rightSide : 0.0d;
                }
            }
        }
        return result;
    }

    public static double getTotalCostForMenuOptionals(ArrayList<CartOption> options) {
        double toppingsPrice = 0.0d;

        if (options != null) {
            for (CartOption option : options) {
                // Options priced at zero or below are left out of the total.
                if (option.getPrice() > 0.0d) {
                    toppingsPrice += option.getPrice();
                }
            }
        }

        return toppingsPrice;
    }

    public static double getCostForLocalShoppingPr(LocalShoppingCartProduct localShoppingPr) {
        // The price is (variation price + toppings) × quantity, for example (8 + 2) × 3 = 30; the
        // product, its variation and its choices come from the cart entry.
        double selectedToppings = getToppingsPrice(localShoppingPr.getChoices(), localShoppingPr.getProduct().getHalfType());
        double pricePerItem = localShoppingPr.getProductVariation().getPrice();
        return (pricePerItem + selectedToppings) * localShoppingPr.getQuantity();
    }

    public static double getCostForSingleLocalShoppingPr(LocalShoppingCartProduct localShoppingPr) {
        // Gives the same per-unit price without multiplying by quantity.
        double selectedToppings = getToppingsPrice(localShoppingPr.getChoices(), localShoppingPr.getProduct().getHalfType());
        double pricePerItem = localShoppingPr.getProductVariation().getPrice();
        return (pricePerItem + selectedToppings);

    }


    public static ProductVariation getVariationForId(Product product, int variationId) {
        // Returns the first variation with the id; a null product, an id of 0 or below, or no
        // match gives null.
        if (product != null && variationId > 0) {
            ArrayList<ProductVariation> variations = product.getProductVariations();
            int length = variations.size();
            for (int i = 0; i < length; i++) {
                ProductVariation variation = variations.get(i);
                if (variation.getId() == variationId) {
                    return variation;
                }
            }
        }
        return null;
    }


    public static Product getProductWithVariationId(int idVariation, ArrayList<Menu> menus)
    {
        // Searches menus, categories, products and variations in order and returns the first
        // product that owns the variation. On a match, it first records the category id as
        // tracking parameter "k"; no match returns null and tracks nothing. menus must not be
        // null.
        for (Menu menu : menus)
        {
            for (MenuCategory menuCat : menu.getMenuCategories())
            {
                for (Product product : menuCat.getProducts())
                {
                    for (ProductVariation variation : product.getProductVariations())
                    {
                        if (variation.getId() == idVariation)
                        {
                            TrackingMaster.addTrackingParam("k", menuCat.getId() + "");
                            return product;
                        }
                    }
                }
            }
        }
        return null;
    }
}
