/*
 * Adapts a list of addresses for a list view, with one header row between the deliverable and
 * non-deliverable ones. setAddresses clears the list and refills it through addAddresses, which
 * inserts a single null entry as the header before the first address with no delivery.
 * getItemViewType maps that null to type 2, non-deliverable addresses to 1 and the rest to 0.
 * getView and isEnabled branch on that type, so only type 0 rows can be clicked.
 */
package com.global.foodpanda.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FPRadioButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Address;

import java.util.ArrayList;

public class AddressBookAdapter extends BaseAdapter {

    /**
     * May contain one null entry, which marks the header row; getItem returns null at that
     * position.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean showRadioButtons;
    private String cityName;

    public AddressBookAdapter(boolean showRadioButtons, String cityName) {
        this.showRadioButtons = showRadioButtons;
        this.cityName = cityName;
    }

    @Override
    public int getCount() {

        return addresses != null? addresses.size() : 0;
    }

    @Override
    public Address getItem(int position) {

        return addresses.get(position);
    }

    @Override
    public boolean isEnabled(int position) {

        // Header rows (type 2) and non-deliverable rows (type 1) report disabled, so the list view
        // ignores clicks on them.
        return getItemViewType(position) == 0;
    }

    @Override
    public long getItemId(int position) {

        long id = 0;
        // Out-of-range positions and the null header entry both yield id 0.
        if (addresses != null && addresses.size() > position) {
            Address item = addresses.get(position);
            if (item != null) {
                id = item.getId();
            }
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = 0;

        // A null item means the header inserted by addAddresses; ArrayList.get throws for a
        // position outside the list.
        Address item = getItem(position);
        if (item == null) {
            // header
            viewType = 2;
        } else if (!item.isDeliveryAvailable()) {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {

        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AddressViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int viewType = getItemViewType(position);

        switch (viewType) {

            // Handles type 2, the header. Since getViewTypeCount is 3, a recycled convertView here
            // always comes from a header, so it can be cast straight to the text view that the
            // header layout inflates to.
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.addresses_list_invalid_addresses_header,
                            parent, false);

                }
                ((FoodPandaTextView) convertView).setCustomText(
                        R.string.NEXTGEN_VENDOR_DOESNT_DELIVER_ADDRESSES, cityName);
                break;
            case 1:
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.adapter_address_book, parent, false);
                    holder = new AddressViewHolder();

                    holder.addressText = (FoodPandaTextView) convertView
                            .findViewById(R.id.textViewAddress);
                    holder.radioButton = (FPRadioButton) convertView.findViewById(R.id.radioButtonSelected);

                    convertView.setTag(holder);
                } else {
                    holder = (AddressViewHolder) convertView.getTag();
                }

                LinearLayout cell = (LinearLayout) convertView.findViewById(R.id.cellAddress);

                // Only position 0 gets the "first" background. If the first address is
                // non-deliverable, the header sits at 0, so that address at 1 gets the "not first"
                // one.
                if (position > 0) {
                    cell.setBackgroundResource(R.drawable.button_white_bkg_selector_not_first);
                } else {
                    cell.setBackgroundResource(R.drawable.button_white_bkg_selector_first);
                }
                Address item = getItem(position);
                if (showRadioButtons) {
                    holder.radioButton.setVisibility(View.VISIBLE);
                } else {
                    holder.radioButton.setVisibility(View.GONE);
                }
                holder.addressText
                        .setText(item.getFormattedAddress() != null ? item.getFormattedAddress() : "");

                // Greys out non-deliverable rows, which share the address layout with deliverable
                // ones.
                if (item.isDeliveryAvailable()) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
                break;
        }
        return convertView;
    }

    /**
     * Null items are skipped, so the header is the only null in the list. Example: [A ok, B no
     * delivery, C no delivery] becomes [A, null, B, C].
     */
    private void addAddresses(ArrayList<Address> items) {

        if (items != null) {
            boolean headerAdded = false;
            for (Address item : items) {
                if (item != null) {
                    // headerAdded limits the header to one, placed before the first
                    // non-deliverable address, whatever the input order.
                    if (!headerAdded && !item.isDeliveryAvailable()) {
                        addresses.add(null);
                        headerAdded = true;
                    }
                    addresses.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list; a null argument leaves it empty and still notifies observers.
     */
    public void setAddresses(ArrayList<Address> addresses) {

        this.addresses.clear();
        addAddresses(addresses);
    }

    /**
     * Returns -1 when the address is absent; the header is an entry of the list, so indexOf already
     * gives the row below it.
     */
    public int getItemPosition(Address item) {

        return addresses.indexOf(item);
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    class AddressViewHolder {

        FoodPandaTextView addressText;
        FPRadioButton radioButton;
    }
}
