/*
 * Lists help pages by name, one text view per row, reusing recycled rows. setListItems swaps in a
 * new list and refreshes the view.
 */
package com.global.foodpanda.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.HelpPage;

import java.util.ArrayList;

public class CMSAdapter extends BaseAdapter{

    private ArrayList<HelpPage> pages;

    @Override
    public int getCount() {

        // Reports no rows until setListItems has supplied a non-null list.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public HelpPage getItem(int position) {

        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The adapter_help layout's root is cast to the text view, so that layout must consist of
        // a single text view.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.adapter_help, parent, false);
        }

        ((FoodPandaTextView) convertView).setText(getItem(position).getName());

        return convertView;
    }

    public void setListItems(ArrayList<HelpPage> pages) {

        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // on the next redraw.
        this.pages = pages;
        notifyDataSetChanged();
    }
}
