/*
 * Shows deals in a list. Each row shows a title, an optional description with a separator, and an
 * image loaded from the deal's file name. Rows are recycled through a view holder kept in each
 * view's tag, and setDeals replaces the backing list.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.Deal;

import java.util.ArrayList;

public class DealsAdapter extends BaseAdapter {

    /**
     * Used only to get the layout inflater system service.
     */
    private final Context context;
    private ArrayList<Deal> deals;

    public DealsAdapter(Context context) {

        this.context = context;
    }

    @Override
    public int getCount() {

        // Reports no rows until setDeals has supplied a non-null list.
        return deals != null ? deals.size() : 0;
    }

    @Override
    public Object getItem(int i) {

        return deals.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The position doubles as the id, so ids change when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        DealViewHolder holder;
        // A recycled view already carries its holder in its tag, so lookups happen only on first
        // inflation.
        if (view == null) {
            holder = new DealViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_deals, parent, false);

            holder.descriptionView = (FoodPandaTextView) view
                    .findViewById(R.id.textViewDescription);
            holder.titleView = (FoodPandaTextView) view.findViewById(R.id.textViewTitle);
            holder.imageView = (FPImageView) view.findViewById(R.id.imageView);
            holder.separatorView = view.findViewById(R.id.separatorTitleDescription);

            view.setTag(holder);
        } else {
            holder = (DealViewHolder) view.getTag();
        }
        Deal deal = deals.get(i);

        // Description and separator are shown or hidden together, so a deal without a description
        // shows no stray divider.
        if (deal.getDescription() != null) {
            holder.descriptionView.setText(deal.getDescription());
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        // A null name hides the title view entirely.
        if (deal.getName() != null) {
            holder.titleView.setText(deal.getName());
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        String fileName = deal.getFileName();
        // The app logo drawable is passed to loadUrl together with the file name.
        holder.imageView.loadUrl(fileName, R.drawable.app_logo);

        return view;
    }

    /**
     * Stores the list without notifying observers, so rows change only on the next redraw or an
     * explicit notifyDataSetChanged.
     */
    public void setDeals(ArrayList<Deal> deals) {

        this.deals = deals;
    }

    /**
     * Holds a row's views so getView can reuse them without repeated lookups.
     */
    class DealViewHolder {

        FoodPandaTextView titleView;
        FoodPandaTextView descriptionView;
        View separatorView;
        FPImageView imageView;
    }
}
