/*
 * Shows areas through the shared picker adapter, and turns on its empty header. That header shows
 * a localized message naming the current city that has no vendors.
 */
package com.global.foodpanda.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Area;

public class AreaPickerAdapter extends ItemsPickerAdapter<Area> {

    /**
     * View type id kept for the empty-header row.
     */
    protected static final int VIEW_TYPE_EMPTY_HEADER = 2;
    protected String mCityName;

    public AreaPickerAdapter(Filter.FilterListener listener, String cityName) {
        super(listener);
        mCityName = cityName;
    }

    @Override
    protected boolean hasEmptyHeader() {

        return true;
    }

    @Override
    protected View getEmptyHeaderView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater(parent.getContext())
                    .inflate(R.layout.empty_area_row, parent, false);
        }
        FoodPandaTextView textView = (FoodPandaTextView) convertView
                .findViewById(R.id.textView);
        // The city name is filled in each time the view is bound, so a recycled header shows the
        // latest mCityName.
        textView.setCustomText(R.string.NEXTGEN_CITY_WITHOUT_VENDORS, mCityName);
        return convertView;
    }

    /**
     * Takes effect the next time the empty header view is bound.
     */
    public void setCityName(String cityName) {

        mCityName = cityName;
    }
}
