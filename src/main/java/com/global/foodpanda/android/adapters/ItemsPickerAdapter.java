/*
 * Backs a picker list that can show alphabetical section headers and narrow its rows with a text
 * filter. setList keeps a copy of the source list. When a constraint is set, the Filter matches
 * items by their accent- and punctuation-stripped lowercase text and hands the matches to
 * updateFilteredItems. updateFilteredItems rebuilds the section table and asks observers to
 * refresh, and the row count is recomputed on each refresh. With headers on, each section's header
 * takes a row before its items, and getItem, getItemViewType and getRealPosition translate between
 * adapter rows and filtered-list indexes using that table. Subclasses can replace the row views
 * and may add a single placeholder row shown when the filtered list is empty.
 */
package com.global.foodpanda.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class ItemsPickerAdapter<T> extends BaseAdapter implements SectionIndexer {

    /**
     * Unfiltered source items, held as a copy of the list given to setList.
     */
    protected ArrayList<T> mList;
    /**
     * Items currently shown, before header rows are added.
     */
    private ArrayList<T> filteredItems;
    protected boolean mDisplayHeaders = false;
    /**
     * Maps each section letter to its first adapter row: the header row when headers are on,
     * otherwise the first item.
     */
    protected TreeMap<String, Integer> mAlphaIndexer;
    protected Filter mFilter;
    protected Filter.FilterListener mFilterListener;
    /**
     * Last constraint applied by the filter; setList reapplies it to a new list.
     */
    protected String mConstraint;

    /**
     * Sections in order of first appearance, so their indexer positions increase along the array.
     */
    protected String[] mSections;
    private LayoutInflater inflater;
    /**
     * Cached row count, refreshed by updateCount on each notifyDataSetChanged.
     */
    private int count;

    /**
     * Caches each raw string's accent- and punctuation-stripped form so repeated filtering does
     * not recompute it.
     */
    private ArrayMap<String, String> normalizedCache = new ArrayMap<>();

    public ItemsPickerAdapter(Filter.FilterListener filterListener) {
        mFilterListener = filterListener;

        updateCount();
    }

    /**
     * Section key is the item's first character, uppercased; empty text gives null, and
     * updateFilteredItems then leaves the item out of the index.
     */
    protected String getItemSection(T item) {
        String str = null;

        if (item.toString() != null && item.toString().length() > 0) {
            str = item.toString().substring(0, 1).toUpperCase(Locale.getDefault());
        }

        return str;
    }

    /**
     * Rebuilds the section table for the given list. The positions it records match the rows only
     * when items of one section sit next to each other. For example, Apple, Avocado and Banana
     * with headers on give A->0 and B->3, which lays out header A, Apple, Avocado, header B and
     * Banana at rows 0 to 4.
     */
    protected void updateFilteredItems(ArrayList<T> filtered, boolean displayHeaders) {
        TreeMap<String, Integer> tempIndexer = new TreeMap<>();
        ArrayList<String> sectionsList = new ArrayList<>();
        String headerKey = null;

        // Counts the header rows placed so far, so each new section's start is shifted past the
        // earlier headers.
        int headersOffset = 0;
        if (filtered != null) {
            int i = 0;
            for (T item : filtered) {
                String section = getItemSection(item);

                if (section != null && section.length() > 0) {
                    // The start is recorded before headersOffset grows for this section, so it
                    // points at the section's own header row.
                    if (!tempIndexer.containsKey(section)) {
                        tempIndexer.put(section, i + headersOffset);
                        sectionsList.add(section);
                    }

                    if (!section.equals(headerKey) && displayHeaders) {
                        ++headersOffset;
                        headerKey = section;
                    } else {
                        headerKey = section;
                    }

                    // Items without a section are not counted here, yet they stay in
                    // filteredItems.
                    ++i;
                }
            }
        }

        String[] sectionsArray = new String[sectionsList.size()];
        sectionsList.toArray(sectionsArray);
        // All fields are replaced together before notifying, so updateCount and the row methods
        // see a matching list and index.
        mDisplayHeaders = displayHeaders;
        mSections = sectionsArray;
        mAlphaIndexer = tempIndexer;
        filteredItems = filtered;
        notifyDataSetChanged();
    }

    /**
     * Header rows are not clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 1;
    }

    /**
     * Returns the recorded start row; a section past the end, or no index yet, gives the last row,
     * which is -1 while the list is empty.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mAlphaIndexer != null && mSections.length > section) {
            return mAlphaIndexer.get(mSections[section]);
        }

        return getCount() - 1;
    }

    /**
     * Counts how many section starts lie at or before the position, minus one, clamped to 0. With
     * A->0 and B->3, row 4 gives 1 and row 2 gives 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        int lastSection = -1;

        if (mSections != null) {
            for (String item : mSections) {
                if (mAlphaIndexer.get(item) <= position) {
                    lastSection++;
                }
                else {
                    break;
                }
            }
        }

        if (lastSection < 0) {
            lastSection = 0;
        }

        return lastSection;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * The count is recomputed before observers are told, because getCount only returns the cached
     * value.
     */
    @Override
    public void notifyDataSetChanged() {
        updateCount();
        super.notifyDataSetChanged();
    }

    private void updateCount() {
        int tempCount = 0;
        if (filteredItems != null) {
            tempCount = filteredItems.size();
        }

        // Headers add one row per section, but only when there is at least one item.
        if (tempCount > 0 && mDisplayHeaders && mSections != null) {
            tempCount += mSections.length;
        }

        // Adds the placeholder row only when a subclass enables it and the filtered list is empty
        // but not null.
        if (filteredItems != null && filteredItems.isEmpty() && hasEmptyHeader()) {
            tempCount += 1;
        }

        this.count = tempCount;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * 0 is an item, 1 a section header, 2 the empty placeholder. A row is a header only when it
     * equals the start of the section it falls in.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;

        if (filteredItems != null && filteredItems.isEmpty() && hasEmptyHeader() && position == 0) {
            type = 2;
        }
        else if (mDisplayHeaders) {
            int lastSectionPos = getSectionForPosition(position);
            if (mSections.length > lastSectionPos && mAlphaIndexer.get(mSections[lastSectionPos]) == position) {
                type = 1;
            }
        }

        return type;
    }

    /**
     * Returns null for header and placeholder rows.
     */
    @Override
    public T getItem(int position) {
        T result = null;
        if (filteredItems != null) {
            int viewType = getItemViewType(position);
            if (!mDisplayHeaders && viewType != 2) {
                result = filteredItems.get(position);
            }
            else {
                if (viewType != 1 && viewType != 2) {
                    int section = getSectionForPosition(position);
                    // For example, row 4 (Banana) lies in section 1, so its index is 4 - 1 - 1 =
                    // 2.
                    position = position - section - 1; // skip the headers up to and including the current one

                    result = filteredItems.get(position);
                }
            }
        }
        return result;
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
        View view = convertView;

        // Each view builder is chosen by row type, so convertView is always of the matching
        // layout.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            view = getNormalView(position, convertView, parent);
        }
        else if (viewType == 1) {
            view = getSectionHeaderView(position, convertView, parent);
        }
        else if (viewType == 2) {
            view = getEmptyHeaderView(position, convertView, parent);
        }

        return view;
    }

    /**
     * Caches the inflater from the first context it is given.
     */
    protected LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.items_picker_line, parent, false);
        }

        T item = getItem(position);

        if (item != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(item.toString());
            textView.setTag("Picker : " + item.toString());

            FPImageView imageView = (FPImageView) convertView.findViewById(R.id.image);
            // Only Country items show an image; other rows hide it, including recycled rows that
            // held a Country before.
            if (item instanceof Country) {
                imageView.setVisibility(View.VISIBLE);
                imageView.loadUrl(((Country) item).getImageUrl());
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    protected View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.items_picker_header_line, parent, false);
        }

        // The header text comes from the section the row falls in, uppercased again with the
        // default locale.
        int sectionPos = getSectionForPosition(position);
        ((TextView) convertView.findViewById(R.id.text)).setText(mSections[sectionPos].toUpperCase(Locale.getDefault()));

        return convertView;
    }

    /**
     * Subclasses that return true must also override getEmptyHeaderView, which otherwise returns
     * null.
     */
    protected boolean hasEmptyHeader() {
        return false;
    }

    protected View getEmptyHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    ///////////////////////////////////////////////////////////
    // Basic api
    ///////////////////////////////////////////////////////////

    public void setList(ArrayList<T> list) {
        // Nothing happens when Utils.areListsEqual reports the lists equal, so passing the same
        // content does not refilter.
        if (!Utils.areListsEqual(mList, list)) {
            if (list != null) {
                // A shallow copy, so later changes to the caller's list do not alter the rows.
                mList = (ArrayList<T>) list.clone();
            }
            else {
                mList = null;
            }

            if (mConstraint == null) {
                mConstraint = "";
            }

            if (mList != null && mList.size() > 0) {
                // With a constraint, results arrive later through publishResults; without one, the
                // copy is shown at once and the listener is told synchronously.
                if (!TextUtils.isEmpty(mConstraint)) {
                    getFilter().filter(mConstraint);
                }
                else {
                    updateFilteredItems((ArrayList<T>) mList.clone(), mDisplayHeaders);
                    if (mFilterListener != null) {
                        mFilterListener.onFilterComplete(filteredItems.size());
                    }
                }
            }
            else {
                // A null or empty list clears the rows without calling the filter listener.
                updateFilteredItems(mList, mDisplayHeaders);
            }
        }
    }

    /**
     * Returns "" for empty input. Empty results are never treated as cached, so they are
     * recomputed on each call.
     */
    private String normalize(final String str) {
        String norm = "";

        if (!TextUtils.isEmpty(str)) {
            norm = normalizedCache.get(str);

            if (TextUtils.isEmpty(norm)) {
                norm = Utils.clearPunctuationMarks(Utils.removeAccents(str));
                normalizedCache.put(str, norm);
            }

            // Lowercasing happens after the cache lookup, so the cache holds the mixed-case
            // stripped form.
            norm = norm.toLowerCase(Locale.getDefault());
        }

        return norm;
    }

    @SuppressLint("DefaultLocale")
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The constraint is remembered here, so setList can reapply it to later lists.
                    mConstraint = constraint.toString();
                    //noinspection unchecked
                    updateFilteredItems((ArrayList<T>) results.values, mDisplayHeaders);
                    if (mFilterListener != null) {
                        mFilterListener.onFilterComplete(results.count);
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint becomes "", which every item's text contains, so all items
                    // match.
                    if (constraint == null) {
                        constraint = "";
                    }

                    ArrayList<T> filteredList = null;
                    String normalizedConstraint = normalize(constraint.toString());

                    if (mList != null) {
                        filteredList = new ArrayList<>();

                        for (T item : mList) {
                            String normalizedItem = normalize(item.toString());

                            // Substring match, so "ban" matches "Banana" and "Saint Bart".
                            if (normalizedItem.toLowerCase().contains(normalizedConstraint.toLowerCase())) {
                                filteredList.add(item);
                            }
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.values = filteredList;
                    // When mList is null the results hold a null list and a count of 0.
                    if (filteredList != null) {
                        results.count = filteredList.size();
                    }
                    return results;
                }
            };
        }
        return mFilter;
    }

    public boolean isDisplayHeaders() {
        return mDisplayHeaders;
    }

    /**
     * Rebuilds the section table from the current filtered items only when the setting actually
     * changes.
     */
    public void setDisplayHeaders(boolean displayHeaders) {
        if (displayHeaders != mDisplayHeaders) {
            updateFilteredItems(filteredItems, displayHeaders);
        }
    }

    /**
     * Converts an index in the unfiltered list to the adapter row of that item, or -1 when the
     * index is out of range or the item is filtered out.
     */
    @SuppressWarnings("unused")
    public int getRealPosition(int position) {
        T obj = null;
        if (mList != null && mList.size() > position) {
            obj = mList.get(position);
        }

        return getRealPosition(obj);
    }

    /**
     * Finds the item's filtered index with equals, then, with headers on, adds one row for each
     * earlier section and one for its own header. Banana at index 2 in section B gives 2 + 1 + 1 =
     * 4.
     */
    public int getRealPosition(T obj) {
        int listPos = -1;

        if (filteredItems != null && obj != null) {
            listPos = filteredItems.indexOf(obj);
        }

        if (mDisplayHeaders && listPos >= 0 && mAlphaIndexer != null) {
            if (obj != null) {
                String section = getItemSection(obj);

                int offset = 0;
                for (String curSection : mSections) {
                    if (curSection.equals(section)) {
                        break;
                    }
                    ++offset;
                }
                listPos = listPos + offset + 1; //+1 for the current heading
            }
        }

        return listPos;
    }
}
