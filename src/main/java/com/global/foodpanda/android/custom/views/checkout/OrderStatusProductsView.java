/*
 * Shows the products, total, first voucher, taxes and a group-order section for an order inside an
 * order status message. The constructor inflates the layout and looks up the taxes view and group
 * cart lines once; init then fills them from an OrderStatusDetailsResponse, using only the first
 * cart result. init can run again, since it clears the product rows first.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.GroupCartProductViews;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.foodpanda.android.utils.Utils;

public class OrderStatusProductsView extends OrderStatusBaseMessageView {
    private CartTaxesView taxesView;
    private GroupCartProductViews groupCartView;

    public OrderStatusProductsView(Context context) {
        super(context);
        setupView();
    }

    public OrderStatusProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public OrderStatusProductsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderStatusProductsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView();
    }

    private void bindProductView(VendorCartProductResult product, View view) {
        // A holder stored in the tag saves repeated findViewById calls; without one, a new holder
        // is built from the row's views.
        ProductViewHolder productHolder = (ProductViewHolder) view.getTag();
        if (productHolder == null) {
            productHolder = new ProductViewHolder(view);
            view.setTag(view);
        }
        // Quantities above one use the quantity-and-name string, e.g. 2 and "Pad Thai" fill both
        // parameters; a quantity of one or less shows the plain name after resetTranslation.
        if (product.getQuantity() > 1) {
            productHolder.titleView.setCustomText(R.string.NEXTGEN_REORDER_QUANTITY_AND_NAME, product.getQuantity(),
                    product.getName());
        } else {
            productHolder.titleView.resetTranslation();
            productHolder.titleView.setText(product.getName());
        }
        productHolder.priceView.setText(Utils.formatCurrency(product.getTotalPrice()));
    }

    private void addProductView(VendorCartProductResult product, ViewGroup container) {
        // Inflated with attachToRoot false so the container's layout params apply, then bound
        // before it is added.
        View productView = LayoutInflater.from(getContext()).inflate(R.layout.order_status_product_list_item, container, false);
        bindProductView(product, productView);
        container.addView(productView);
    }

    public void init(OrderStatusDetailsResponse data, VendorOrderHistory vendorData) {
        // A null response leaves the view as it was.
        if (data != null) {
            boolean groupOrder = false;
            ViewGroup productsView = (ViewGroup) findViewById(R.id.basketProductsLayout);
            // Removes rows from an earlier init so products are not listed twice.
            productsView.removeAllViews();
            if (data.getShoppingCartResponse() != null && data.getShoppingCartResponse().results.size() > 0) {
                // sortProducts gets the first result's product list before any rows are built and
                // reports whether the cart is a group order.
                groupOrder = groupCartView.sortProducts(data.getShoppingCartResponse().results.get(0).products);
                for (int i = 0, size = data.getShoppingCartResponse().results.get(0).products.size(); i < size; i++) {
                    // Only products without a group user code get a row here.
                    if (TextUtils.isEmpty(data.getShoppingCartResponse().results.get(0).products.get(i).getGroupUserCode())) {
                        addProductView(data.getShoppingCartResponse().results.get(0).products.get(i), productsView);
                    }
                }
                ((TextView) findViewById(R.id.priceTextView)).setText(Utils.formatCurrency(data.getShoppingCartResponse().total));
                // Only the first voucher is shown, as its toString text; with none, the voucher
                // row is hidden.
                if (data.getShoppingCartResponse().vouchers != null && data.getShoppingCartResponse().vouchers.size() > 0) {
                    findViewById(R.id.cartVoucherLayout).setVisibility(VISIBLE);
                    ((TextView) findViewById(R.id.voucherValue)).setText(data.getShoppingCartResponse().vouchers.get(0).toString());
                } else {
                    findViewById(R.id.cartVoucherLayout).setVisibility(GONE);
                }
            }
            // Runs whether or not the cart block above ran, passing the cart response and vendor
            // data to the taxes view.
            taxesView.updateData(data.getShoppingCartResponse(), vendorData);
            // groupOrder stays false when there is no cart data, so the group section is hidden
            // then.
            if (groupOrder) {
                findViewById(R.id.groupOrderLayout).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.groupOrderLayout).setVisibility(GONE);
            }
        }
    }

    private void setupView() {
        LayoutInflater.from(getContext()).inflate(R.layout.order_status_products_view, this, true);
        int padding = (int) getContext().getResources().getDimension(R.dimen.padding_medium);
        // Top padding is twice padding_medium and bottom once, with none at the sides.
        setPadding(0, padding * 2, 0, padding);
        taxesView = (CartTaxesView) findViewById(R.id.cartTaxesView);
        groupCartView = (GroupCartProductViews) findViewById(R.id.groupOrderLines);
        groupCartView.setHideDelete(true);
    }

    /**
     * Caches the title and price views of one product row.
     */
    static class ProductViewHolder {
        final FoodPandaTextView titleView;
        final FoodPandaTextView priceView;

        ProductViewHolder(View view) {
            this.titleView = (FoodPandaTextView) view.findViewById(R.id.productTitle);
            this.priceView = (FoodPandaTextView) view.findViewById(R.id.productPrice);
        }
    }
}
