/*
 * Drawer menu adapter that shows only the items whose visible flag is set, taken from the full
 * list it was given. Items without a fragmentClass are section titles: they use the title layout
 * and view type 0, and they are disabled. The rest are clickable entries of type 1. The visible
 * list is rebuilt on every notifyDataSetChanged, so a changed visible flag takes effect once the
 * adapter is notified, and all position lookups refer to the visible list.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.utils.drawerLayout.GeneralDrawerHandler;

import java.util.ArrayList;

/**
 * Adapter class for sliding menu items
 */
public class SlidingMenuAdapter extends BaseAdapter {

    /**
     * Kept by reference and read only by refreshVisibleItems.
     */
    private ArrayList<GeneralDrawerHandler.ItemInfo> allItems;

    /**
     * Positions used by getView, getItem and getItemPosition index this list.
     */
    private ArrayList<GeneralDrawerHandler.ItemInfo> visibleItems;

    public SlidingMenuAdapter(ArrayList<GeneralDrawerHandler.ItemInfo> items) {
        allItems = items;
        visibleItems = new ArrayList<GeneralDrawerHandler.ItemInfo>();
        refreshVisibleItems();
    }

    @Override
    public int getCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    /**
     * get item position in adapter, or -1 if not present
     */
    public int getItemPosition(GeneralDrawerHandler.ItemInfo info) {
        return visibleItems.indexOf(info);
    }

    @Override
    public boolean isEnabled(int position) {
        // Titles, which have no fragmentClass, cannot be clicked.
        return getItem(position).fragmentClass != null;
    }

    @Override
    public GeneralDrawerHandler.ItemInfo getItem(int position) {
        return visibleItems.get(position);
    }

    /**
     * Matches the item's own position field, not its index in the adapter; hidden items and
     * unknown values give null.
     */
    public GeneralDrawerHandler.ItemInfo getItemWithRealPosition(int realPosition) {
        for (GeneralDrawerHandler.ItemInfo info : visibleItems) {
            if (info.position == realPosition) {
                return info;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The view type picks the layout; with two types declared, a recycled view always comes
        // from the matching layout.
        if (getItemViewType(position) == 1) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.drawer_list_item, parent, false);
            }

        } else {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.drawer_title_item, parent, false);
            }
        }

        // bind label icon
        GeneralDrawerHandler.ItemInfo info = getItem(position);
        FoodPandaTextView textView = ((FoodPandaTextView) view.findViewById(android.R.id.text1));
        textView.setCompoundDrawablesWithIntrinsicBounds(info.imageResource, 0, 0, 0);
        textView.setCustomText(info.nameResource, info.nameParams);
        // The text view's tag identifies the entry by its name resource, and the row tag is never
        // null, falling back to an empty string.
        textView.setTag("Menu:" + info.nameResource);

        if (info.tag != null) {
            view.setTag(info.tag);
        } else {
            view.setTag("");
        }

        // Rows whose layout has no text2 skip the badge; otherwise it shows only when
        // rightNotification is set.
        FoodPandaTextView txt_right_notification = ((FoodPandaTextView) view.findViewById(android.R.id.text2));

        // show/hide notification
        if (txt_right_notification != null) {
            if (info.rightNotification != null) {
                txt_right_notification.setVisibility(View.VISIBLE);
                txt_right_notification.setText(info.rightNotification);
            } else {
                txt_right_notification.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * refresh visible items
     */
    private void refreshVisibleItems() {
        visibleItems.clear();
        for (GeneralDrawerHandler.ItemInfo item : allItems) {
            if (item.visible) {
                visibleItems.add(item);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // title type
        if (getItem(position).fragmentClass == null) {
            return 0;

            // item type
        } else {
            return 1;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Refilters before notifying, so counts and positions match the items' current visible
        // flags.
        refreshVisibleItems();
        super.notifyDataSetChanged();
    }
}
