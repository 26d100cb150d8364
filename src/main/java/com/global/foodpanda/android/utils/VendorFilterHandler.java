/*
 * Keeps one shared set of vendor-list filter state: the cuisines and quick filters on offer for
 * the current vendors, the ones selected, a sort option and a global-deal string.
 * updateFiltersList rebuilds the offered lists from a vendor list, clears the selections,
 * re-applies the caller's earlier choices against the new lists and resets the sort. Clears, list
 * rebuilds and effective cuisine, quick-filter and sort changes are posted on the default EventBus
 * so listeners can refresh. The instance lives in a static field and is Parcelable, so it can be
 * saved and put back through setInstance.
 */
package com.global.foodpanda.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.filters.CuisineChangedEvent;
import com.global.foodpanda.android.callbacks.filters.FiltersClearedEvent;
import com.global.foodpanda.android.callbacks.filters.FiltersListChanged;
import com.global.foodpanda.android.callbacks.filters.QuickFilterChangedEvent;
import com.global.foodpanda.android.callbacks.filters.SortChangedEvent;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class VendorFilterHandler implements Parcelable {

    /**
     * Sort options are string resource IDs, so the same int serves as the key compared in
     * setCurrentSort and as the label's resource.
     */
    public static final int SORT_BY_RELEVANCE = R.string.NEXTGEN_RELEVANCE;
    public static final int SORT_RATING_DESCENDING = R.string.NEXTGEN_RATING_DESCENDING;
    public static final int SORT_RATING_ASCENDING = R.string.NEXTGEN_RATING_ASCENDING;
    public static final int SORT_TITLE_ASCENDING = R.string.NEXTGEN_TITLE_ASCENDING;
    public static final int SORT_TITLE_DESCENDING = R.string.NEXTGEN_TITLE_DESCENDING;
    public static final int SORT_DELIVERY_TIME = R.string.NEXTGEN_DELIVERY_TIME;
    public static final int SORT_DELIVERY_FEE = R.string.NEXTGEN_DELIVERY_FEE;
    public static final int SORT_MIN_ORDER = R.string.NEXTGEN_MIN_ORDER;

    /**
     * Also string resource IDs; buildAllQuickFilters builds quick filters from them, and
     * applyQuickFilters looks those filters up by the same value.
     */
    public static final int FILTER_FREE_DELIVERY = R.string.NEXTGEN_FREE_DELIVERY;
    public static final int FILTER_ONLINE_PAYMENT = R.string.NEXTGEN_ONLINE_PAYMENT_AVAILABLE;

    public static final int DEFAULT_SORTING = SORT_BY_RELEVANCE;

    /**
     * Lazily created by getInstance; setInstance can replace it, for example with an instance
     * rebuilt from a Parcel.
     */
    private static VendorFilterHandler instance = null;

    private int currentSort;
    /**
     * cuisines and allQuickFilters are what can be chosen; currentCuisines and currentQuickFilters
     * are what is chosen. The first two stay null until updateFiltersList runs on a fresh
     * instance.
     */
    private ArrayList<String> cuisines;
    private ArrayList<FoodCharacteristic> allQuickFilters;
    private ArrayList<String> currentCuisines;
    private ArrayList<FoodCharacteristic> currentQuickFilters;
    private String currentGlobalDeal;

    /**
     * Holds six of the eight sort IDs; the rating-ascending and title-descending options are not
     * in it.
     */
    public static final Integer[] SORT_PARAMETERS = {
            SORT_BY_RELEVANCE,
            SORT_RATING_DESCENDING,
            SORT_TITLE_ASCENDING,
            SORT_DELIVERY_TIME,
            SORT_DELIVERY_FEE,
            SORT_MIN_ORDER
    };

    /**
     * Starts with no selections and relevance sort; the offered lists stay null here.
     */
    private VendorFilterHandler() {
        currentSort = SORT_BY_RELEVANCE;
        currentCuisines = new ArrayList<>();
        currentQuickFilters = new ArrayList<>();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or each value lands in
     * the wrong field.
     */
    public VendorFilterHandler(Parcel parcel) {
        currentSort = parcel.readInt();
        cuisines = parcel.readArrayList(String.class.getClassLoader());
        allQuickFilters = parcel.readArrayList(FoodCharacteristic.class.getClassLoader());
        currentCuisines = parcel.readArrayList(String.class.getClassLoader());
        currentQuickFilters = parcel.readArrayList(FoodCharacteristic.class.getClassLoader());
        currentGlobalDeal = parcel.readString();
    }

    public static final Creator<VendorFilterHandler> CREATOR = new Creator<VendorFilterHandler>() {
        public VendorFilterHandler createFromParcel(Parcel parcel) {
            return new VendorFilterHandler(parcel);
        }

        public VendorFilterHandler[] newArray(int size) {
            return new VendorFilterHandler[size];
        }
    };

    /**
     * Creates the instance on first use, so callers that only want to test for one should use
     * isInstanceNull, which does not create it.
     */
    public static VendorFilterHandler getInstance() {
        if (instance == null) {
            instance = new VendorFilterHandler();
        }
        return instance;
    }

    public static void setInstance(VendorFilterHandler vendorFilterHandler) {
        instance = vendorFilterHandler;
    }

    public static boolean isInstanceNull() {
        return instance == null;
    }

    /**
     * Resets cuisines, quick filters and the global deal but not the sort; the event carries 0,
     * while clearCuisineFilters posts 1.
     */
    public void clearAllFilters() {
        currentCuisines.clear();
        currentQuickFilters.clear();
        currentGlobalDeal = null;
        EventBus.getDefault().post(new FiltersClearedEvent(0));
    }

    public void clearCuisineFilters() {
        currentCuisines.clear();
        EventBus.getDefault().post(new FiltersClearedEvent(1));
    }

    /**
     * Posts CuisineChangedEvent only when the list really changed: checking a name already present
     * or unchecking one that is absent posts nothing, and the contains check keeps names unique.
     */
    public void setCuisineFilterChecked(String name, boolean checked) {
        boolean changed = false;

        if (checked) {
            if (!currentCuisines.contains(name)) {
                changed = currentCuisines.add(name);
            }
        } else {
            changed = currentCuisines.remove(name);
        }

        if (changed) {
            EventBus.getDefault().post(new CuisineChangedEvent(name, checked));
        }
    }

    /**
     * Searches the selected list before allQuickFilters. A checked id found in neither adds
     * nothing, and unchecking an id that is not selected removes nothing, so neither posts an
     * event.
     */
    public void setQuickFilterChecked(Integer id, boolean checked) {
        boolean changed = false;

        if (currentQuickFilters == null) {
            currentQuickFilters = new ArrayList<>();
        }

        // Look in the active filters first, then in all filters available
        FoodCharacteristic characteristic = getFoodCharacteristicsById(id, currentQuickFilters);
        if (characteristic == null) {
            characteristic = getFoodCharacteristicsById(id, allQuickFilters);
        }

        if (checked) {
            if (characteristic != null) {
                changed = currentQuickFilters.add(characteristic);
            }
        } else {
            changed = currentQuickFilters.remove(characteristic);
        }
        if (changed) {
            EventBus.getDefault().post(new QuickFilterChangedEvent(id, checked));
        }
    }

    /**
     * Example: vendors with cuisines [Thai, Pizza] and [Pizza] yield cuisineList [Pizza, Thai]; a
     * vendor with minDeliveryFee 0 raises free_delivery, and one with online payment raises
     * online_payment.
     */
    public void updateFiltersList(ArrayList<Vendor> vendors, ArrayList<String> currentCuisinesFilterNames,
                                  boolean currentOnlinePaymentFilter, boolean currentFreeDeliveryFilter) {
        ArrayList<String> cuisineList = new ArrayList<>();
        ArrayList<FoodCharacteristic> foodCharsList = new ArrayList<>();

        int free_delivery = 0;
        int online_payment = 0;
        if (vendors != null) {
            for (Vendor vendor : vendors) {
                ArrayList<Cuisine> vendorCuisines = vendor.cuisines;
                if (vendorCuisines != null) {
                    for (Cuisine cuisine : vendorCuisines) {
                        if (!cuisineList.contains(cuisine.getName())) {
                            cuisineList.add(cuisine.getName());
                        }
                    }
                }

                ArrayList<FoodCharacteristic> vendorFoodChars = vendor.foodCharacteristics;
                if (vendorFoodChars != null) {
                    for (FoodCharacteristic foodChar : vendorFoodChars) {
                        if (!foodCharsList.contains(foodChar)) {
                            foodCharsList.add(foodChar);
                        }
                    }
                }

                if (vendor.hasOnlinePayment()) {
                    online_payment++;
                }

                if (vendor.minDeliveryFee == 0) {
                    free_delivery++;
                }
            }
        }

        // Clearing first drops any selection that no longer exists; previous choices come back
        // only through the caller's arguments further down.
        clearAllFilters();

        Collections.sort(cuisineList);
        cuisines = cuisineList;

        // Must run before applyQuickFilters, which finds the payment and delivery filters in
        // allQuickFilters; with no qualifying vendor they are missing, so that choice is dropped.
        buildAllQuickFilters(foodCharsList, online_payment, free_delivery);

        EventBus.getDefault().post(new FiltersListChanged());

        // Needs cuisines already replaced above, since saved names are matched against the new
        // list.
        applyCuisineFilters(currentCuisinesFilterNames);
        applyQuickFilters(currentOnlinePaymentFilter, currentFreeDeliveryFilter);
        // Posts SortChangedEvent only if a different sort was active.
        setCurrentSort(SORT_BY_RELEVANCE);
    }

    /**
     * Each saved name is resolved through Utils.getElementIgnoreCase against cuisines, and the
     * returned entry is stored; a null result skips that name.
     */
    private void applyCuisineFilters(ArrayList<String> currentCuisinesFilterNames) {
        String name;
        if (currentCuisinesFilterNames != null) {
            for (String filter : currentCuisinesFilterNames) {
                name = Utils.getElementIgnoreCase(cuisines, filter);
                if (name != null) {
                    setCuisineFilterChecked(name, true);
                }
            }
        }
    }

    private void applyQuickFilters(boolean currentOnlinePaymentFilter, boolean currentFreeDeliveryFilter) {
        if (currentOnlinePaymentFilter) {
            setQuickFilterChecked(FILTER_ONLINE_PAYMENT, true);
        }

        if (currentFreeDeliveryFilter) {
            setQuickFilterChecked(FILTER_FREE_DELIVERY, true);
        }
    }

    /**
     * Keeps a vendor characteristic only if the country's API configuration lists it; without that
     * configuration no vendor characteristic is kept. Online-payment and free-delivery entries are
     * appended when at least one vendor qualified.
     */
    private void buildAllQuickFilters(ArrayList<FoodCharacteristic> foodCharList, int onlinePayment, int freeDelivery) {
        ArrayList<FoodCharacteristic> quickFiltersList = new ArrayList<>();

        CountryLocalData cld = ConfigurationStore.getConfiguration();
        if (cld != null && cld.getApiConfiguration() != null) {
            ArrayList<FoodCharacteristic> availableFoodChars = cld.getApiConfiguration().getAvalibleFoodCharacteristics();
            if (availableFoodChars != null) {
                for (FoodCharacteristic characteristic : foodCharList) {
                    if (availableFoodChars.contains(characteristic)) {
                        quickFiltersList.add(characteristic);
                    }
                }
            }
        }

        if (onlinePayment > 0) {
            quickFiltersList.add(new FoodCharacteristic(FILTER_ONLINE_PAYMENT));
        }

        if (freeDelivery > 0) {
            quickFiltersList.add(new FoodCharacteristic(FILTER_FREE_DELIVERY));
        }

        allQuickFilters = quickFiltersList;
    }

    /**
     * The getters return the internal lists themselves, so changing them bypasses the events
     * above.
     */
    public ArrayList<String> getCuisines() {
        return cuisines;
    }

    public ArrayList<String> getCurrentCuisines() {
        return currentCuisines;
    }

    public ArrayList<FoodCharacteristic> getAllQuickFilters() {
        return allQuickFilters;
    }

    public ArrayList<FoodCharacteristic> getCurrentQuickFilters() {
        return currentQuickFilters;
    }

    /**
     * Compares by getId and returns the first match, or null for a null list or no match.
     */
    public FoodCharacteristic getFoodCharacteristicsById(int id, ArrayList<FoodCharacteristic> characteristics) {
        if (characteristics != null) {
            for (FoodCharacteristic foodCharacteristic : characteristics) {
                if (foodCharacteristic.getId() == id) {
                    return foodCharacteristic;
                }
            }
        }

        return null;
    }

    public String getCurrentGlobalDealFilter() {
        return currentGlobalDeal;
    }

    /**
     * Unlike the other setters, this posts no event.
     */
    public void setCurrentGlobalDeal(String currentGlobalDeal) {
        this.currentGlobalDeal = currentGlobalDeal;
    }

    public int getCurrentSort() {
        return currentSort;
    }

    public void setCurrentSort(int sortOption) {
        if (sortOption != currentSort) {
            currentSort = sortOption;
            EventBus.getDefault().post(new SortChangedEvent(sortOption));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(currentSort);
        parcel.writeList(cuisines);
        parcel.writeList(allQuickFilters);
        parcel.writeList(currentCuisines);
        parcel.writeList(currentQuickFilters);
        parcel.writeString(currentGlobalDeal);
    }
}
