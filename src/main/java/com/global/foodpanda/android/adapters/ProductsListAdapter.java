/*
 * Builds swipeable product rows for a menu list: title, optional description, optional image and a
 * price block, with alternating backgrounds. The price block shows the cart quantity and total
 * when the product is in the ShoppingCart. Otherwise it shows the cheapest variation's price, with
 * the original price struck through when it differs. Swipe state is kept per product id in
 * openedItems and reapplied on every bind, so recycled rows open or close correctly. setItemOpened
 * and clearOpenedItems change that map and can rebind the list.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.SwipeableView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.utils.Utils;

import java.text.NumberFormat;
import java.util.List;

public class ProductsListAdapter extends LocalEventsAdapter<Product> {
    /**
     * Maps product id to its open flag. setItemOpened clears the map before storing an open entry,
     * so at most one product is marked open, and ids absent from the map read as closed.
     */
    private SparseArrayCompat<Boolean> openedItems = new SparseArrayCompat<>();

    /**
     * Cached by obtainInflater from the first parent context it sees.
     */
    private LayoutInflater inflater;

    /**
     * Given to every row's SwipeableView.
     */
    private SwipeableView.SwipeListenerInterface swipeListener;

    /**
     * Attached to each row's right view, whose tag holds the row position.
     */
    private View.OnClickListener clickListener;

    public ProductsListAdapter(List<Product> objects, SwipeableView.SwipeListenerInterface swipeListener, View.OnClickListener clickListener) {
        super(objects);
        this.swipeListener = swipeListener;
        this.clickListener = clickListener;
    }

    private void bindPriceViews(View containerView, Product product) {
        // Stays 0 when there is no ShoppingCart instance, which selects the plain price display.
        int quantity = 0;
        if (ShoppingCart.getInstance() != null) {
            quantity = ShoppingCart.getInstance().getQuantityForProduct(product);

        }

        TextView fromTextView = (TextView) containerView.findViewById(R.id.fromLabel);
        FoodPandaTextView oldPriceTextView = (FoodPandaTextView) containerView.findViewById(R.id.oldPriceTextView);
        FoodPandaTextView priceTextView = (FoodPandaTextView) containerView.findViewById(R.id.reducedPriceTextView);

        // Locale number format for the quantity, e.g. 1200 shows as 1,200 in an English locale.
        NumberFormat formatter = NumberFormat.getNumberInstance();

        // In the cart: the row shows the quantity and this product's cart total in green, and
        // hides the "from" and old-price labels.
        if (quantity > 0) {
            fromTextView.setVisibility(View.GONE);
            oldPriceTextView.setVisibility(View.GONE);
            priceTextView.setCustomText(R.string.NEXTGEN_PRICE_QUANTITY_PARAMETERS
                , formatter.format(quantity)
                , Utils.formatCurrency(ShoppingCart.getInstance() != null ? ShoppingCart.getInstance().getPriceForProduct(product) : 0));
            priceTextView.setVisibility(View.VISIBLE);
            priceTextView.setTextColor(containerView.getContext().getResources().getColor(R.color.green));
        } else {
            // Black is set because a recycled row may still carry the green of an in-cart product.
            priceTextView.setTextColor(containerView.getContext().getResources().getColor(android.R.color.black));

            // "from" appears only when there is more than one variation, since the price shown is
            // then a minimum.
            if (product.getProductVariations() != null && product.getProductVariations().size() > 1) {
                fromTextView.setVisibility(View.VISIBLE);
            } else {
                fromTextView.setVisibility(View.GONE);
            }

            //calculate lowest variation price
            ProductVariation variationToDisplay = null;
            if (product.getProductVariations() != null) {
                for (ProductVariation variation : product.getProductVariations()) {
                    // Strict < keeps the first of equal prices; e.g. variations at 5.0, 3.5 and
                    // 3.5 select the first 3.5.
                    if (variationToDisplay == null || variation.getPrice() < variationToDisplay.getPrice()) {
                        variationToDisplay = variation;
                    }
                }
            }

            // strikethrough text
            oldPriceTextView.setPaintFlags(fromTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Hidden by default so a recycled row does not keep an old price that no longer
            // applies.
            oldPriceTextView.setVisibility(View.GONE);

            if (variationToDisplay != null) {
                // The original price is shown struck through only when it differs from the charged
                // price and is not 0.
                if (variationToDisplay.getPrice() != variationToDisplay.getPriceWithoutDiscount() &&
                    variationToDisplay.getPriceWithoutDiscount() != 0) {
                    oldPriceTextView.setVisibility(View.VISIBLE);
                    oldPriceTextView.setText(variationToDisplay.getPriceFormatted());
                }

                // show price
                priceTextView.setText(variationToDisplay.getDiscountPriceFormatted());
                priceTextView.setVisibility(View.VISIBLE);
            } else {
                // A product without variations shows no price.
                priceTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Position tags on the row and its right view let the shared listeners find the row. The open
     * or closed state is reapplied from openedItems because the view may last have been swiped for
     * another product.
     */
    private void bindSwipeView(SwipeableView defaultSwipeView, int position, Product product) {
        View rightView = defaultSwipeView.findViewById(R.id.rightView);
        defaultSwipeView.setTag(position);
        rightView.setTag(position);

        defaultSwipeView.setSwipeListener(swipeListener);

        boolean isOpen = openedItems.get(product.getId(), false);
        defaultSwipeView.setState(isOpen ? SwipeableView.STATE_OPEN_RIGHT : SwipeableView.STATE_CLOSED, true);

        rightView.setOnClickListener(clickListener);
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        View containerView = convertView;

        if (containerView == null) {
            LayoutInflater inflater = obtainInflater(parent.getContext());
            containerView = inflater.inflate(R.layout.products_list_item_holder, parent, false);
        }

        Product product = (Product) getItem(position);

        ((TextView) containerView.findViewById(R.id.productTitle)).setText(product.getTitle());

        TextView descriptionTextView = (TextView) containerView.findViewById(R.id.productDescription);
        if (product.getDescription() != null && product.getDescription().length() > 0) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(product.getDescription());
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        bindPriceViews(containerView, product);

        FPImageView imageView = (FPImageView) containerView.findViewById(R.id.productImage);
        String filePath = product.getFilePath();
        // Rows without a file path hide the image; otherwise loading starts with a placeholder.
        if (TextUtils.isEmpty(filePath)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.loadUrl(filePath, R.drawable.placeholder);
            imageView.setVisibility(View.VISIBLE);
        }

        // Odd positions use the darker selector, which stripes the list.
        if (position % 2 == 1) {
            containerView.setBackgroundResource(R.drawable.selector_products_list_darken);
        } else {
            containerView.setBackgroundResource(R.drawable.selector_products_list_row);
        }

        // The cast requires products_list_item_holder to have a SwipeableView as its root.
        SwipeableView defaultSwipeView = (SwipeableView) containerView;
        bindSwipeView(defaultSwipeView, position, product);

        return defaultSwipeView;
    }

    private LayoutInflater obtainInflater(Context c) {
        if (inflater == null) {
            inflater = LayoutInflater.from(c);
        }

        return inflater;
    }

    /**
     * Does nothing when the stored state already matches, and ids never stored count as closed.
     * Opening clears all other entries first, while closing stores false. The list is rebound only
     * when the state changed and notifyDataSetChanged is true.
     */
    public void setItemOpened(int productId, boolean isOpen, boolean notifyDataSetChanged) {
        if (openedItems.get(productId, false) != isOpen) {
            if (isOpen) {
                openedItems.clear();
            }
            openedItems.put(productId, isOpen);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Notifies only when the map held entries, so an already closed list is not rebound.
     */
    public void clearOpenedItems() {
        if (openedItems.size() > 0) {
            openedItems.clear();
            notifyDataSetChanged();
        }
    }
}
