/*
 * Runs either a district picker or a sub-area picker, chosen by the "type" argument; the default
 * is sub-area. It keeps the current city and district, taking them from the arguments and then
 * from saved state. Loading uses the district's own sub-areas when it has them; otherwise it
 * requests the city and takes either the matching district's sub-areas or the full list. Between
 * view creation and destroy it listens on EventBus: a city change resets and reloads the list, and
 * an area change either selects the item or swaps the district whose sub-areas are shown. The
 * selection goes to an AreaPickerListener along with the picker type.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.AreaPickerAdapter;
import com.global.foodpanda.android.adapters.ItemsPickerAdapter;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CityChangedEvent;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetCityRequest;

import de.greenrobot.event.EventBus;

/**
 * Picks a district or an area (sub-area) inside a city; the area picker shows the selected
 * district's sub-areas.
 */
public class AreasPickerFragment extends ItemPickerFragment<Area> {

    private AreaPickerListener listener;

    /**
     * Used when the arguments carry no "type", so an instance built without arguments acts as a
     * sub-area picker.
     */
    private int pickerType = CountryDataPickerFragment.SUB_AREA_PICKER;

    private City city;

    private Area district;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so any work the base class does during
        // onCreate already sees the city, district and type.
        if (getArguments() != null) {
            pickerType = getArguments().getInt("type", pickerType);
            city = getArguments().getParcelable("city");
            district = getArguments().getParcelable("district");
        }

        // Saved state wins over the arguments because events may have changed the city or district
        // after the fragment was created.
        if (savedInstanceState != null) {
            city = savedInstanceState.getParcelable("city");
            district = savedInstanceState.getParcelable("district");
        }

        super.onCreate(savedInstanceState);

