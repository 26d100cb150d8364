/*
 * Lists every city returned by GetAllCitiesRequest and reports the picked one to a
 * CityPickerListener. That listener is the parent fragment if it implements the interface,
 * otherwise the activity; with neither, the base class default is used. Each response replaces the
 * items and sends the current selection to onItemDataUpdated. While its view exists, the fragment
 * is registered on EventBus, and a CityChangedEvent only marks the new city as selected.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.CityPickerAdapter;
import com.global.foodpanda.android.adapters.ItemsPickerAdapter;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.addressHandler.CityChangedEvent;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetAllCitiesRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CityPickerFragment extends ItemPickerFragment<City> {

    /**
     * Returns the label configured for the "city" form element, or null when none is configured;
     * getInstance pairs it with the NEXTGEN_CITY fallback.
     */
    private static String getCityLabel() {
        FormElement element = FormElement.getElementForType("city");
        return element != null ? element.getLabel() : null;
    }

    public static CityPickerFragment getInstance(City city) {
        CityPickerFragment instance = new CityPickerFragment();
        // The given city becomes the preselected item stored in the arguments.
        instance.setArguments(getBundleParams(city, getCityLabel(), R.string.NEXTGEN_CITY));
        return instance;
    }

    private CityPickerListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is checked before the activity, so a listening parent receives
        // selections even when the activity also implements the interface.
        if (getParentFragment() instanceof CityPickerListener) {
            try {
                listener = (CityPickerListener) getParentFragment();
            } catch (ClassCastException ignored) {
            }
        } else if (activity instanceof CityPickerListener) {
            try {
                listener = (CityPickerListener) activity;
            } catch (ClassCastException ignored) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The check avoids registering twice with EventBus when the view is recreated.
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
        // Selects the event's city directly, without comparing it to the current one and without
        // reloading, even when newCity is null.
        setSelectedItem(event.newCity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void notifyListener() {
        // Falls back to the base class handling when no listener is attached.
        if (listener != null) {
            listener.onItemSelected(mCurrentItem);
        } else {
            super.notifyListener();
        }
    }

    // picker type of the city picker
    @Override
    public int getType() {
        return CountryDataPickerFragment.CITY_PICKER;
    }

    @Override
    public void onStart() {
        GTMUtils.pickersCityListDisplay();
        super.onStart();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected ItemsPickerAdapter<City> getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CityPickerAdapter(this);
        }
        return mAdapter;
    }

    @Override
    protected void tryLoadingData() {
        // Cancels the previous request first, so only the newest response fills the list.
        cancelLocalRequests();
        startLocalRequest(new GetAllCitiesRequest(this, citiesListener));
    }

    public interface CityPickerListener {
        void onItemSelected(City item);

        void onItemDataUpdated(City items);
    }

    private VolleyListener<ArrayList<City>> citiesListener = new VolleyListener<ArrayList<City>>() {
        @Override
        public void onResponse(ArrayList<City> result) {
            // The response list is passed to setItems exactly as received.
            setItems(result);
            // onItemDataUpdated is called only if an item was selected before the response
            // arrived.
            if (listener != null && mCurrentItem != null) {
                listener.onItemDataUpdated(mCurrentItem);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
}
