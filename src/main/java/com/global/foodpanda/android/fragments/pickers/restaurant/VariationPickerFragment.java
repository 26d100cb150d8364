/*
 * Shows a single-choice dialog list of product variations, reports the tapped one to a listener
 * and displays its price. getInstance packs the items, the preselected variation and two
 * arrow-enabled flags into the arguments bundle; onCreate loads the items into the adapter and
 * takes the selection from saved state or, failing that, from the arguments. onCreateView puts a
 * non-selectable header row above the items, so every list position is the adapter position plus
 * one, which is why each setItemChecked call adds 1. Item clicks update selectedVariation and the
 * price row, and arrow clicks go to the listener as onArrowPressed(true) for left and false for
 * right.
 */
package com.global.foodpanda.android.fragments.pickers.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.ProductVariationsAdapter;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class VariationPickerFragment extends FPDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Filter.FilterListener {

    /**
     * These keys are shared by the arguments bundle and the saved-state bundle, so the selected
     * item is read back under the same key from either source.
     */
    protected static final String BUNDLE_ITEMS = "items";
    protected static final String BUNDLE_SELECTED_ITEM = "selected_item";

    private TextView priceTextView;
    private View priceLayout;
    private ListView listView;

    /**
     * Stays null until a selection is passed in, restored or clicked; while null no row is checked
     * and the price row is hidden.
     */
    private ProductVariation selectedVariation;
    private ProductVariationsAdapter adapter;

    /**
     * Set in onAttach and left null when neither the parent fragment nor the activity implements
     * the interface; clicks then only change local state.
     */
    private ProductVariationListener listener;

    /*
    LIFE CYCLE METHODS AND INIT
     */

    /**
     * Returns an instance of the fragment
     *
     * @param items           list of variations to display
     * @param selectedVariation selected item
     * @return a new instance fo the fragment
     */
    public static VariationPickerFragment getInstance(ArrayList<ProductVariation> items,
                                                      ProductVariation selectedVariation,
                                                      boolean hasLeftArrow, boolean hasRightArrow) {
        VariationPickerFragment fragment = new VariationPickerFragment();

        Bundle bundle = getBundleParams(items, selectedVariation, hasLeftArrow, hasRightArrow);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A null items list or selection leaves its key out of the bundle, so onCreate later reads
     * null for it; the two arrow flags are always stored.
     */
    protected static Bundle getBundleParams(ArrayList<ProductVariation> items,
                                            ProductVariation selectedVariation,
                                            boolean hasLeftArrow, boolean hasRightArrow) {
        Bundle bundle = new Bundle();
        if (items != null) {
            bundle.putParcelableArrayList(BUNDLE_ITEMS, items);
        }
        if (selectedVariation != null) {
            bundle.putParcelable(BUNDLE_SELECTED_ITEM, selectedVariation);
        }
        bundle.putBoolean("has_left_arrow", hasLeftArrow);
        bundle.putBoolean("has_right_arrow", hasRightArrow);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is checked first, so if both it and the activity implement the
        // interface, only the parent fragment receives callbacks.
        if (getParentFragment() instanceof ProductVariationListener) {
            listener = ((ProductVariationListener) getParentFragment());
        } else if (getActivity() instanceof ProductVariationListener) {
            listener = ((ProductVariationListener) getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        ArrayList<ProductVariation> items = null;
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList(BUNDLE_ITEMS);
        }

        // Saved state wins over the arguments, so a variation clicked before recreation is kept
        // instead of falling back to the initial selection.
        if (savedInstanceState != null) {
            selectedVariation = savedInstanceState.getParcelable(BUNDLE_SELECTED_ITEM);
        } else if (getArguments() != null) {
            selectedVariation = getArguments().getParcelable(BUNDLE_SELECTED_ITEM);
        }

        adapter = new ProductVariationsAdapter(this);
        adapter.setList(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.topping_picker_layout, container, false);

        /* init components */
        priceLayout = rootView.findViewById(R.id.priceLayout);
        priceTextView = (TextView) rootView.findViewById(R.id.priceTextView);

        listView = (ListView) rootView.findViewById(R.id.toppingsList);
        // The header is added before setAdapter, which older platform versions require for
        // addHeaderView.
        addHeaderMessage(listView);

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        if (selectedVariation != null) {
            // The header occupies list position 0, so a variation at adapter position 2 is checked
            // at list position 3.
            listView.setItemChecked(adapter.getRealPosition(selectedVariation)+1, true);
        }

        View leftArrow = rootView.findViewById(R.id.leftArrow);
        View rightArrow = rootView.findViewById(R.id.rightArrow);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        // Without arguments both arrows keep whatever enabled state the layout gives them.
        if (getArguments() != null) {
            leftArrow.setEnabled(getArguments().getBoolean("has_left_arrow", false));
            rightArrow.setEnabled(getArguments().getBoolean("has_right_arrow", false));
        }

        ((FoodPandaTextView) rootView.findViewById(R.id.pickerTitle)).setCustomText(R.string.NEXTGEN_VARIATION);

        // Shows the price of a preselected or restored variation straight away, or hides the row
        // when there is none.
        updatePriceDisplay();

        return rootView;
    }

    /**
     * Builds the hint row in code; the minimum and maximum are both 1, run through the locale's
     * number format so the digits match the user's locale.
     */
    private void addHeaderMessage(ListView listView) {
        FoodPandaTextView header = new FoodPandaTextView(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setGravity(Gravity.CENTER);

        int padding = (int) getResources().getDimension(R.dimen.padding_medium);
        int innerPadding = (int) getResources().getDimension(R.dimen.padding_small);

        header.setPadding(padding, padding, padding, padding);
        header.setCompoundDrawablePadding(innerPadding);
        header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exclamation_mark_reorder, 0, 0, 0);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
        header.setTextColor(getResources().getColor(R.color.action_bar_bkg));
        NumberFormat format = NumberFormat.getNumberInstance();
        header.setCustomText(R.string.NEXTGEN_SELECT_MIN_MAX_ITEMS, format.format(1),
                format.format(1));
        // Passing false makes the header non-selectable, so it never takes the single checked
        // position and has no data item.
        listView.addHeaderView(header, null, false);
    }

    /*
    ANALYTICS
     */

    @Override
    protected String getScreenName() {
        return "Variation Selection Screen";
    }

    /**
     * Overwritten to update the selected item position after onFilterComplete, since it will update the
     * selected state based on position and filtering changes positions
     *
     * @param count number of remaining items after filtering
     */
    @Override
    public void onFilterComplete(int count) {
        // The adapter position of the selection can change after filtering, so the checked row is
        // looked up again and set with the same +1 header offset; listView is null before
        // onCreateView.
        if (selectedVariation != null) {
            int pos = adapter.getRealPosition(selectedVariation);
            if (listView != null) {
                listView.setItemChecked(pos+1, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored even when null, in which case onCreate restores null and no row is checked.
        outState.putParcelable(BUNDLE_SELECTED_ITEM, selectedVariation);
        super.onSaveInstanceState(outState);
    }

    /*
    CALLBACKS
     */

    /**
     * A variation was selected
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the ListView already accounts for the header, so position is used
        // as given; the header row has no data and yields null, which the check below skips.
        ProductVariation item = (ProductVariation) listView.getItemAtPosition(position);

        if (item != null) {
            selectedVariation = item;

            if (listener != null) {
                listener.onItemSelected(selectedVariation);
            }

            // The price is refreshed after the listener is told, using the new selection.
            updatePriceDisplay();
        }
    }

    /**
     * Callback for event click on either the left or right arrows
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // Without a listener arrow taps do nothing; views other than the two arrows are ignored.
        if (listener != null) {
            if (v.getId() == R.id.leftArrow) {
                listener.onArrowPressed(true);
            } else if (v.getId() == R.id.rightArrow) {
                listener.onArrowPressed(false);
            }
        }
    }

    private void updatePriceDisplay() {
        // Guards against a call before onCreateView has found the views.
        if (priceLayout != null && priceTextView != null) {
            // Only a price strictly above zero is shown: a price of 0.0 hides the row, while 2.5
            // is formatted by Utils.formatCurrency and the row made visible.
            if (selectedVariation != null && selectedVariation.getPrice() > 0.00) {
                priceTextView.setText(Utils.formatCurrency(selectedVariation.getPrice()));
                priceLayout.setVisibility(View.VISIBLE);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
        }
    }


    /*
    INNER CLASSES
     */

    /**
     * Listener for callbacks
     */
    public interface ProductVariationListener extends ToppingPickerFragment.PickerArrowListener {
        /**
         * A variation was selected
         *
         * @param variation selected variation
         */
        void onItemSelected(ProductVariation variation);
    }
}