        // getAdapter creates the AreaPickerAdapter lazily with the current city name, or an empty
        // name if there is no city.
        getAdapter().setDisplayHeaders(true);
    }

    public static AreasPickerFragment getDistrictInstance(City city, Area district) {
        AreasPickerFragment instance = new AreasPickerFragment();
        // The district picker stores null as the district and passes the current district as its
        // preselected item. The area picker stores the district and preselects the area.
        instance.setArguments(buildArguments(city, null, district, CountryDataPickerFragment.DISTRICT_PICKER));
        return instance;
    }

    public static AreasPickerFragment getAreaInstance(City city, Area district, Area area) {
        AreasPickerFragment instance = new AreasPickerFragment();
        instance.setArguments(buildArguments(city, district, area, CountryDataPickerFragment.SUB_AREA_PICKER));
        return instance;
    }

    private static Bundle buildArguments(City city, Area district, Area subArea, int type) {
        // The label key and fallback string default to "area"; the district picker switches both
        // to district. A label configured for that key takes precedence, and getBundleParams
        // receives the fallback resource along with it.
        int fallbackDistrictStrId = R.string.NEXTGEN_AREA;
        String distKey = "area";

        if (type == CountryDataPickerFragment.DISTRICT_PICKER) {
            fallbackDistrictStrId = R.string.NEXTGEN_DISTRICT;
            distKey = "district";
        }

        FormElement element = FormElement.getElementForType(distKey);

        String labelOverride = element != null ? element.getLabel() : null;

        Bundle bundle = getBundleParams(subArea, labelOverride, fallbackDistrictStrId);

        // If getBundleParams returns null, a fresh bundle is used so the city and district can
        // still be stored.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("city", city);
        bundle.putParcelable("district", district);

        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment takes precedence over the activity. If neither implements
        // AreaPickerListener, listener stays null and notifyListener falls back to the base class.
        if (getParentFragment() instanceof AreaPickerListener) {
            try {
                listener = (AreaPickerListener) getParentFragment();
            } catch (ClassCastException ignored) {
            }
        } else if (activity instanceof AreaPickerListener) {
            try {
                listener = (AreaPickerListener) activity;
            } catch (ClassCastException ignored) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The guard matters because EventBus rejects a second registration of the same subscriber,
        // and this can run again when the view is recreated.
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

    public void onEvent(CityChangedEvent event) {
        // Reloads only on a real change. A non-null city that differs from the held one clears the
        // district, renames the adapter header, empties the lists and reloads. A repeated event
        // for the same city changes nothing on screen.
        if (event.newCity != null && (city == null || !city.equals(event.newCity))) {
            city = event.newCity;
            district = null;
            ((AreaPickerAdapter) getAdapter()).setCityName(city.getName());
            resetLists();
            tryLoadingData();
        }
        // Runs even when the branch above is skipped, so a null newCity clears the held city.
        city = event.newCity;
    }

    public void onEvent(AreaChangedEvent event) {
        // An event of this picker's own kind selects its item. A district event while picking
        // sub-areas instead replaces the list with the new district's sub-areas, or with nothing
        // when the district is null.
        if (matchesAreaEvent(event)) {
            setSelectedItem(event.newArea);
        } else if (event.type == AreaChangedEvent.TYPE_DISTRICT && pickerType == CountryDataPickerFragment.SUB_AREA_PICKER) {
            // district changed while picking an area: show the new district's sub-areas
            district = event.newArea;
            if (district != null) {
                setItems(district.getSubAreas());
            } else {
                setItems(null);
            }
        }
    }

    private boolean matchesAreaEvent(AreaChangedEvent event) {
        // Pairs a sub-area event with the sub-area picker and a district event with the district
        // picker; every other combination is false.
        return (event.type == AreaChangedEvent.TYPE_SUB_AREA && pickerType == CountryDataPickerFragment.SUB_AREA_PICKER)
                || (event.type == AreaChangedEvent.TYPE_DISTRICT && pickerType == CountryDataPickerFragment.DISTRICT_PICKER);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void notifyListener() {
        if (listener != null) {
            // Passing pickerType lets a single listener tell district selections from sub-area
            // selections.
            listener.onItemSelected(mCurrentItem, pickerType);
        } else {
            super.notifyListener();
        }
    }

    @Override
    public int getType() {
        return pickerType;
    }

    @Override
    public void onStart() {
        // Tracking fires only when a named city is known.
        if (city != null && city.getName() != null) {
            GTMUtils.pickersAreaListDisplay(city);
        }
        super.onStart();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected ItemsPickerAdapter<Area> getAdapter() {
        if (mAdapter == null) {
            // The adapter is built once; later city changes reach it through setCityName in the
            // city event handler.
            String cityName = city != null ? city.getName() : "";
            mAdapter = new AreaPickerAdapter(this, cityName);
        }

        return mAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // City and district are saved because events can have changed them after the original
        // arguments were set.
        outState.putParcelable("city", city);
        outState.putParcelable("district", district);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void tryLoadingData() {
        // Any pending request is cancelled first, so its late response cannot overwrite the list
        // chosen here.
        cancelLocalRequests();
        // When the district already carries its sub-areas, they are shown without a network
        // request.
        if (district != null && district.getSubAreas() != null) {
            setItems(district.getSubAreas());
        } else {
            startLocalRequest(new GetCityRequest(city, this, answerListener));
        }
    }

    public interface AreaPickerListener {
        void onItemSelected(Area item, int type);

        void onItemDataUpdated(Area item, int type);
    }

    private VolleyListener<ServerAnswer<Area>> answerListener = new VolleyListener<ServerAnswer<Area>>() {
        @Override
        public void onResponse(ServerAnswer<Area> result) {
            if (result != null && result.getDataList() != null) {
                // In sub-area mode with a known district, only the response entry equal to that
                // district supplies the items. If no entry matches, the list is left unchanged. In
                // every other case the whole response list is shown.
                if (pickerType == CountryDataPickerFragment.SUB_AREA_PICKER && district != null) {
                    for (Area item : result.getDataList()) {
                        if (item.equals(district)) {
                            setItems(item.getSubAreas());
                            break;
                        }
                    }
                } else {
                    setItems(result.getDataList());
                }
                // After the items are set, the listener gets the current selection so it can
                // refresh its data from the fresh list.
                if (listener != null && mCurrentItem != null) {
                    listener.onItemDataUpdated(mCurrentItem, pickerType);
                }
            }
        }

        // Errors are ignored, so the list keeps its previous contents.
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
}
