/*
 * Default row renderer for LocalEventsAdapter lists, showing each item's toString in
 * menus_list_item with alternating row backgrounds.
 */
package com.global.foodpanda.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.R;

import java.util.List;

/**
 * Default adapter for LocalEventActivities
 */
public class SimpleListAdapter<T> extends LocalEventsAdapter<T> {

    public SimpleListAdapter(List<T> objects) {
        super(objects);
    }

    @Override
    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.menus_list_item, parent, false);
        }

        T item = (T) getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.toString());

        // Both branches set a background, so a recycled row always gets the stripe for its new
        // position.
        if (position % 2 == 1) {
            view.setBackgroundResource(R.drawable.selector_restaurant_darken_cell);
        } else {
            view.setBackgroundResource(R.drawable.selector_restaurant_list_normal_row);
        }

        return view;
    }
}
