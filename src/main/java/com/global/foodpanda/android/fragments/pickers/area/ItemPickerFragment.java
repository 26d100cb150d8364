/*
 * Shows a dialog list of Parcelable items and reports the one the user picks. Subclasses fill the
 * list in tryLoadingData by calling setItems, which hands the list to the shared
 * ItemsPickerAdapter. A click stores the item in mCurrentItem, may dismiss the dialog, then calls
 * notifyListener. The starting selection comes from the "selected_item" argument on first
 * creation, or from saved state on recreation; onSaveInstanceState also stores the list, dismiss
 * flag and first visible row. Search text goes to the adapter's filter, and country or language
 * change events drop the list and reload it.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.ItemsPickerAdapter;
import com.global.foodpanda.android.callbacks.addressHandler.CountryChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.custom.fragments.FoodpandaDialogWithHeader;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * T must be Parcelable so both the selection and the whole list can be written into a Bundle.
 */
public abstract class ItemPickerFragment<T extends Parcelable> extends FoodpandaDialogWithHeader implements AdapterView.OnItemClickListener, Filter.FilterListener {

    /**
     * Only a parent fragment is resolved as this listener, in onAttach.
     */
    public interface ItemPickerListener<T> {

        void onItemSelected(T item);
    }

    private String screenName;

    /**
     * Made lazily by getAdapter; onCreate assigns it early so every later call reuses this one
     * instance.
     */
    protected ItemsPickerAdapter<T> mAdapter;
    private ItemPickerListener<T> listener;

    /**
     * The full, unfiltered list from the last setItems or saved state; null means nothing is
     * loaded yet.
     */
    private ArrayList<T> items;
    protected T mCurrentItem;

    private ListView listView;
    /**
     * Set by setShouldDismissAfterSelection and kept across recreation; false unless set.
     */
    private boolean shouldDismiss;
    /**
     * Stays true until the next filter completion scrolls to the selection; setItems sets it again
     * for each new list.
     */
    private boolean pendingScroll = true;

    /**
     * Gets the parameters
     */
    protected static <T extends Parcelable> Bundle getBundleParams(T currentItem, String translatableTitle, int customTitle) {
        // These keys match the ones read by getTitleAsString, getTitleAsIntResource and
        // getHeaderFragment. A null currentItem leaves "selected_item" out, so the picker starts
        // with no selection.
        Bundle bundle = new Bundle();
        bundle.putString("title", translatableTitle);
        bundle.putInt("title_local", customTitle);

        if (currentItem != null) {
            bundle.putParcelable("selected_item", currentItem);
        }

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            screenName = getArguments().getString("screen_name");
        }

        // The adapter is assigned before any restore so that setList below and getAdapter in
        // getNormalView use the same instance.
        mAdapter = getAdapter();

