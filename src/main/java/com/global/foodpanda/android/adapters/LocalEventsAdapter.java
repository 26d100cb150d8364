/*
 * Shows a block of string event rows ahead of a subclass-drawn list of items, using a separate
 * view type for each. Event rows occupy the first getEventsCount() positions and cannot be
 * clicked. Item rows follow them, and getItem and getPosition shift indexes by the event count.
 * Subclasses supply only the item views.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter that allows us to put events into the list at
 * various positions.
 */
public abstract class LocalEventsAdapter<T> extends BaseAdapter {

    protected static final int TYPE_NORMAL = 0;
    protected static final int TYPE_EVENT = 1;

    /**
     * Event texts shown as rows; null means no event rows.
     */
    private List<String> events;
    /**
     * Holds the list passed to the constructor, not a copy, so addAll and clear change the
     * caller's list.
     */
    private List<T> items;

    protected LocalEventsAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * Creates the list on first use. Observers are not notified, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void addAll(Collection<? extends T> objects) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(objects);
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Offset subtracted in getItem before indexing the events; getItemViewType does not use it.
     */
    protected int getEventStartPosition() {
        return 0;
    }

    protected int getEventsCount() {
        int count = 0;
        if (events != null) {
            count += events.size();
        }

        return count;
    }

    /**
     * One row per event plus one per item.
     */
    @Override
    public int getCount() {
        int count = getEventsCount();

        if (items != null) {
            count += items.size();
        }

        return count;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_NORMAL;
    }

    /**
     * Returns the event string or the item for a row, or null when the computed index is past the
     * end of its list.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        int type = getItemViewType(position);

        if (type == 1) {
            // Negative indexes are clamped to 0, so rows before the start offset map to the first
            // event.
            position = position - getEventStartPosition();
            if (position < 0) position = 0;
            if (position < events.size()) {
                item = events.get(position);
            }
        }

        if (type == 0) {
            // Item rows come after all events. With 2 events, row 2 maps to item 0.
            position = position - getEventStartPosition() - getEventsCount();
            if (position < 0) position = 0;
            if (position < items.size()) {
                item = items.get(position);
            }
        }

        return item;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NORMAL;

        // Rows 0 to getEventsCount()-1 are events.
        if (position < getEventsCount()) {
            type = TYPE_EVENT;
        }

        return type;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    ///////////////////////////////////////////////////////////
    // View Logic Handlers
    ///////////////////////////////////////////////////////////

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The view type decides the builder, so event rows never reach getNormalView.
        View view = null;

        int type = getItemViewType(position);
        if (type == TYPE_EVENT) {
            view = getEventView(parent.getContext(), convertView, parent, position);
        }
        else {
            view = getNormalView(position, convertView, parent);
        }

        return view;
    }

    /**
     * Builds a row for an item; the position passed in still counts the event rows, so use getItem
     * to reach the item.
     */
    protected abstract View getNormalView(int i, View view, ViewGroup viewGroup);

    private View getEventView(Context context, View convertView, ViewGroup parent, int position) {
        // A recycled view is reused only when it is the custom text view; the cast below relies on
        // event_list_item having that view as its root.
        if (convertView == null || !(convertView instanceof FoodPandaTextView)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.event_list_item, parent, false);
        }

        Object item = getItem(position);
        if (item instanceof String) {
            FoodPandaTextView eventTextView = (FoodPandaTextView) convertView;
            eventTextView.setText((String) item);
        }

        return convertView;
    }


    ///////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////

    public int getPosition(T object) {
        // Shifts the item's list index past the event rows; a null items list gives -1.
        return items != null ? items.indexOf(object) + getEventsCount() : -1;
    }


    ///////////////////////////////////////////////////////////
    // Events Logic
    ///////////////////////////////////////////////////////////

    public void setEvents(List<String> events) {
        // Replaces the events and refreshes the list, so event rows appear or vanish at once.
        this.events = events;
        notifyDataSetChanged();
    }
}
