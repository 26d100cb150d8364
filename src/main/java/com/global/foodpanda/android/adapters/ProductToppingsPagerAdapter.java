/*
 * Supplies the pages of a product's option picker. When hasVariationsPicker is set, page 0 is a
 * VariationPickerFragment and each later page maps to choice section position minus one; otherwise
 * page N is section N. Section data, selected choices, option types and titles all come from the
 * ProductChoicesHandler, and getCount adds the extra page to its section count. Each
 * ToppingPickerFragment is built with the current variation id. After setCurrentVariation and
 * notifyDataSetChanged, getItemPosition reports pages with a different id as gone, and the pager
 * rebuilds them through getItem.
 */
package com.global.foodpanda.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.fragments.pickers.restaurant.ToppingPickerFragment;
import com.global.foodpanda.android.fragments.pickers.restaurant.VariationPickerFragment;
import com.global.foodpanda.android.utils.ProductChoicesHandler;
import com.global.foodpanda.android.utils.TranslationUtils;

import java.util.ArrayList;

public class ProductToppingsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Source of the section count, choices, selections and section types. It can be replaced
     * through setChoiceHandler, and while it is null getCount returns only the extra variation
     * page.
     */
    private ProductChoicesHandler choiceHandler;

    private boolean hasVariationsPicker;

    /**
     * Variation whose id is passed to each new topping page and compared in getItemPosition;
     * changed through setCurrentVariation.
     */
    private ProductVariation currentVariation;

    private ArrayList<ProductVariation> variations;

    public ProductToppingsPagerAdapter(FragmentManager fm, ProductChoicesHandler choiceHandler
        , ArrayList<ProductVariation> variations, ProductVariation currentVariation
        , boolean hasVariationsPicker) {
        super(fm);
        this.choiceHandler = choiceHandler;
        this.variations = variations;
        this.currentVariation = currentVariation;
        this.hasVariationsPicker = hasVariationsPicker;
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null unless the variation page is built, which is how the next block knows to
        // build a topping page instead.
        Fragment f = null;
        // index into the choice sections, shifted when the variation page comes first
        int sectionPosition = position;

        if (hasVariationsPicker) {
            if (position == 0) {
                // The last argument tells the fragment whether a page follows it; with one section
                // the count is 2, so 0 < 1 gives true.
                f = VariationPickerFragment.getInstance(variations,
                    currentVariation, false, position < getCount() - 1);
            } else {
                // Example: with the variation page and 3 sections, getCount is 4 and pager
                // position 2 reads section 1.
                sectionPosition--;
            }
        }

        if (f == null) {
            // no variation page
            ArrayList<Choice> choicesForPosition = choiceHandler.getChoicesForPosition(sectionPosition);
            ArrayList<CartChoice> selectedChoices = choiceHandler.getSelectedChoicesForPosition(sectionPosition);
            String optionType = ProductChoicesHandler.getOptionType(choiceHandler.getTypeForPosition(sectionPosition));
            //get current variation id to compare variations
            int variationId = -1;
            if (currentVariation != null) {
                variationId = currentVariation.getId();
            }
            // The two booleans say whether a page exists before and after this one. The title is
            // looked up with the unshifted pager position because getPageTitle applies its own
            // shift.
            f = ToppingPickerFragment.getInstance(choicesForPosition
                , selectedChoices, optionType, position > 0
                , position < (getCount() - 1), getPageTitle(position).toString(), variationId);
        }

        // The pager position goes into the fragment's arguments, reusing any bundle the factory
        // set and creating one otherwise.
        Bundle b = f.getArguments();
        if (b == null) {
            b = new Bundle();
            f.setArguments(b);
        }

        b.putInt("position", position);

        return f;
    }

    @Override
    public int getCount() {
        // One extra page for the variation picker; e.g. 3 sections with the picker give 4 pages.
        int extra = hasVariationsPicker ? 1 : 0;
        if (choiceHandler != null) {
            return choiceHandler.getSectionsCount() + extra;
        } else {
            return 0 + extra;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the application context, so titles are built without needing an activity.
        Context context = FoodpandaApplication.getAppContext();

        if (hasVariationsPicker) {
            if (position == 0) {
                return TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_VARIATION);
            } else {
                position--;
            }
        }

        String title = null;
        // When a section holds exactly one choice, that choice's name becomes the title argument.
        // Otherwise title stays null and the hint resource is chosen for the untitled case.
        if (choiceHandler.getChoicesForPosition(position).size() == 1) {
            title = choiceHandler.getChoicesForPosition(position).get(0).name;
        }

        int resourceForType = ProductChoicesHandler.getHintResourceForType(choiceHandler.getTypeForPosition(position), title != null);

        return TranslationUtils.getInstance().loadString(context, null, null, resourceForType, new Object[]{title});
    }

    public void setCurrentVariation(ProductVariation currentVariation) {
        this.currentVariation = currentVariation;
    }

    public boolean isHasVariationsPicker() {
        return hasVariationsPicker;
    }

    public ProductChoicesHandler getChoiceHandler() {
        return choiceHandler;
    }

    public void setChoiceHandler(ProductChoicesHandler choiceHandler) {
        this.choiceHandler = choiceHandler;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Returning POSITION_NONE makes the pager drop and recreate a topping page built for another
     * variation id. The variation page, and topping pages of the current variation, fall through
     * to the default result, and nothing is compared while currentVariation is null.
     */
    @Override
    public int getItemPosition(Object object) {
        //check the fragment if is toppingPickerFragment
        if (object instanceof ToppingPickerFragment) {
            ToppingPickerFragment tpf = (ToppingPickerFragment) object;
            if (currentVariation != null) {
                int id = tpf.getCurrentVariationId();
                if (currentVariation.getId() != id) {
                    return POSITION_NONE;
                }
            }
        }
        return super.getItemPosition(object);
    }
}
