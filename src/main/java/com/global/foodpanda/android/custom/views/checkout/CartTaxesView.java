/*
 * Shows a cart's price breakdown as a fixed vertical set of lines, one per id in LINE_IDS, all
 * created hidden from a layout resource that an XML attribute or setLineLayoutResource can change.
 * updateData takes the first vendor result of a cart response plus the surcharge settings and,
 * through updatePriceField, decides for each line whether it is shown and sets its title and
 * amount. When isGroupJoiner is set, the discount, subtotal, minimum-difference and delivery lines
 * are hidden, so setIsGroupJoiner has to be called before updateData to take effect.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

import java.text.NumberFormat;

public class CartTaxesView extends LinearLayout {

    // Ids of the price lines, in display order
    private static final int[] LINE_IDS = {
            R.id.subtotalLineBeforeDiscount,
            R.id.discountLine,
            R.id.subtotalLine,
            R.id.serviceFeeLine,
            R.id.serviceTaxLine,
            R.id.containerChargesLine,
            R.id.vatLine,
            R.id.deliveryFeeLine,
            R.id.diffToMinLine
    };

    /**
     * Default line layout, replaced by the XML attribute in init or by setLineLayoutResource.
     */
    private int lineLayoutResource = R.layout.shopping_cart_price_line;

    /**
     * Read only by updateData.
     */
    private boolean isGroupJoiner;


    public CartTaxesView(Context context) {
        super(context);
        init(null);
    }

    public CartTaxesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CartTaxesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CartTaxesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }


    // Utils methods to decorate the children view of the linear layout

    public static void updatePriceField(View parent, int resourceId, int resTxtId, double subtotal, boolean isShown, Object... params) {
        // Finds the line by id and uses the ViewHolder in its tag, so the parent must contain a
        // line built by addPriceLines. A hidden line is otherwise left as it was. A positive
        // amount is shown as currency, with a leading "-" only on the discount line (a discount of
        // 2.5 shows as minus the formatted 2.5); zero or negative shows the free label. params
        // fill placeholders in the title string.
        if (parent != null) {
            View v = parent.findViewById(resourceId);
            ViewHolder holder = (ViewHolder) v.getTag();
            if (!isShown) {
                holder.root.setVisibility(GONE);
            } else {
                holder.root.setVisibility(VISIBLE);
                holder.titleView.setCustomText(resTxtId, params);
                if (subtotal > 0) {
                    String prefix = resourceId == R.id.discountLine ? "" + "-" : "";
                    holder.priceView.setText(prefix + Utils.formatCurrency(subtotal));
                } else {
                    holder.priceView.setCustomText(R.string.NEXTGEN_FREE);
                }
            }
        }
    }

    /**
     * Same as above for titles without placeholders.
     */
    public static void updatePriceField(View parent, int resourceId, int resTxtId, double servicePriceTotal, boolean isShown) {
        updatePriceField(parent, resourceId, resTxtId, servicePriceTotal, isShown, (Object[]) null);
    }


    /**
     * Removes all children and builds one hidden line per id in LINE_IDS, in that order, with its
     * holder as tag and its id set so updatePriceField can find it. Values shown before a rebuild
     * are lost until updateData runs again.
     */
    private void addPriceLines() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int lineId : LINE_IDS) {
            // Inflate a new layout
            View v = inflater.inflate(lineLayoutResource, this, false);
            v.setVisibility(GONE);

            // Create and assign holder
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
            v.setId(lineId);
            addView(v);
        }
    }

    /**
     * Takes the layout from the first attribute of the CartTaxesView styleable when one is set,
     * then makes the layout vertical and builds the lines.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CartTaxesView);
            lineLayoutResource = a.getResourceId(0, lineLayoutResource);
            a.recycle();
        }

        // Setting the this as a linear layout - vertical
        setOrientation(VERTICAL);
        // Instantiate now all the template views for the price lines
        addPriceLines();
    }

    // Actual API method
    public void updateData(ShoppingCartResponse shoppingCartResponse, VendorOrderHistory dynamicSurcharges) {
        // Does nothing unless the response has at least one result and the configuration, API
        // configuration and surcharges are all present; the lines then keep whatever they last
        // showed.
        if (shoppingCartResponse != null && shoppingCartResponse.results != null && shoppingCartResponse.results.size() > 0 &&
                ConfigurationStore.getConfiguration() != null && dynamicSurcharges != null) {
            VendorCartResult result = shoppingCartResponse.results.get(0);
            ApiConfiguration apiConfiguration = ConfigurationStore.getConfiguration().getApiConfiguration();
            if (apiConfiguration != null) {

                // A null first result gives 0, which hides the minimum-difference line.
                double diffMinAmount = result != null ? result.minOrderAmountDifference : 0;

                // Shown only when the subtotals before and after discount differ and the discount
                // is positive; unlike the discount line, this one stays visible for group joiners.
                updatePriceField(CartTaxesView.this, R.id.subtotalLineBeforeDiscount, R.string.NEXTGEN_SUBTOTAL_BEFORE_DISCOUNT,
                        shoppingCartResponse.subtotalBeforeDiscount, shoppingCartResponse.subtotalBeforeDiscount != shoppingCartResponse.subtotalAfterDiscount && shoppingCartResponse.discountTotal > 0);
                updatePriceField(CartTaxesView.this, R.id.discountLine, R.string.NEXTGEN_DISCOUNT, shoppingCartResponse.discountTotal,
                        shoppingCartResponse.subtotalBeforeDiscount != shoppingCartResponse.subtotalAfterDiscount && shoppingCartResponse.discountTotal > 0 && !isGroupJoiner);
                updatePriceField(CartTaxesView.this, R.id.subtotalLine, R.string.NEXTGEN_SUBTOTAL, shoppingCartResponse.subtotalAfterDiscount, !isGroupJoiner);
                // Hidden when the configured minimum-order setting equals "deny_bellow_minimum" in
                // any case, when there is no positive shortfall, or for group joiners.
                updatePriceField(CartTaxesView.this, R.id.diffToMinLine, R.string.NEXTGEN_DIFF_TO_MIN, diffMinAmount,
                        !"deny_bellow_minimum".equalsIgnoreCase(apiConfiguration.getMinimumOrderValue())
                                && diffMinAmount > 0 && !isGroupJoiner);

                // Formats the surcharge percentages for the title placeholders in the default
                // locale.
                NumberFormat nf = NumberFormat.getNumberInstance();
                // Bottom lines - parametrized
                updatePriceField(CartTaxesView.this, R.id.serviceFeeLine, R.string.NEXTGEN_SERVICE_FEE_PARAMETER, shoppingCartResponse.serviceFeeTotal,
                        dynamicSurcharges.isServiceFeeEnabled, nf.format(dynamicSurcharges.serviceFeePercent));
                updatePriceField(CartTaxesView.this, R.id.serviceTaxLine, R.string.NEXTGEN_SERVICE_TAX_PARAMETER, shoppingCartResponse.serviceTaxTotal,
                        dynamicSurcharges.isShowServiceTax(), nf.format(dynamicSurcharges.serviceTaxPercent));
                updatePriceField(CartTaxesView.this, R.id.deliveryFeeLine, R.string.NEXTGEN_DELIVERY_FEE, shoppingCartResponse.deliveryFee, !isGroupJoiner);
                // Shown only for a positive charge, so this line never shows the free label.
                updatePriceField(CartTaxesView.this, R.id.containerChargesLine, R.string.NEXTGEN_CONTAINER_CHARGES, shoppingCartResponse.containerCharge, shoppingCartResponse.containerCharge > 0);
                // VAT needs to be both marked visible and not disabled.
                boolean isVatVisible = dynamicSurcharges.isVatVisible && !dynamicSurcharges.isVatDisabled;
                updatePriceField(CartTaxesView.this, R.id.vatLine, R.string.NEXTGEN_VAT_PARAMETER, shoppingCartResponse.vatTotal, isVatVisible, nf.format(dynamicSurcharges.vatPercent));
            }
        }
    }

    /**
     * Takes effect on the next updateData call only.
     */
    public void setIsGroupJoiner(boolean isGroupJoiner) {
        this.isGroupJoiner = isGroupJoiner;
    }

    public void setLineLayoutResource(int lineLayoutResource) {
        // Rebuilds only on a real change; the rebuilt lines start hidden until updateData runs
        // again.
        if (this.lineLayoutResource != lineLayoutResource) {
            this.lineLayoutResource = lineLayoutResource;
            addPriceLines();
        }
    }

    // Holder for the view
    public static class ViewHolder {
        final View root;
        final FoodPandaTextView titleView;
        final FoodPandaTextView priceView;

        /**
         * Caches the title and price views of one price line; root is the line itself, whose
         * visibility updatePriceField switches.
         */
        public ViewHolder(View v) {
            root = v;
            titleView = (FoodPandaTextView) v.findViewById(R.id.priceItemTitle);
            priceView = (FoodPandaTextView) v.findViewById(R.id.priceItemPriceText);
        }
    }
}
