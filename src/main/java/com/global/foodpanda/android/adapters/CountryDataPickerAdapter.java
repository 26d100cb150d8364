/*
 * Runs a view pager of location pickers: country, language, city, district, sub-area/postcode and
 * address. The pages shown are worked out from the saved location data and the country
 * configuration. rebuildTypes rebuilds the ordered pickerTypes list on construction and on every
 * notifyDataSetChanged. The adapter manages fragments itself, much like a state pager adapter.
 * instantiateItem and destroyItem queue adds and removes on one shared transaction that
 * finishUpdate commits and runs at once. Saved states and live fragments are kept in two lists
 * indexed by position. getItemPosition(Object) compares each fragment's stored "position" argument
 * with its type's current index. A fragment that no longer fits is flagged "destroy", so
 * destroyItem drops its saved state instead of keeping it.
 */
package com.global.foodpanda.android.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.fragments.FoodpandaDialogWithHeader;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.fragments.pickers.area.AreasPickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.CityPickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.CountryPickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.LanguagePickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.PolygonPickerFragment;
import com.global.foodpanda.android.fragments.pickers.area.PostcodePickerFragment;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.FPLog;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;

public class CountryDataPickerAdapter extends PagerAdapter {

    /**
     * Picker type constants in display order; the index is the pager position.
     */
    private ArrayList<Integer> pickerTypes;

    /**
     * Opened lazily by instantiateItem or destroyItem and closed by finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Fragment states saved on destroyItem, indexed by position; null marks a slot with nothing to
     * restore.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Live fragments by position; null marks a slot that was never created or has been destroyed.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment currentPrimary = null;

    /**
     * A null array allows every picker type; otherwise only the listed ones.
     */
    private int[] allowedTypes;

    /**
     * Compared with ADDRESS_PICKER and SUB_AREA_PICKER to set the last flag passed to the polygon
     * and postcode pickers.
     */
    private int addressMode = 0;

    private final FragmentManager fragmentManager;
    private AddressUtils addressUtils;

    public CountryDataPickerAdapter(FragmentManager fm, AddressUtils addressUtils,
            int[] allowedTypes, int addressMode) {

        this.fragmentManager = fm;
        this.addressUtils = addressUtils;
        this.allowedTypes = allowedTypes;
        this.addressMode = addressMode;
        // rebuildTypes calls addressUtils.getLocalData() with no null check, so the constructor
        // needs a non-null addressUtils.
        rebuildTypes();
    }

    /**
     * Gets a page's fragment outside the pager's own update cycle. With no open transaction, it
     * wraps the call in startUpdate/finishUpdate, so the add is committed and run before
     * returning. Otherwise the add joins the open transaction and is committed at the next
     * finishUpdate.
     */
    public Fragment instantiateManually(ViewGroup container, int position) {

        Fragment f;
        if (currentTransaction != null) {
            f = (Fragment) instantiateItem(container, position);
        } else {
            startUpdate(container);
            f = (Fragment) instantiateItem(container, position);
            finishUpdate(container);
        }
        return f;
    }

