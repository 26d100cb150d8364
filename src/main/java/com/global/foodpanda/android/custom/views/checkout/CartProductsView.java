/*
 * Renders the cart as a vertical list of product rows and reuses each row across calls through a
 * view id derived from its product identifier. addProductsToBasketView builds or rebinds rows for
 * the given products and drops stale ones, and addUnavailableProducts does the same for the shared
 * cart's invalid products using a separate holder type. Each row keeps its holder as the view tag,
 * and the shared isEditing flag decides through applyEditState which controls are visible. Leaving
 * edit mode writes typed quantities back to the ShoppingCart singleton. Clicks and deletions go
 * through that singleton and then to the listener, and typed quantities are capped at 20.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.CartProductsViewInterface;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CartProductsView extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * Edit-mode flag read by both bind methods and applyEditState; it is changed only through
     * setIsEditing, so rows bound later pick up the current mode.
     */
    private boolean isEditing;


    /**
     * May stay null; onClick checks it before each callback.
     */
    private CartProductsViewInterface listener;

    public CartProductsView(Context context) {
        super(context);
    }

    public CartProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartProductsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CartProductsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(CartProductsViewInterface listener) {
        this.listener = listener;
    }

    /**
     * Joins the toString of each element with ", " and skips empty ones, so ["Cheese", "", "Ham"]
     * gives "Cheese, Ham"; a null list gives "".
     */
    private String joinNonEmpty(List<?> parts) {
        StringBuilder builder = new StringBuilder();

        if (parts != null) {
            boolean first = true;
            for (Object part : parts) {
                if (!TextUtils.isEmpty(part.toString())) {
                    if (!first) {
                        builder.append(", ");
                    }
                    builder.append(part.toString());
                    first = false;
                }
            }
        }

        return builder.toString();
    }

    /**
     * Fills an available-product row: the title gets the variation in parentheses (for example
     * "Pizza (Large)"), then toppings, unavailable options, quantity and price-independent edit
     * state.
     */
    private void bindCartProduct(CartProductHolder holder) {
        final VendorCartProductResult vendorCartProductResult = holder.result;
        String productName = vendorCartProductResult.getName();
        if (!TextUtils.isEmpty(vendorCartProductResult.getVariationName())) {
            String variationName = vendorCartProductResult.getVariationName();
            productName = productName + " (" + variationName + ")";
        }
        holder.titleText.setText(productName);

        String toppings = joinNonEmpty(vendorCartProductResult.getOptionals());
        // Toppings are made visible here only while editing; outside edit mode applyEditState
        // hides them anyway.
        if (!TextUtils.isEmpty(toppings)) {
            if (isEditing) {
                holder.toppingsText.setVisibility(VISIBLE);
            }
            holder.toppingsText.setText(toppings);
        } else {
            holder.toppingsText.setVisibility(GONE);
        }

        String productIdentifier = vendorCartProductResult.getProductIdentifier();
        // Unavailable products display
        final LocalShoppingCartProduct product = ShoppingCart.getInstance() != null ?
                ShoppingCart.getInstance().getCartProductWithIdentifier(productIdentifier) : null;
        // Unavailable options come from the local cart product matched by identifier, not from the
        // result; a non-empty list can still join to "" when every entry is empty, hence the
        // second check.
        if (product != null && product.getUnavailableOptions().size() > 0) {
            String unavailableToppings = joinNonEmpty(product.getUnavailableOptions());
            if (!TextUtils.isEmpty(unavailableToppings)) {
                holder.unavailableToppingsText.setVisibility(VISIBLE);
                holder.unavailableToppingsText.setText(unavailableToppings);
            } else {
                holder.unavailableToppingsText.setVisibility(GONE);
            }
        } else {
            holder.unavailableToppingsText.setVisibility(GONE);
        }


        // If the content is updated - the value from edit text and the shoppingcart model is different overwrite it!
        String oldTxt = holder.quantityEdit.getText().toString();
        // The formatted quantity is written only when it differs from the field, so an unchanged
        // field keeps its text and no text-change callback fires for it.
        String newTxt = NumberFormat.getNumberInstance().format(holder.result.getQuantity());
        if (!newTxt.equals(oldTxt)) {
            holder.quantityEdit.setText(newTxt);
        }

        // A quantity of 3 shows "3 x " before the title; 1 or less clears the label.
        if (holder.result.getQuantity() > 1) {
            holder.quantityText.setText(holder.result.getQuantity() + " x ");
        } else {
            holder.quantityText.setText(null);
        }

        // Runs last so the edit-mode visibility rules override the toppings visibility set above.
        applyEditState(holder);
    }

    /**
     * Fills an unavailable-product row: struck-through title, and the toppings slot reused for the
     * unavailable label, shown only while editing.
     */
    private void bindUnavailableProduct(UnavailableProductHolder holder) {
        final VendorCartProductResult vendorCartProductResult = holder.result;
        if (vendorCartProductResult.getVariationName() != null) {
            holder.titleText.setText(vendorCartProductResult.getName() + " (" + vendorCartProductResult.getVariationName() + ")");
        } else {
            holder.titleText.setText(vendorCartProductResult.getName());
        }

        // for unavailable products we display the strike-through text.
        holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.toppingsText.setCustomText(R.string.NEXTGEN_PRODUCT_UNAVAILABLE);

        if (isEditing) {
            holder.toppingsText.setVisibility(VISIBLE);
        } else {
            holder.toppingsText.setVisibility(GONE);
        }

        applyEditState(holder);
    }

    /**
     * Rebinds or creates one row per item whose group user code is null, skipping the rest. The
     * ids list records which rows are still wanted, so the cleanup afterwards can remove
     * available-product rows whose product left the list.
     */
    public void addProductsToBasketView(List<VendorCartProductResult> vendorCartProductList) {
        List<Integer> ids = new ArrayList<>();
        if (vendorCartProductList != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (VendorCartProductResult item : vendorCartProductList) {
                if (item.getGroupUserCode() == null) {
                    final String productIdentifier = item.getProductIdentifier();
                    // The same identifier maps to the same id on each call, which is how an
                    // existing row is found again.
                    int viewId = Utils.generateLocalViewId(productIdentifier);
                    ids.add(viewId);
                    View v = findViewById(viewId);

                    CartProductHolder holder;
                    // A view found under this id but holding another tag type, such as an
                    // unavailable-product row for the same identifier, is removed and replaced by
                    // a fresh row.
                    if (v != null && v.getTag() instanceof CartProductHolder) {
                        holder = (CartProductHolder) v.getTag();
                        holder.productIdentifier = productIdentifier;
                        holder.result = item;
                    } else {
                        if (v != null) {
                            removeView(v);
                        }
                        // Inflate a new item layout
                        v = inflater.inflate(R.layout.new_shopping_cart_product_item, this, false);
                        // Create and assign holder
                        holder = new CartProductHolder(v, productIdentifier, item);
                        v.setTag(holder);
                        v.setId(viewId);
                    }
                    // Hides the unavailable area of the row.
                    holder.unavailableArea.setVisibility(GONE);
                    bindCartProduct(holder);
                    ShoppingCart shoppingCartInstance = ShoppingCart.getInstance();
                    // set correct price
                    holder.priceText.setText(Utils.formatCurrency(Double.valueOf(item.getTotalPrice())));
                    // Group-order members who are not the owner see the price before discount in
                    // place of the total price set just above.
                    if (shoppingCartInstance != null &&
                            shoppingCartInstance.getGroupOrder() != null &&
                            !shoppingCartInstance.getGroupOrder().isGroupOwner()) {
                        holder.priceText.setText(Utils.formatCurrency(Double.valueOf(item.getPriceBeforeDiscount())));
                    }

                    // Every row starts with its separator shown; the last row's separator is
                    // hidden after cleanup.
                    holder.separator.setVisibility(VISIBLE);

                    // Set callbacks
                    v.setOnClickListener(this);
                    holder.deleteButton.setOnClickListener(this);
                    holder.quantityEdit.addTextChangedListener(this);

                    // Add needed data
                    holder.deleteButton.setTag(productIdentifier);

                    // If new, add the view to the layout
                    if (v.getParent() == null) {
                        // Reused rows already have this view as parent, so only newly inflated
                        // rows are added.
                        addView(v);
                    }
                }
            }
        }

        // Remove views of products that are no longer in the list
        int sz10 = getChildCount();
        // Stale rows are collected first and removed afterwards, so removing does not shift the
        // indexes being walked. Only CartProductHolder rows are checked, so unavailable-product
        // rows survive this pass.
        ArrayList<View> h2Delete = new ArrayList<>();
        for (int i = 0; i < sz10; i++) {
            View v = getChildAt(i);
            if (v != null && !ids.contains(v.getId()) && v.getTag() instanceof CartProductHolder) {
                h2Delete.add(v);
            }
        }
        if (h2Delete.size() > 0) {
            for (View v : h2Delete) {
                ViewGroup vg = (ViewGroup) v.getParent();
                if (vg != null) {
                    try {
                        vg.removeView(v);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Hides the separator under whichever product row is now last, available or unavailable.
        if (getChildCount() > 0) {
            View lastView = getChildAt(getChildCount() - 1);
            if (lastView.getTag() instanceof ProductHolder) {
                ProductHolder holder = (ProductHolder) lastView.getTag();
                holder.separator.setVisibility(GONE);
            }
        }
    }

    /**
     * Reads the invalid products from the ShoppingCart singleton and does nothing when there is no
     * instance. It reuses the same id scheme and layout as available rows but binds them with
     * UnavailableProductHolder and sets no row click listener, so only the delete button reacts.
     */
    public void addUnavailableProducts() {
        if (ShoppingCart.getInstance() != null) {

            List<VendorCartProductResult> invalidShoppingCartProducts = ShoppingCart.getInstance().getInvalidShoppingCartProducts();
            List<Integer> ids = new ArrayList<>();
            if (invalidShoppingCartProducts != null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                for (VendorCartProductResult item : invalidShoppingCartProducts) {
                    final String productIdentifier = item.getProductIdentifier();
                    int viewId = Utils.generateLocalViewId(productIdentifier);
                    ids.add(viewId);
                    View view = findViewById(viewId);

                    UnavailableProductHolder holder;
                    if (view != null && view.getTag() instanceof UnavailableProductHolder) {
                        holder = (UnavailableProductHolder) view.getTag();
                        holder.productIdentifier = productIdentifier;
                        holder.result = item;
                    } else {
                        if (view != null) {
                            removeView(view);
                        }
                        // Inflate a new item layout
                        view = inflater.inflate(R.layout.new_shopping_cart_product_item, this, false);
                        // Create and assign holder
                        holder = new UnavailableProductHolder(view, productIdentifier, item);
                        // The grey price color is set only on creation because reused rows keep
                        // it.
                        holder.priceText.setTextColor(getResources().getColor(R.color.grey_bkg_restaurants));
                        view.setTag(holder);
                        view.setId(viewId);
                    }

                    bindUnavailableProduct(holder);

                    // Set callbacks
                    holder.deleteButton.setOnClickListener(this);

                    // Add needed data
                    holder.deleteButton.setTag(productIdentifier);

                    // If new, add the view to the layout
                    if (view.getParent() == null) {
                        addView(view);
                    }
                }
            }

            // Remove views of products that are no longer in the list
            int sz10 = getChildCount();
            ArrayList<View> h2Delete = new ArrayList<>();
            for (int i = 0; i < sz10; i++) {
                View v = getChildAt(i);
                // Only unavailable-product rows are removed here, leaving available rows to
                // addProductsToBasketView.
                if (v != null && !ids.contains(v.getId()) && v.getTag() instanceof UnavailableProductHolder) {
                    h2Delete.add(v);
                }
            }
            if (h2Delete.size() > 0) {
                for (View v : h2Delete) {
                    ViewGroup vg = (ViewGroup) v.getParent();
                    if (vg != null) {
                        try {
                            vg.removeView(v);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a ShoppingCart instance. A delete tap first tries to set the product's
     * quantity to 0 in the cart; if the cart reports no such change, it tries to drop the product
     * from the invalid list and on success rebuilds the unavailable rows so that row disappears.
     * Any other tap on an available row reports its identifier to the listener.
     */
    @Override
    public void onClick(View v) {
        if (ShoppingCart.getInstance() != null) {
            if (v.getId() == R.id.deleteProduct) {
                // Based on the tag we determine, which product to delete
                String identifier = (String) v.getTag();
                if (ShoppingCart.getInstance().updateCartProduct(identifier, 0)) {
                    // Callback
                    if (listener != null) {
                        listener.onProductRemoved(identifier);
                    }
                } else {
                    // Local invalid product or already removed one
                    if (ShoppingCart.getInstance().removeInvalidProduct(identifier)) {
                        addUnavailableProducts();
                    }
                }
            } else if (v.getTag() instanceof CartProductHolder) {
                CartProductHolder vh = (CartProductHolder) v.getTag();
                if (listener != null) {
                    listener.onProductClicked(vh.productIdentifier);
                }
            }
        }
    }

    /**
     * Editing shows the quantity editor and delete button, hides the "N x" label and shows
     * toppings only when they have text. Unavailable rows also hide their price and change the
     * title color. Leaving edit mode reverses this and always hides toppings.
     */
    private void applyEditState(ProductHolder holder) {
        if (isEditing) {
            holder.quantityText.setVisibility(GONE);
            holder.quantityArea.setVisibility(VISIBLE);
            if (holder.toppingsText.getText().length() > 0) {
                holder.toppingsText.setVisibility(VISIBLE);
            }
            holder.deleteButton.setVisibility(VISIBLE);

            if (holder instanceof UnavailableProductHolder) {
                holder.priceText.setVisibility(GONE);
                holder.titleText.setTextColor(getResources().getColor(R.color.grey_cart_toppings));
            }
        } else {
            holder.quantityArea.setVisibility(GONE);
            holder.deleteButton.setVisibility(GONE);
            holder.toppingsText.setVisibility(GONE);
            holder.quantityText.setVisibility(VISIBLE);

            if (holder instanceof UnavailableProductHolder) {
                holder.priceText.setVisibility(VISIBLE);
                holder.titleText.setTextColor(getResources().getColor(R.color.grey_text_product_details));
            }
        }
    }

    /**
     * Parses the typed quantity and, when it differs from the bound one, sends it to the cart and
     * stores it in the holder's result whether or not the cart reports a change. Text that cannot
     * be parsed, such as an empty field, is reset to the stored quantity. Returns true only when
     * the cart reports a change.
     */
    private boolean saveQuantity(CartProductHolder holder) {
        if (holder.result != null) {
            boolean isChanged = false;
            if (ShoppingCart.getInstance() != null) {
                try {
                    int quantity = Integer.parseInt(holder.quantityEdit.getText().toString());
                    if (quantity != holder.result.getQuantity()) {
                        isChanged = ShoppingCart.getInstance().updateCartProduct(holder.productIdentifier, quantity);
                        holder.result.setQuantity(quantity);
                    }
                } catch (NumberFormatException e) {
                    holder.quantityEdit.setText(NumberFormat.getNumberInstance().format(holder.result.getQuantity()));
                }
            }
            return isChanged;
        }
        return false;
    }

    /**
     * Stores the flag, re-applies the edit state to every product row and, when edit mode ends,
     * saves each available row's quantity; returns true if any save changed the cart.
     */
    public boolean setIsEditing(boolean isEditing) {
        boolean isChanged = false;
        this.isEditing = isEditing;
        int sz = getChildCount();
        for (int i = 0; i < sz; i++) {
            View v = getChildAt(i);
            if (v.getTag() instanceof ProductHolder) {
                ProductHolder holder = (ProductHolder) v.getTag();
                applyEditState(holder);
                // saveQuantity is placed before || so it runs for every row even after an earlier
                // row already set isChanged.
                if (!isEditing && (holder instanceof CartProductHolder)) {
                    // We just finished editing - save all necessary data
                    isChanged = saveQuantity((CartProductHolder) holder) || isChanged;
                }
            }
        }
        return isChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Non-digits are stripped before parsing, so "25a" becomes 25 and is replaced with "20".
     * Changing the Editable here calls this watcher again, and the second pass sees 20 and stops.
     * Text with no digits, or too many to fit an Integer, is left as typed. All rows share this
     * watcher, so e is whichever field changed.
     */
    @Override
    public void afterTextChanged(Editable e) {
        // Cap the entered quantity at 20
        if (e != null && e.length() > 0) {
            String digitsOnly = e.toString().replaceAll("\\D+", "");
            try {
                Integer quantity = Integer.valueOf(digitsOnly);
                if (quantity > 20) {
                    e.clear();
                    e.append(String.valueOf(20));
                }
            } catch (NumberFormatException ex) {
                // Ignoring it
            }
        }
    }

    // --------------------- HOLDERS ---------------------------
    static class ProductHolder {
        /**
         * Child views of one row, looked up once when the row is inflated so later rebinds need no
         * searches.
         */
        final EditText quantityEdit;
        final View quantityArea;
        final TextView quantityText;
        final View deleteButton;
        final TextView titleText;
        final FoodPandaTextView toppingsText;
        final View unavailableArea;
        final TextView unavailableToppingsText;
        final TextView priceText;
        final View separator;
        /**
         * Not final because a reused row is pointed at the latest item on each rebind.
         */
        String productIdentifier;

        ProductHolder(View v, String productIdentifier) {
            this.productIdentifier = productIdentifier;

            quantityEdit = (EditText) v.findViewById(R.id.quantityEditText);
            quantityArea = v.findViewById(R.id.itemQuantityArea);
            quantityText = (TextView) v.findViewById(R.id.productQuantity);
            deleteButton = v.findViewById(R.id.deleteProduct);
            titleText = (TextView) v.findViewById(R.id.productTitle);
            toppingsText = (FoodPandaTextView) v.findViewById(R.id.productToppings);
            unavailableArea = v.findViewById(R.id.unavailableProduct);
            unavailableToppingsText = (TextView) v.findViewById(R.id.productUnavailableToppings);
            priceText = (TextView) v.findViewById(R.id.productPrice);
            separator = v.findViewById(R.id.separator);
        }
    }

    /**
     * Holder for available products; result is replaced on rebind and its quantity updated by
     * saveQuantity.
     */
    static class CartProductHolder extends ProductHolder {
        VendorCartProductResult result;

        CartProductHolder(View v, String productIdentifier, VendorCartProductResult result) {
            super(v, productIdentifier);
            this.result = result;
        }
    }

    /**
     * Has the same fields as CartProductHolder, but its separate type lets each add method,
     * applyEditState and onClick tell the two kinds of row apart.
     */
    static class UnavailableProductHolder extends ProductHolder {
        VendorCartProductResult result;

        UnavailableProductHolder(View v, String productIdentifier, VendorCartProductResult result) {
            super(v, productIdentifier);
            this.result = result;
        }
    }
}
