/*
 * Builds the vendor filter screen from the shared VendorFilterHandler singleton: a sort spinner,
 * cuisine checkboxes under an "all cuisines" radio button, and quick-filter checkboxes. User taps
 * are written straight into the handler. Changes made elsewhere arrive as EventBus events and are
 * mirrored onto the views with listeners detached, so they are not written back into the handler.
 * onCreateView finds the containers, onViewCreated fills them and registers with the bus until
 * onDestroyView, and the handler is parcelled on save and restored in onCreate.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.SortAdapter;
import com.global.foodpanda.android.callbacks.filters.CuisineChangedEvent;
import com.global.foodpanda.android.callbacks.filters.FiltersClearedEvent;
import com.global.foodpanda.android.callbacks.filters.FiltersListChanged;
import com.global.foodpanda.android.callbacks.filters.QuickFilterChangedEvent;
import com.global.foodpanda.android.callbacks.filters.SortChangedEvent;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.views.FPCheckbox;
import com.global.foodpanda.android.custom.views.FPRadioButton;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.utils.TypefaceFactory;
import com.global.foodpanda.android.utils.VendorFilterHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FilterVendorsFragment extends FoodpandaFragment implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Set when the All button is tapped and consumed by the next type 1 FiltersClearedEvent. That
     * event then skips unchecking cuisines, since the tap already did it, and the flag is reset to
     * false.
     */
    private boolean allCuisinesChecked = false;
    public static final String BUNDLE_FILTER_HANDLER = "handler";

    private Spinner sortSpinner;
    private ViewGroup cuisinesLayout;
    private FPRadioButton allCuisinesButton;

    private ViewGroup quickFiltersLayout;
    private View quickFiltersView;

    /**
     * Quick-filter boxes carry an Integer id tag, so they need their own listener. The fragment's
     * onCheckedChanged would cast the tag to String.
     */
    private CompoundButton.OnCheckedChangeListener quickFilterListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            VendorFilterHandler.getInstance().setQuickFilterChecked((Integer) buttonView.getTag(), isChecked);
        }
    };

    public FilterVendorsFragment() {
    }

    public static FilterVendorsFragment getInstance() {
        return new FilterVendorsFragment();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills an empty singleton, so a handler still alive in memory takes precedence over
        // the saved copy.
        if (savedInstanceState != null && VendorFilterHandler.isInstanceNull()) {
            VendorFilterHandler.setInstance((VendorFilterHandler) savedInstanceState.getParcelable(BUNDLE_FILTER_HANDLER));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Only view lookups happen here; the lists are built in onViewCreated once these
        // containers exist.
        final View root = inflater.inflate(R.layout.filter_vendors_layout, container, false);
        sortSpinner = (Spinner) root.findViewById(R.id.sortSpinner);
        sortSpinner.setOnItemSelectedListener(this);

        cuisinesLayout = (ViewGroup) root.findViewById(R.id.cuisinesLayout);
        quickFiltersLayout = (ViewGroup) root.findViewById(R.id.quickFilters);
        allCuisinesButton = (FPRadioButton) root.findViewById(R.id.allCuisinesButton);
        allCuisinesButton.setOnCheckedChangeListener(this);

        quickFiltersView = root.findViewById(R.id.quickFiltersView);

        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists and spinner are filled before the All button is synced, because its checked
        // state depends on the handler's current cuisines. The isRegistered check prevents a
        // second register call, which greenrobot EventBus rejects.
        setCuisines(VendorFilterHandler.getInstance().getCuisines());
        setQuickFilters(VendorFilterHandler.getInstance().getAllQuickFilters());
        setupSortSpinner();
        updateAllCuisinesButton();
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

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The whole handler is parcelled so onCreate can restore it if the singleton is gone.
        outState.putParcelable(BUNDLE_FILTER_HANDLER, VendorFilterHandler.getInstance());
        super.onSaveInstanceState(outState);
    }

    /**
     * Detaches the listener while setting the state, so this programmatic change does not reach
     * onCheckedChanged and clear the cuisine filters. All is checked exactly when the handler
     * holds no current cuisines, for example 0 selected gives checked and 2 selected gives
     * unchecked.
     */
    private void updateAllCuisinesButton() {
        if (allCuisinesButton != null) {
            allCuisinesButton.setOnCheckedChangeListener(null);
            if (VendorFilterHandler.getInstance().getCurrentCuisines().size() > 0) {
                allCuisinesButton.setChecked(false);
            } else {
                allCuisinesButton.setChecked(true);
            }

            allCuisinesButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The label is applied after the view state has been restored.
        allCuisinesButton.setCustomText(R.string.NEXTGEN_ALL);
    }

    /**
     * Separators are plain Views and are skipped by the Checkable test. Each checkbox keeps the
     * fragment as its listener, so every uncheck also writes false for that cuisine into the
     * handler before the All button is resynced.
     */
    private void uncheckCuisines() {
        if (cuisinesLayout != null) {
            final int childCount = cuisinesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = cuisinesLayout.getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(false);
                }
            }
        }
        updateAllCuisinesButton();
    }

    /**
     * Each uncheck goes through quickFilterListener and clears that id in the handler. The All
     * button is not touched, since it only reflects cuisines.
     */
    private void uncheckQuickFilters() {
        if (quickFiltersLayout != null) {
            final int childCount = quickFiltersLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = quickFiltersLayout.getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(false);
                }
            }
        }
    }

    /**
     * The cuisine string is both label and tag; CuisineChangedEvent finds the box by this tag and
     * onCheckedChanged reads it back. The initial state is set before setCuisines attaches the
     * listener, so it triggers no callback.
     */
    private CompoundButton createCuisineCheckbox(final String cuisine) {
        final FPCheckbox checkBox = new FPCheckbox(getActivity());
        styleTextView(checkBox);
        checkBox.setClickable(true);
        checkBox.setFocusable(true);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_size));

        checkBox.setText(cuisine);
        checkBox.setTag(cuisine);
        checkBox.setButtonDrawable(R.drawable.custom_checkbox);
        checkBox.setChecked(VendorFilterHandler.getInstance().getCurrentCuisines().contains(cuisine));
        return checkBox;
    }

    /**
     * Falls back to setCustomText with the id when there is no name. The box is checked when the
     * handler's current quick filters contain this FoodCharacteristic.
     */
    private CompoundButton createQuickFilterCheckbox(final FoodCharacteristic quickFilter) {
        final FPCheckbox checkBox = new FPCheckbox(getActivity());
        styleTextView(checkBox);
        checkBox.setClickable(true);
        checkBox.setFocusable(true);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_size));

        if (quickFilter.getName() != null) {
            checkBox.setText(quickFilter.getName());
        } else {
            checkBox.setCustomText(quickFilter.getId());
        }
        checkBox.setTag(quickFilter.getId());
        checkBox.setButtonDrawable(R.drawable.custom_checkbox);
        checkBox.setChecked(VendorFilterHandler.getInstance().getCurrentQuickFilters().contains(quickFilter));
        return checkBox;
    }

    /**
     * Radio buttons get RadioGroup params and everything else gets LinearLayout params. Both are
     * MarginLayoutParams, which the cast below relies on. Margins are padding_small on left, top
     * and bottom, and zero on the right.
     */
    private void styleTextView(final TextView textView) {
        final ViewGroup.LayoutParams params;
        if (textView instanceof RadioButton) {
            params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final int margin = (int) getResources().getDimension(R.dimen.padding_small);


        ((ViewGroup.MarginLayoutParams) params).setMargins(margin, margin, 0, margin);
        textView.setLayoutParams(params);
        textView.setTypeface(TypefaceFactory.getFont(getActivity(), 0));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_size));
        textView.setTextColor(getResources().getColor(R.color.grey_text_color));
    }

    /**
     * Full-width line, separator_height tall, placed before each checkbox in both lists.
     */
    private View createSeparator() {
        final View separator = new View(getActivity());
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.separator_height)));
        separator.setLayoutParams(params);
        separator.setBackgroundColor(getResources().getColor(R.color.grey_separator_color));
        return separator;
    }

    /**
     * Linear search that returns the position or -1. With SORT_PARAMETERS {a, b, c}, b gives 1; a
     * missing value lets index reach 3, which exceeds the last position 2 and becomes -1.
     */
    private int indexOfSort(final int currentSort) {
        int index = 0;
        for (final int sortParam : VendorFilterHandler.SORT_PARAMETERS) {
            if (sortParam == currentSort) {
                break;
            }
            index++;
        }

        if (index > VendorFilterHandler.SORT_PARAMETERS.length - 1) {
            index = -1;
        }
        return index;
    }

    private void setupSortSpinner() {
        if (sortSpinner != null) {
            // The adapter is built from SORT_PARAMETERS itself, so spinner positions equal array
            // indexes; onItemSelected depends on this.
            final SortAdapter sortAdapter = new SortAdapter(getActivity(), VendorFilterHandler.SORT_PARAMETERS);
            sortSpinner.setAdapter(sortAdapter);
            sortSpinner.setSelection(indexOfSort(VendorFilterHandler.getInstance().getCurrentSort()));
        }
    }

    /**
     * Rebuilds from scratch, so the children alternate separator, checkbox. A null list leaves the
     * layout empty, and the listener is attached only after each box's initial state is set.
     */
    private void setCuisines(final ArrayList<String> cuisines) {
        if (cuisinesLayout != null) {
            cuisinesLayout.removeAllViews();
            if (cuisines != null) {
                for (final String cuisine : cuisines) {
                    final View separator = createSeparator();
                    cuisinesLayout.addView(separator);
                    final CompoundButton cb = createCuisineCheckbox(cuisine);
                    cb.setOnCheckedChangeListener(this);
                    cuisinesLayout.addView(cb);
                }
            }
        }
    }

    /**
     * Unlike setCuisines, a null list leaves the existing views untouched. An empty list clears
     * them and hides the whole quick-filter section.
     */
    public void setQuickFilters(final ArrayList<FoodCharacteristic> quickFilters) {
        if (quickFiltersLayout != null && quickFilters != null) {
            quickFiltersLayout.removeAllViews();
            if (quickFilters.isEmpty()) {
                quickFiltersView.setVisibility(View.GONE);
            } else {
                quickFiltersView.setVisibility(View.VISIBLE);

                for (final FoodCharacteristic quickFilter : quickFilters) {
                    final View separator = createSeparator();
                    quickFiltersLayout.addView(separator);
                    final CompoundButton cb = createQuickFilterCheckbox(quickFilter);
                    cb.setOnCheckedChangeListener(quickFilterListener);
                    quickFiltersLayout.addView(cb);
                }
            }
        }
    }

    /**
     * Writes to the handler first, then resyncs the All button from the handler's updated cuisine
     * set.
     */
    private void setCuisineChecked(final String cuisineId, final boolean checked) {
        VendorFilterHandler.getInstance().setCuisineFilterChecked(cuisineId, checked);
        updateAllCuisinesButton();
    }

    /**
     * Type 0 clears both lists, 1 only cuisines and 2 only quick filters; any other value does
     * nothing.
     */
    public void onEvent(final FiltersClearedEvent event) {
        boolean clearCuisines = false;
        boolean clearQuickFilters = false;
        if (event.type == 0) {
            clearCuisines = true;
            clearQuickFilters = true;
        } else if (event.type == 1) {
            // leave [All] option checked when it triggered the clearing
            clearCuisines = !allCuisinesChecked;
            // Reset so only the single clear caused by the All tap is skipped.
            allCuisinesChecked = false;
        } else if (event.type == 2) {
            clearQuickFilters = true;
        }

        if (clearCuisines) {
            uncheckCuisines();
        }

        if (clearQuickFilters) {
            uncheckQuickFilters();
        }
    }

    /**
     * Acts only when the box exists and its state differs. The listener is detached during the
     * change, so the mirrored state is not written back into the handler. The All button is
     * resynced either way.
     */
    public void onEvent(final CuisineChangedEvent event) {
        if (getView() != null) {
            final FPCheckbox checkBox = (FPCheckbox) getView().findViewWithTag(event.cuisine);
            if (checkBox != null && event.isChecked != checkBox.isChecked()) {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(event.isChecked);
                checkBox.setOnCheckedChangeListener(this);
            }
            updateAllCuisinesButton();
        }
    }

    public void onEvent(final QuickFilterChangedEvent event) {
        if (getView() != null) {
            // findViewWithTag compares tags with equals, so event.filter must match the Integer id
            // set in createQuickFilterCheckbox.
            final FPCheckbox checkBox = (FPCheckbox) getView().findViewWithTag(event.filter);
            if (checkBox != null && event.isChecked != checkBox.isChecked()) {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(event.isChecked);
                checkBox.setOnCheckedChangeListener(quickFilterListener);
            }
        }
    }

    /**
     * Both lists are rebuilt from the handler, and the new boxes take their checked state from its
     * current selections.
     */
    public void onEvent(final FiltersListChanged filtersListChangedEvent) {
        setCuisines(VendorFilterHandler.getInstance().getCuisines());
        setQuickFilters(VendorFilterHandler.getInstance().getAllQuickFilters());
    }

    /**
     * The selection is changed only when it differs from the spinner's position. onItemSelected
     * also compares with the handler's current sort, so this mirrored change is not written again.
     */
    public void onEvent(final SortChangedEvent event) {
        if (sortSpinner != null) {
            final int selectedIndex = indexOfSort(event.newSort);
            if (selectedIndex != sortSpinner.getSelectedItemPosition()) {
                sortSpinner.setSelection(selectedIndex);
            }
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Runs on any state change of All, not only on checking it. Unchecking each cuisine writes
        // false per cuisine through this same listener, and then the flag is set before the
        // handler's cuisine filters are cleared.
        if (buttonView.getId() == R.id.allCuisinesButton) {
            uncheckCuisines();
            allCuisinesChecked = true;
            VendorFilterHandler.getInstance().clearCuisineFilters();
        } else {
            setCuisineChecked((String) buttonView.getTag(), isChecked);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Position indexes SORT_PARAMETERS directly because the adapter was built from it. The
        // handler is written only when the value differs, so event-driven reselection does not
        // reset the same sort.
        final int selectedSortParam = VendorFilterHandler.SORT_PARAMETERS[position];
        if (selectedSortParam != VendorFilterHandler.getInstance().getCurrentSort()) {
            VendorFilterHandler.getInstance().setCurrentSort(selectedSortParam);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