    /**
     * Builds a fresh picker for position i from the current local data. It returns null for an
     * unknown type, an out-of-range position, or when there is no addressUtils or local data.
     */
    public Fragment getItem(int i) {

        Fragment fragment = null;
        if (pickerTypes != null && i < pickerTypes.size() && addressUtils != null
                && addressUtils.getLocalData() != null) {
            CountryLocalData addressHandler = addressUtils.getLocalData();
            switch (pickerTypes.get(i)) {
                case CountryDataPickerFragment.COUNTRY_PICKER:
                    // Passes a new Country built from the stored one, or null when no country is
                    // set.
                    fragment = CountryPickerFragment.getInstance(addressHandler.getCountry() != null
                            ? new Country(addressHandler.getCountry()) : null);
                    break;
                case CountryDataPickerFragment.LANGUAGE_PICKER:
                    fragment = LanguagePickerFragment.getInstance(addressHandler.getLanguage());
                    break;
                case CountryDataPickerFragment.CITY_PICKER:
                    fragment = CityPickerFragment.getInstance(addressHandler.getCity());
                    break;
                case CountryDataPickerFragment.DISTRICT_PICKER:
                    fragment = AreasPickerFragment
                            .getDistrictInstance(addressHandler.getCity(), addressHandler.getMainArea());
                    break;
                case CountryDataPickerFragment.SUB_AREA_PICKER:
                    fragment = createAreaOrPostcodePicker(addressHandler);
                    break;
                case CountryDataPickerFragment.ADDRESS_PICKER:
                    // When the config uses postcodes, the area is passed as its postcode,
                    // otherwise as its string form. An address-picker addressMode sets the final flag.
                    fragment = PolygonPickerFragment.getInstance(addressHandler.getAddressArea() != null
                            ? ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration()
                            .getApiConfiguration() != null && ConfigurationStore.getConfiguration()
                            .getApiConfiguration().isLocationPostcode()
                            ? addressHandler.getAddressArea().getPostCode() : addressHandler.getAddressArea().toString()
                            : null, addressHandler.getCity(), addressHandler.getSubArea(),addressMode == CountryDataPickerFragment.ADDRESS_PICKER);
                    break;
                default:
                    break;
            }
            // The position is stored so getItemPosition(Object) can later check whether this
            // fragment's type still sits at the index it was built for.
            if (fragment != null) {
                // add position to arguments
                Bundle args = fragment.getArguments();
                if (args == null) {
                    args = new Bundle();
                    fragment.setArguments(args);
                }
                args.putInt("position", i);
            }
        }
        return fragment;
    }

    /**
     * Chooses a postcode picker when the configuration uses postcodes, otherwise an area picker;
     * without data or configuration it returns null.
     */
    private FoodpandaDialogWithHeader createAreaOrPostcodePicker(CountryLocalData addressHandler) {

        FoodpandaDialogWithHeader fragment = null;
        if (addressHandler != null) {
            ApiConfiguration config = addressHandler.getApiConfiguration();
            if (config != null) {
                if (config.isLocationPostcode()) {
                    // A sub-area addressMode sets the final flag for the postcode picker.
                    fragment = PostcodePickerFragment.getInstance(addressHandler.getSubArea() != null ? addressHandler.getSubArea().toString() : null,
                            addressHandler.getCity(), addressHandler.getSubArea(), addressMode == CountryDataPickerFragment.SUB_AREA_PICKER);
                } else {
                    fragment = AreasPickerFragment
                            .getAreaInstance(addressHandler.getCity(), addressHandler.getMainArea(),
                                    addressHandler.getSubArea());
                }
            }
        }
        return fragment;
    }

    /**
     * Linear search of allowedTypes; a null array allows every type.
     */
    private boolean isAllowed(int i) {

        boolean allowed = true;
        if (allowedTypes != null) {
            allowed = false;
            for (int type : allowedTypes) {
                if (type == i) {
                    allowed = true;
                    break;
                }
            }
        }
        return allowed;
    }

    /**
     * Appends the type only if allowedTypes permits it, so filtering happens at build time.
     */
    private void addType(int type) {

        if (isAllowed(type)) {
            if (pickerTypes == null) {
                pickerTypes = new ArrayList<>();
            }
            pickerTypes.add(type);
        }
    }

    @Override
    public int getCount() {

        // pickerTypes is non-null once the constructor has run rebuildTypes.
        return pickerTypes.size();
    }

