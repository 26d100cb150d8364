/*
 * Spinner adapter whose Integer items are each passed to setCustomText. The closed spinner uses
 * sort_spinner_item and each dropdown row uses sort_spinner_dropdown_item.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FPRadioButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

import java.util.List;

public class SortAdapter extends ArrayAdapter<Integer> {

    public SortAdapter(Context context, Integer[] objects) {
        super(context, R.layout.sort_spinner_item, objects);
    }

    public SortAdapter(Context context, List<Integer> objects) {
        super(context, R.layout.sort_spinner_item, objects);
    }

    public SortAdapter(Context context) {
        super(context, R.layout.sort_spinner_item);
    }

    /**
     * The cast requires the root of sort_spinner_item to be a FoodPandaTextView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.sort_spinner_item, parent, false);
        }

        ((FoodPandaTextView) view).setCustomText(getItem(position));

        return view;
    }

    /**
     * Dropdown rows need an FPRadioButton root, so the open list shows radio-style entries while
     * the closed spinner shows plain text.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.sort_spinner_dropdown_item, parent, false);
        }

        ((FPRadioButton) view).setCustomText(getItem(position));

        return view;
    }

}
