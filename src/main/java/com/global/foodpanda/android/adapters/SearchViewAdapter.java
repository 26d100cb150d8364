/*
 * Suggestion adapter that keeps the full item list and a filtered list, matching items by
 * case-insensitive substring of their toString text. Each change to the full list through
 * setObjects or addAll reruns the filter with the last query. The filter's result replaces
 * filteredObjects and notifies the view. An empty or null query yields no suggestions, and each
 * non-empty query sends the query text and match count to TrackingMaster.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.TrackingMaster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * a simple adapter for showing suggestions
 *
 * @see android.widget.SearchView
 */
public class SearchViewAdapter<T> extends BaseAdapter implements Filterable {
    private List<T> objects = new ArrayList<T>(); //all stringable items
    private List<T> filteredObjects; //current filtered list
    /**
     * Written on every filter run, with null stored as an empty string, and reused when the list
     * changes; null until the first filtering.
     */
    private String lastQuery;

    private LayoutInflater inflater;
    private Filter filter;

    public SearchViewAdapter(List<T> objects) {
        super();
        setObjects(objects);
    }

    /**
     * Clears the current suggestions and notifies at once. It then refilters when there are items;
     * with an empty list the suggestions stay empty.
     */
    public void setObjects(List<T> objects) {
        this.objects = objects == null ? new ArrayList<T>() : objects;
        if (filteredObjects == null) {
            filteredObjects = new ArrayList<T>();
        } else {
            filteredObjects.clear();
        }
        notifyDataSetChanged();
        if (this.objects.size() > 0) {
            getFilter().filter(lastQuery);
        }
    }

    @Override
    public int getCount() {
        return filteredObjects != null ? filteredObjects.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Positions past the filtered list give null instead of throwing.
        return filteredObjects != null && filteredObjects.size() > position ? filteredObjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = obtainInflater(parent.getContext());
            view = inflater.inflate(R.layout.searchview_suggestion_line, parent, false);
        }

        T item = getItem(position);
        if (item != null) {
            String item_string = item.toString();
            ((TextView) view.findViewById(android.R.id.text1)).setText(item_string);
        }

        return view;
    }

    private LayoutInflater obtainInflater(Context c) {
        if (inflater == null) {
            inflater = LayoutInflater.from(c);
        }

        return inflater;
    }

    @Override
    public Filter getFilter() {
        // Created once, so every filter call goes through the same Filter instance.
        if (filter == null) {
            filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the whole filtered list object with the result list.
                    filteredObjects = (ArrayList<T>) results.values;
                    notifyDataSetChanged();
                }

                // Android's Filter runs this method on a worker thread and publishResults on the
                // UI thread.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    if (constraint == null) {
                        constraint = "";
                    }

                    lastQuery = constraint.toString();
                    ArrayList<T> filteredList = new ArrayList<T>();
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;
                    // Zero-length queries skip matching and tracking, returning an empty list with
                    // count 0. Example: "Piz" lowercases to "piz" and matches an item whose text
                    // is "Margherita Pizza".
                    if (constraint.length() != 0) {
                        String constraintStr = constraint.toString().toLowerCase(Locale.getDefault());
                        if (objects != null) {
                            for (T o : objects) {
                                if (o.toString().toLowerCase(Locale.getDefault()).contains(constraintStr)) {
                                    filteredList.add(o);
                                }
                            }
                        }
                        filterResults.count = filteredList.size();

                        //track
                        TrackingMaster.addTrackingParam("q", lastQuery);
                        // The match count is sent as a string.
                        TrackingMaster.addTrackingParam("restaurant count", "" + filterResults.count);
                        TrackingMaster.trackSearchTrigger();
                    }

                    return filterResults;
                }

            };
        }

        return filter;
    }

    public List<T> getList() {
        return objects;
    }

    /**
     * Empties the caller's list in place, since objects holds the same reference given to
     * setObjects.
     */
    public void clear() {
        objects.clear();
        if (filteredObjects != null) {
            filteredObjects.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Refilters even when items is null, so the suggestions follow the latest lastQuery.
     */
    public void addAll(Collection<T> items) {
        if (objects != null && items != null) {
            objects.addAll(items);
        }
        getFilter().filter(lastQuery);
    }
}