    /**
     * Each picker appears only once the choices before it are set. Country comes first if allowed.
     * Language appears only with more than one language, and city only when the configuration has
     * cities. For example, a configuration with cities, areas and addresses gives [COUNTRY, CITY,
     * SUB_AREA] once a city is picked. After a sub-area is picked and notifyDataSetChanged runs,
     * it gives [COUNTRY, CITY, SUB_AREA, ADDRESS].
     */
    private void rebuildTypes() {

        if (pickerTypes == null) {
            pickerTypes = new ArrayList<>();
        } else {
            pickerTypes.clear();
        }
        addType(CountryDataPickerFragment.COUNTRY_PICKER);
        CountryLocalData addressHandler = addressUtils.getLocalData();
        // Without local data or a configuration, only the country picker is listed.
        if (addressHandler != null && addressHandler.getApiConfiguration() != null) {
            ApiConfiguration config = addressHandler.getApiConfiguration();
            if (config.getLanguages() != null && config.getLanguages().size() > 1) {
                addType(CountryDataPickerFragment.LANGUAGE_PICKER);
            }
            if (config.isHasCity()) {
                addType(CountryDataPickerFragment.CITY_PICKER);
            }
            // Pickers below city are offered only after a city is picked, or when the
            // configuration has no city level.
            if (addressHandler.getCity() != null || !config.isHasCity()) {
                if (config.isHasDistrict()) {
                    addType(CountryDataPickerFragment.DISTRICT_PICKER);
                    // Sub-area follows district only when Utils.isSubAreaRequired says the picked
                    // main area needs one.
                    if (addressHandler.getMainArea() != null && Utils
                            .isSubAreaRequired(addressHandler.getMainArea(), config)) {
                        addType(CountryDataPickerFragment.SUB_AREA_PICKER);
                        if (config.isHasAddress() && addressHandler.getSubArea() != null) {
                            addType(CountryDataPickerFragment.ADDRESS_PICKER);
                        }
                    }
                } else if (config.isHasArea()) {
                    addType(CountryDataPickerFragment.SUB_AREA_PICKER);
                    if (config.isHasAddress() && addressHandler.getSubArea() != null) {
                        addType(CountryDataPickerFragment.ADDRESS_PICKER);
                    }
                } else if (config.isHasAddress()) {
                    addType(CountryDataPickerFragment.ADDRESS_PICKER);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {

        // Types are rebuilt before the superclass notifies the pager, so the pager re-reads
        // getCount and item positions against the new list.
        rebuildTypes();
        super.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first entry equal to type, or POSITION_NONE when the type is not
     * listed.
     */
    public int getItemPosition(int type) {

        if (pickerTypes == null) {
            getCount();
        }
        int position;
        if (pickerTypes != null) {
            position = 0;
            for (Integer location : pickerTypes) {
                if (location == type) {
                    return position;
                }
                position++;
            }
        }
        return PagerAdapter.POSITION_NONE;
    }

    public void setAddressHandler(AddressUtils addressHandler) {

        this.addressUtils = addressHandler;
    }

    /**
     * The pager calls this after notifyDataSetChanged. A fragment is kept (POSITION_UNCHANGED)
     * only when its type is now at the position stored in its arguments. Otherwise it is flagged
     * "destroy" and POSITION_NONE is returned. For example, a city picker stored at 2 whose type
     * now sits at 1 after the language picker dropped out is rebuilt. Objects of another class, or
     * with no arguments, return POSITION_NONE unflagged.
     */
    @Override
    public int getItemPosition(Object item) {

        int position = PagerAdapter.POSITION_NONE;
        if (item instanceof FoodpandaDialogWithHeader) {
            FoodpandaDialogWithHeader fragment = (FoodpandaDialogWithHeader) item;

            int actualPosition = getItemPosition(fragment.getType());

            Bundle args = fragment.getArguments();
            if (args != null) {
                int storedPosition = args.getInt("position", -1);
                if (fragment.getType() == CountryDataPickerFragment.SUB_AREA_PICKER) {
                    // type 4 is either an area or a postcode picker, depending on the config
                    if (addressUtils == null || addressUtils.getLocalData() == null
                            || addressUtils.getLocalData().getApiConfiguration() == null) {
                        // Without a configuration there is no telling which picker class fits, so
                        // the fragment is discarded.
                        args.putBoolean("destroy", true);
                        return position;
                    }
                    boolean match =
                            addressUtils.getLocalData().getApiConfiguration().isLocationPostcode() ? fragment instanceof PostcodePickerFragment
                                    : fragment instanceof AreasPickerFragment;
                    if (!match) {
                        args.putBoolean("destroy", true);
                        return position;
                    }
                }
                if (actualPosition == storedPosition) {
                    return PagerAdapter.POSITION_UNCHANGED;
                }
                System.out.println("should destroy");
                args.putBoolean("destroy", true);
            }
        }
        return position;
    }

    /**
     * Left empty because instantiateItem and destroyItem open the transaction lazily when they
     * first need it.
     */
    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Fragment fragment;
        // A live fragment in the slot is reused without touching the transaction.
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);
        FPLog.v("CountryDataPickerAdapter",
                "Adding item #" + position + ": f=" + fragment);
        // Restores state saved when this slot was last destroyed without the "destroy" flag.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with nulls so set(position) is valid for positions past the current end.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Stays hidden until setPrimaryItem makes it the primary page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        FPLog.v("CountryDataPickerAdapter",
                "Removing item #" + position + ": f=" + object + " v=" + ((Fragment) object).getView());
        Bundle args = ((Fragment) object).getArguments();
        // A flagged fragment no longer fits its slot, so its saved state is cleared. The next
        // fragment built for this position starts fresh instead of taking another picker's state.
        if (args != null && args.getBoolean("destroy", false)) {
            if (savedStates.size() > position) {
                Fragment.SavedState fss = savedStates.get(position);
                if (fss != null) {
                    savedStates.set(position, null);
                }
            }
        } else {
            while (savedStates.size() <= position) {
                savedStates.add(null);
            }
            savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        }

        // Emptying the slot makes the next instantiateItem build a new fragment through getItem.
        fragments.set(position, null);

        currentTransaction.remove(fragment);
    }

    /**
     * Ensures only the primary page has its menu visible and the user-visible hint set.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    /**
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state. executePendingTransactions attaches or removes the fragments before returning, which
     * instantiateManually relies on.
     */
    @Override
    public void finishUpdate(ViewGroup container) {

        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // A page matches its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Stores the saved-state array under "states" and each live fragment under "f" plus its index.
     * For example, fragments [A, null, C] give keys f0 and f2. It returns null when there is
     * nothing to store.
     */
    @Override
    public Parcelable saveState() {

        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before reading so the Fragment.SavedState parcelables can be
            // unmarshalled.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (Parcelable aFss : fss) {
                    savedStates.add((Fragment.SavedState) aFss);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("f")) {
                    // The index follows the "f" prefix: "f2" gives 2, and fragments is padded to
                    // size 3 before setting it.
                    int index = Integer.parseInt(key.substring(1));

                    try {
                        Fragment f = fragmentManager.getFragment(bundle, key);

                        if (f != null) {
                            while (fragments.size() <= index) {
                                fragments.add(null);
                            }
                            // A restored fragment stays hidden until setPrimaryItem chooses it.
                            f.setMenuVisibility(false);
                            fragments.set(index, f);
                        } else {
                            FPLog.w("CountryDataPickerAdapter",
                                    "Bad fragment at key " + key);
                        }
                    } catch (IllegalStateException e) {
                        // A fragment that cannot be fetched is logged and its slot left null, so
                        // instantiateItem will rebuild it.
                        FPLog.w("CountryDataPickerAdapter",
                                "Bad fragment at key " + key);
                    } catch (NullPointerException e) {
                        FPLog.e("CountryDataPickerAdapter", "Fragment manager not initialised ");
                    }
                }
            }
        }
    }

}
