/*
 * Renders product variations as picker rows on top of ItemsPickerAdapter, which receives the
 * filter listener; each row shows the variation's toString text and its discounted price.
 */
package com.global.foodpanda.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;

public class ProductVariationsAdapter extends ItemsPickerAdapter<ProductVariation> {

    public ProductVariationsAdapter(Filter.FilterListener listener) {
        super(listener);
    }

    @Override
    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        // Inflates product_variation_list_item only when no recycled row is passed in; both text
        // views are set for every non-null item.
        if (convertView == null) {
            LayoutInflater inflater = getInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.product_variation_list_item, parent, false);
        }

        ProductVariation variation = getItem(position);
        if (variation != null) {
            ((TextView) convertView.findViewById(R.id.text)).setText(variation.toString());
            ((TextView) convertView.findViewById(R.id.priceTextView)).setText(variation.getDiscountPriceFormatted());
        }

        return convertView;
    }

}