        // retrieve from saved instance
        if (savedInstanceState != null) {
            // On recreation the saved list goes straight into the adapter and tryLoadingData is
            // not called.
            shouldDismiss = savedInstanceState.getBoolean("should_dismiss");
            items = savedInstanceState.getParcelableArrayList("items");
            mCurrentItem = savedInstanceState.getParcelable("selected_item");
            mAdapter.setList(items);
        } else {

            // retrieve passed data from arguments
            getHeaderFragment();
            // load data
            tryLoadingData();

            // mCurrentItem was just read from the arguments, so item.equals(mCurrentItem) is true
            // for a non-null item and checkItem is skipped; this call only re-stores the value.
            setSelectedItem(mCurrentItem);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the parent fragment is checked here; the activity is never used as the listener.
        if (getParentFragment() instanceof ItemPickerListener) {
            try {
                listener = (ItemPickerListener) getParentFragment();
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public View getNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_picker_layout, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation the selected row is checked and scrolled into place. After recreation
        // the saved first visible row is restored and the row is only checked.
        if (savedInstanceState == null) {
            checkItem(mCurrentItem, true);
        } else {
            int offset = savedInstanceState.getInt("offset");
            listView.setSelection(offset);
            checkItem(mCurrentItem, false);
        }

        // Registration is tied to the view's lifetime, so change events arrive only while the list
        // view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The list and adapter are cleared before reloading, so the reloaded list always differs from
     * null in setItems and resets the pending scroll.
     */
    protected void resetLists() {
        items = null;
        if (mAdapter != null) {
            mAdapter.setList(null);
            mAdapter.notifyDataSetChanged();
        }

        tryLoadingData();
    }

    public void onEvent(CountryChangedEvent event) {
        resetLists();
    }

    public void onEvent(LanguageChangedEvent event) {
        resetLists();
    }

    protected abstract void tryLoadingData();

    /**
     * Searches the full list with equals, not the filtered adapter; returns -1 when the item or
     * the list is null or the item is absent.
     */
    protected int getPositionInList(T item) {
        return (item == null || items == null) ? -1 : items.indexOf(item);
    }

    /**
     * Only reads the selected item from the arguments; a failed cast leaves mCurrentItem
     * unchanged.
     */
    private void getHeaderFragment() {
        if (getArguments() != null) {
            try {
                mCurrentItem = getArguments().getParcelable("selected_item");
            } catch (ClassCastException ex) {
            }
        }
    }

    @Override
    public void onSearchTextChanged(String query) {
        if (getAdapter() != null) {
            getAdapter().getFilter().filter(query);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position is in the adapter's current, possibly filtered, rows; a null item ignores
        // the click.
        mCurrentItem = getAdapter().getItem(position);

        if (mCurrentItem != null) {

            // The dialog is dismissed before the listener runs, and only while it is visible.
            if (shouldDismiss && isVisible()) {
                dismissAllowingStateLoss();
            }

            notifyListener();
        }
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onItemSelected(mCurrentItem);
        }
    }

    /**
     * Sets the items shown on the list to the user
     */
    protected void setItems(ArrayList<T> items) {

        // A list equal to the current one changes nothing, so the selection and pendingScroll stay
        // as they are.
        if (!Utils.areListsEqual(this.items, items)) {

            // refresh list
            this.items = items;

            if (getAdapter() != null) {
                getAdapter().setList(this.items);
            }

            pendingScroll = true;

            if (items != null && listView != null) {

                // Swaps mCurrentItem for the equal instance held in the new list. For example, if
                // the selection is found at index 3 of a 10-item list, mCurrentItem becomes
                // items.get(3). This runs only once the list view exists.
                int position = getPositionInList(mCurrentItem);
                if (position >= 0 && items.size() > position) {
                    mCurrentItem = items.get(position);
                }
            }
        }
    }

    /**
     * Scrolls the list to the selected value position
     */
    @SuppressLint("NewApi")
    private void scrollToPosition(final int position, boolean imediate) {

        // A negative position, meaning the item is not in the adapter, is ignored.
        if (listView == null || position < 0) return;

        final int offset;
        if (isAdded() && !isDetached()) {
            // Places the row a quarter of the screen height below the top; for example, on a 1920
            // px tall screen the offset is 480 px. The offset is 0 when the fragment is not added.
            offset = getResources().getDisplayMetrics().heightPixels / 4;
        } else {
            offset = 0;
        }

        if (imediate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                listView.smoothScrollToPositionFromTop(position, offset);
            } else {
                listView.smoothScrollToPosition(position);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                listView.setSelectionFromTop(position, offset);
            } else {
                listView.setSelection(position);
            }

            // The selection is applied again after the queued layout work, but only when the list
            // is not in touch mode.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (!listView.isInTouchMode()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            listView.setSelectionFromTop(position, offset);
                        } else {
                            listView.setSelection(position);
                        }
                    }
                }
            });
        }
    }

    private void checkItem(T item, boolean imediate) {
        // The position comes from the adapter, not from the full list. The row is checked only if
        // it is not already checked, and the jump scroll happens only when imediate is true.
        int position = getAdapter().getRealPosition(item);
        if (listView != null && listView.getCheckedItemPosition() != position) {
            listView.setItemChecked(position, true);

            if (imediate) {
                scrollToPosition(position, false);
            }
        }
    }

    public void setSelectedItem(T item) {
        // The list is touched only for a non-null item that differs from the current one, but the
        // item, even null, is always stored.
        if (item != null && !item.equals(mCurrentItem)) {
            checkItem(item, true);
        }

        // assign to see if it changed later on
        mCurrentItem = item;
    }

    @Override
    public void onFilterComplete(int count) {

        // scroll to selected value
        if (mCurrentItem == null || items == null) {
            // With no selection or no list, position -1 is passed so that no row is marked.
            if (listView != null) {
                listView.setItemChecked(-1, true);
            }
        } else {
            int position = getAdapter().getRealPosition(mCurrentItem);
            if (listView != null) {
                listView.setItemChecked(position, true);
            }
            // Only the first completion after a new list scrolls; later filter passes while the
            // user types only re-check the row.
            if (pendingScroll) {
                scrollToPosition(position, false);
                pendingScroll = false;
            }
        }
    }

    protected ItemsPickerAdapter<T> getAdapter() {
        if (mAdapter == null) {
            // Created on first use with this fragment passed to the adapter.
            mAdapter = new ItemsPickerAdapter<T>(this);
        }

        return mAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("should_dismiss", shouldDismiss);
        outState.putParcelable("selected_item", mCurrentItem);
        outState.putParcelableArrayList("items", items);
        outState.putString("screen_name", screenName);

        if (listView != null) {
            // Restored through setSelection in onViewCreated; the key is missing when there was no
            // view, and getInt then returns 0.
            int offset = listView.getFirstVisiblePosition();
            outState.putInt("offset", offset);
        }
    }

    public void setShouldDismissAfterSelection(boolean shouldDismiss) {
        this.shouldDismiss = shouldDismiss;
    }

    @Override
    protected int getTitleAsIntResource() {
        // Returns 0 when there are no arguments.
        return getArguments() != null ? getArguments().getInt("title_local") : 0;
    }

    @Override
    protected String getTitleAsString() {
        return getArguments() != null ? getArguments().getString("title") : null;
    }

    public T getCurrentItem() {
        return mCurrentItem;
    }
}
