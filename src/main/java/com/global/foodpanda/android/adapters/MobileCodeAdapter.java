/*
 * Shows a list of mobile country codes, each row holding the country name with its dialing code
 * and a flag icon. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.data.models.MobileCountryCode;
import com.global.foodpanda.android.utils.Utils;

import java.util.List;
import java.util.Locale;

public class MobileCodeAdapter extends BaseAdapter {


    /**
     * Keeps the row's views, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    /**
     * Must be non-null, since getCount and getItem use it directly.
     */
    private List<MobileCountryCode> countryCodes;
    private LayoutInflater inflater;

    public MobileCodeAdapter(List<MobileCountryCode> list) {
        this.countryCodes = list;
    }

    /**
     * Caches the inflater from the first context it is given.
     */
    private LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    @Override
    public int getCount() {
        return countryCodes.size();
    }

    @Override
    public MobileCountryCode getItem(int i) {
        return countryCodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MobileCountryCode countryCode = countryCodes.get(i);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getInflater(viewGroup.getContext()).inflate(R.layout.mobile_code_row, viewGroup, false);

            viewHolder.title = (TextView) convertView.findViewById(R.id.row_title);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.row_icon);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows were all built in this method, so their tag is always a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For example, a name of "Germany" with code 49 shows as "Germany ( +49 )".
        viewHolder.title.setText(countryCode.getCountryName() + " ( +" + countryCode.getMobileCode() + " )");

        // Locale.ENGLISH keeps the lowercasing the same on every device locale, so the resource
        // name stays stable.
        int resId = Utils.getResId("flag_" + countryCode.getCode().toLowerCase(Locale.ENGLISH));
        if (resId >= 0) {
            viewHolder.icon.setImageResource(resId);
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows without a flag stay
            // aligned.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
