/*
 * Lists cities in the shared picker adapter, grouping them into "top_item" and "normal_item"
 * sections by isTopCity. setList turns section headers on only when the list mixes both kinds.
 * getSectionHeaderView then labels each header "top cities" or "more".
 */
package com.global.foodpanda.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.City;

import java.util.ArrayList;

public class CityPickerAdapter extends ItemsPickerAdapter<City> {

    public CityPickerAdapter(Filter.FilterListener listener) {

        super(listener);
    }

    @Override
    protected String getItemSection(City item) {

        // A null city falls into the normal section.
        return item != null && item.isTopCity() ? "top_item" : "normal_item";
    }

    @Override
    public Object[] getSections() {

        return new Object[]{

        };
    }

    @Override
    protected View getSectionHeaderView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater(parent.getContext())
                    .inflate(R.layout.items_picker_header_line, parent, false);
        }
        // Maps the row to its section index and reads that section's key from the inherited
        // mSections array.
        int section = getSectionForPosition(position);
        String name = (String) mSections[section];
        FoodPandaTextView nameView = (FoodPandaTextView) convertView
                .findViewById(R.id.text);
        // Any key other than "top_item" gets the "more" label.
        if ("top_item".equalsIgnoreCase(name)) {
            nameView.setCustomText(R.string.NEXTGEN_TOP_CITIES);
        } else {
            nameView.setCustomText(R.string.NEXTGEN_MORE);
        }
        return convertView;
    }

    /**
     * Headers appear only when the first and last cities differ in isTopCity. For example, [top,
     * top, normal] gives true, all top gives false, and empty or null gives false. This assumes
     * top cities are grouped at one end. The flag is set before super.setList so it is in place
     * when the list loads.
     */
    @Override
    public void setList(ArrayList<City> items) {
        // check display section header
        boolean displaySections = items != null && items.size() > 0 ? items
                .get(0).isTopCity() != items.get(items.size() - 1).isTopCity()
                : false;

        setDisplayHeaders(displaySections);
        super.setList(items);
    }

}
