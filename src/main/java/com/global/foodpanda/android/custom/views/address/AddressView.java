/*
 * A compound view that shows up to four tappable fields (city, district, area and address) for
 * choosing a delivery location. It reads the current selection from the address handler that its
 * listener supplies, or from ConfigurationStore while no listener is set. Selection changes arrive
 * as EventBus events and are applied only when their instance count matches the handler's current
 * count. Taps check that the earlier fields are filled before asking the listener for a picker.
 * validateRestaurantSearchFields and getParams turn the selection into an error string id or
 * request parameters. initView must run before any field can show, and detaching drops the
 * listener and unregisters from the bus.
 */
package com.global.foodpanda.android.custom.views.address;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.addressHandler.AddressHandlerEvent;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CityChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryConfigChangedEvent;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

public class AddressView extends FrameLayout implements View.OnClickListener {

    private FoodPandaTextView areaView;
    private FoodPandaTextView addressView;
    private FoodPandaTextView districtView;
    private FoodPandaTextView cityView;
    /**
     * Set by initView and cleared in onDetachedFromWindow; while it is null every has* check
     * returns false, so all four fields stay hidden and getLocalData reads ConfigurationStore
     * instead of the handler.
     */
    private AreaFragmentListener listener;
    /**
     * The form element whose picker type is "address", kept by applyFormHints so getParams can use
     * its field name as the key for the address text; it stays null when the form has no such
     * element.
     */
    private FormElement addressFormElement;

    /**
     * Every constructor inflates the layout and wires the click handlers through setupViews.
     */
    public AddressView(Context context) {
        super(context);
        setupViews();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public AddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @TargetApi(21)
    public AddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    /**
     * The listener is stored first because setAddress and the has* checks do nothing useful
     * without it. Registering here restores the bus subscription after a detach removed it, and
     * the address is pushed into the handler before every field is redrawn from the handler's
     * data.
     */
    public void initView(AreaFragmentListener listener, Address address) {
        this.listener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setAddress(address);
        updateLocalDataDisplayed();
    }

    public void setAddress(Address address) {
        // Does nothing until initView has set a listener.
        if (listener != null) {
            applyAddress(address, listener.getAddressHandler());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener and unregistering stops the bus from calling into a detached view;
        // initView must be called again to restore both.
        listener = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs with no listener yet, so hints come from ConfigurationStore's data and
     * updateLocalDataDisplayed hides all four fields.
     */
    private void setupViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.address_area_layout, this);
        cityView = (FoodPandaTextView) rootView.findViewById(R.id.cityButton);
        cityView.setOnClickListener(this);

        districtView = (FoodPandaTextView) rootView.findViewById(R.id.districtButton);
        districtView.setOnClickListener(this);

        areaView = (FoodPandaTextView) rootView.findViewById(R.id.areaButton);
        areaView.setOnClickListener(this);

        addressView = (FoodPandaTextView) rootView.findViewById(R.id.addressButton);
        addressView.setOnClickListener(this);

        // Hints are applied only here; a later CountryConfigChangedEvent redraws the texts but
        // does not reapply hints.
        applyFormHints();
        updateLocalDataDisplayed();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // region Events

    private boolean isCurrentEvent(AddressHandlerEvent event) {
        // Events stamped with a count other than the handler's current one are dropped, and with
        // no listener or handler no event counts.
        return listener != null && listener.getAddressHandler() != null &&
                listener.getAddressHandler().getCurrentInstanceCount() == event.currentInstanceCount;
    }

    public void onEvent(CityChangedEvent event) {
        if (isCurrentEvent(event)) {
            updateCityText(event.newCity);
        }
    }

    /**
     * This event is not filtered by isCurrentEvent; passing null makes each update method read the
     * values from the current local data rather than from the event.
     */
    public void onEvent(CountryChangedEvent event) {
        updateCityText((City) null);
        updateDistrictText(null);
        updateAreaText((Area) null);
        updateAddressText(null);
    }

    public void onEvent(AreaChangedEvent event) {
        if (isCurrentEvent(event)) {
            // 1: district, 2: sub area, 3: picked address
            if (event.type == 1) {
                updateDistrictText(event.newArea);
            } else if (event.type == 2) {
                updateAreaText(event.newArea);
                if (event.newArea != null) {
                    // Restaurants open on an area pick only when the country has no address field;
                    // otherwise the address pick below triggers it. In both cases the area must be
                    // non-null and flagged as new.
                    if (event.isNewArea && !hasAddress() && listener != null) {
                        listener.showRestaurants();
                    }
                }
            } else if (event.type == 3) {
                updateAddressText(event.newArea);

                if (event.newArea != null) {
                    if (event.isNewArea && hasAddress() && listener != null) {
                        listener.showRestaurants();
                    }
                }
            }
        }
    }

    public void onEvent(CountryConfigChangedEvent event) {
        this.updateLocalDataDisplayed();
    }

    // endregion

    @Override
    public void onClick(View v) {
        // Nothing happens without local data. A field counts as filled when the country does not
        // use it or its value is set; for example, with cities in use and no city chosen, the
        // district tap shows the select-city toast instead of a picker.
        CountryLocalData localData = getLocalData();
        if (localData != null) {
            // Stays -1 when the picker opens, so no toast is shown.
            int stringId = -1;
            // Picker types: 2 city, 3 district, 4 area, 5 address
            switch (v.getId()) {
                case R.id.cityButton:
                    requestPicker(2);
                    break;
                case R.id.districtButton:
                    if (!hasCity() || localData.getCity() != null) {
                        requestPicker(3);
                    } else {
                        Utils.showToast(getContext(), R.string.NEXTGEN_SELECT_CITY_FIRST);
                    }
                    break;
                case R.id.areaButton:
                    if (!hasCity() || localData.getCity() != null) {
                        if (!hasDistrict() || localData.getMainArea() != null) {
                            // The area picker opens only when a sub area is required for the
                            // chosen main area; otherwise the user is told the field is not
                            // required.
                            if (Utils.isSubAreaRequired(localData.getMainArea(), localData.getApiConfiguration())) {
                                requestPicker(4);
                            } else {
                                stringId = R.string.NEXTGEN_NOT_REQUIRED;
                            }
                        } else {
                            stringId = R.string.NEXTGEN_SELECT_DISTRICT_FIRST;
                        }
                    } else {
                        stringId = R.string.NEXTGEN_SELECT_CITY_FIRST;
                    }
                    if (stringId >= 0) {
                        Utils.showToast(getContext(), stringId);
                    }
                    break;
                case R.id.addressButton:
                    if (!hasCity() || localData.getCity() != null) {
                        if (!hasDistrict() || localData.getMainArea() != null) {
                            // The address needs an area only when the country uses areas and a sub
                            // area is required for the main area.
                            if (!hasArea() || !Utils.isSubAreaRequired(localData.getMainArea(), localData.getApiConfiguration()) || localData.getSubArea() != null) {
                                requestPicker(5);
                            } else {
                                Utils.showToast(getContext(), R.string.NEXTGEN_SELECT_AREA_FIRST);
                            }
                        } else {
                            Utils.showToast(getContext(), R.string.NEXTGEN_SELECT_DISTRICT_FIRST);
                        }
                    } else {
                        Utils.showToast(getContext(), R.string.NEXTGEN_SELECT_CITY_FIRST);
                    }
                    break;
            }
        }
    }

    private void requestPicker(int pickerType) {
        // Without a listener the tap has no effect.
        if (listener != null) {
            listener.showPicker(pickerType);
        }
    }

    /**
     * A null area falls back to the local sub area. When no sub area is required, setCustomText
     * gets the not-required string and result stays empty; otherwise the area's name is used, or
     * empty text when there is none.
     */
    private void updateAreaText(Area area) {
        if (areaView != null) {
            if (hasArea()) {
                areaView.setVisibility(View.VISIBLE);
                CountryLocalData localData = getLocalData();
                if (area == null && localData != null) {
                    area = localData.getSubArea();
                }
                String result = "";
                if (localData != null) {
                    Area mainArea = localData.getMainArea();
                    if (Utils.isSubAreaRequired(mainArea, localData.getApiConfiguration())) {
                        if (area != null) {
                            result = area.getName();
                        }
                    } else {
                        areaView.setCustomText(R.string.NEXTGEN_NOT_REQUIRED);
                    }
                }
                areaView.setText(result);
            } else {
                areaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null argument falls back to the local address area. The postcode flag is read from
     * ConfigurationStore, not from the handler's data.
     */
    private void updateAddressText(Area address2) {
        if (addressView != null) {
            if (hasAddress()) {
                addressView.setVisibility(View.VISIBLE);
                Area address = address2;
                if (address == null) {
                    CountryLocalData localData = getLocalData();
                    if (localData != null) {
                        address = localData.getAddressArea();
                    }
                }
                String result = "";
                if (address != null) {
                    if (ConfigurationStore.getConfiguration() != null &&
                            ConfigurationStore.getConfiguration().getApiConfiguration() != null &&
                            ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPostcode() && !TextUtils.isEmpty(address.getPostCode())) {
                        //With location postcode enabled, show the postcode when there is one.
                        result = address.getPostCode();
                    } else {
                        // Takes the first non-empty of formatted address, short formatted address
                        // and street; for example, with both formatted values empty and street
                        // "Main St", the field shows "Main St".
                        result = address.getFormattedAddress();
                        if (TextUtils.isEmpty(result)) {
                            result = address.getShortFormattedAddress();
                        }
                        if (TextUtils.isEmpty(result)) {
                            result = address.getStreet();
                        }
                    }
                }
                addressView.setText(result);
            } else {
                addressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null argument falls back to the local main area; the text comes from the area's toString.
     */
    private void updateDistrictText(Area area) {
        if (districtView != null) {
            if (hasDistrict()) {
                districtView.setVisibility(View.VISIBLE);
                if (area == null) {
                    CountryLocalData localData = getLocalData();
                    if (localData != null) {
                        area = localData.getMainArea();
                    }
                }
                String result = "";
                if (area != null) {
                    result = area.toString();
                }
                districtView.setText(result);
            } else {
                districtView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null argument falls back to the local city; the text is set before the view is made
     * visible.
     */
    private void updateCityText(City city2) {
        if (cityView != null) {
            if (hasCity()) {
                City city = city2;
                if (city == null) {
                    CountryLocalData localData = getLocalData();
                    if (localData != null) {
                        city = localData.getCity();
                    }
                }
                String result = "";
                if (city != null) {
                    result = city.toString();
                }
                cityView.setText(result);
                cityView.setVisibility(View.VISIBLE);
            } else {
                cityView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns -1 when nothing is missing or no configuration is available. Otherwise it returns
     * the string id for the first missing field in the order city, district, area, address. For
     * example, with a city set, districts in use and no main area, the result is the
     * select-district id whatever the area and address hold.
     */
    public int validateRestaurantSearchFields() {
        int iResult = -1;
        CountryLocalData localData = getLocalData();
        if (localData != null) {
            ApiConfiguration configuration = localData.getApiConfiguration();
            if (configuration != null) {
                if (localData.getCity() == null && configuration.isHasCity()) {
                    iResult = R.string.NEXTGEN_SELECT_CITY_FIRST;
                } else if (localData.getMainArea() == null && configuration.isHasDistrict()) {
                    iResult = R.string.NEXTGEN_SELECT_DISTRICT_FIRST;
                } else if (configuration.isHasArea() && localData.getSubArea() == null && Utils.isSubAreaRequired(localData.getMainArea(), configuration)) {
                    iResult = R.string.NEXTGEN_SELECT_AREA_FIRST;
                } else if (localData.getAddressArea() == null && configuration.isHasAddress()) {
                    iResult = R.string.NEXTGEN_SELECT_ADDRESS_FIRST;
                }
            }
        }
        return iResult;
    }

    public void updateLocalDataDisplayed() {
        updateCityText((City) null);
        updateDistrictText(null);
        updateAreaText((Area) null);
        updateAddressText(null);

        // Separators depend on which fields are visible, so they are recomputed after the four
        // updates.
        updateSeparators(this);
    }

    /**
     * Walks the rootView children in order and hides every separator. It keeps the earliest hidden
     * one since the last separator shown, and shows that one when a visible text view follows an
     * earlier visible one. Example: city visible, separator, district gone, separator, area
     * visible; the first separator is shown and the second stays hidden.
     */
    private void updateSeparators(View view) {
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.rootView);
            int count = viewGroup.getChildCount();
            boolean hasFoundVisibleItem = false;
            View firstInvisibleSeparator = null;
            for (int ii = 0; ii < count; ii++) {
                View child = viewGroup.getChildAt(ii);
                if (child instanceof TextView) {
                    if (child.getVisibility() == View.VISIBLE) {
                        if (hasFoundVisibleItem) {
                            if (firstInvisibleSeparator != null) {
                                firstInvisibleSeparator.setVisibility(View.VISIBLE);
                                firstInvisibleSeparator = null;
                            }
                        } else {
                            hasFoundVisibleItem = true;
                        }
                    }
                } else if (child.getId() == R.id.separator) {
                    child.setVisibility(View.GONE);
                    if (firstInvisibleSeparator == null) {
                        firstInvisibleSeparator = child;
                    }
                }
            }
        }
    }

    // region Check support
    private boolean hasDistrict() {
        // This check and the three below return false when there is no listener, no local data or
        // no API configuration; the field is then hidden and its click prerequisite is treated as
        // met.
        boolean result = false;
        if (listener != null) {
            CountryLocalData localData = getLocalData();
            if (localData != null && localData.getApiConfiguration() != null) {
                result = localData.getApiConfiguration().isHasDistrict();
            }
        }
        return result;
    }

    private boolean hasArea() {
        boolean result = false;
        if (listener != null) {
            CountryLocalData localData = getLocalData();
            if (localData != null && localData.getApiConfiguration() != null) {
                result = localData.getApiConfiguration().isHasArea();
            }
        }
        return result;
    }

    private boolean hasAddress() {
        boolean result = false;
        if (listener != null) {
            CountryLocalData localData = getLocalData();
            if (localData != null && localData.getApiConfiguration() != null) {
                result = localData.getApiConfiguration().isHasAddress();
            }
        }
        return result;
    }

    private boolean hasCity() {
        boolean result = false;
        if (listener != null) {
            CountryLocalData localData = getLocalData();
            if (localData != null && localData.getApiConfiguration() != null) {
                result = localData.getApiConfiguration().isHasCity();
            }
        }
        return result;
    }

    private CountryLocalData getLocalData() {
        // ConfigurationStore's data is used only while no listener is set; afterwards the address
        // handler's data always wins.
        CountryLocalData localData = ConfigurationStore.getConfiguration();
        if (listener != null) {
            localData = listener.getAddressHandler().getLocalData();
        }
        return localData;
    }
    // endregion check support

    private void applyFormHints() {
        // Picker types match case-insensitively. A later element with the same type overrides the
        // earlier hint, and the address element is remembered for getParams.
        CountryLocalData localData = getLocalData();
        if (localData != null && localData.getApiConfiguration() != null) {
            FormConfiguration formConfiguration = localData.getApiConfiguration().getCustomerAddressConfiguration();
            if (formConfiguration != null) {
                for (FormElement element : formConfiguration.getFormElements()) {
                    if ("district".equalsIgnoreCase(element.getPickerType())) {
                        districtView.setCustomHint(element.getLabel());
                    } else if ("city".equalsIgnoreCase(element.getPickerType())) {
                        cityView.setCustomHint(element.getLabel());
                    } else if ("area".equalsIgnoreCase(element.getPickerType())) {
                        areaView.setCustomHint(element.getLabel());
                    } else if ("address".equalsIgnoreCase(element.getPickerType())) {
                        addressFormElement = element;
                        addressView.setCustomHint(element.getLabel());
                    }
                }
            }
        }
    }

    /**
     * The TreeMap keeps its keys sorted. city_id is added whenever a city is set. With address
     * support it adds coordinates, area_id and the address text under the form field's name;
     * without it, only area_id.
     */
    public TreeMap<String, String> getParams() {
        TreeMap<String, String> result = new TreeMap<>();
        CountryLocalData localData = getLocalData();
        if (localData != null) {
            if (localData.getCity() != null) {
                result.put("city_id", Integer.toString(localData.getCity().getId()));
            }
            if (hasAddress()) {
                if (localData.getAddressArea() != null) {
                    // Concatenating with "" turns the primitive coordinates into strings.
                    result.put("latitude", "" + localData.getAddressArea().getLatitudeAsPrimitive());
                    result.put("longitude", "" + localData.getAddressArea().getLongitudeAsPrimitive());
                }
                if (localData.getSubArea() != null) {
                    result.put("area_id", "" + localData.getSubArea().getId());
                }
                if (addressFormElement != null && addressView != null) {
                    // The value is the text currently displayed, which is the postcode when
                    // postcode location is on and the address area has one.
                    result.put(addressFormElement.getFieldName(), addressView.getText().toString());
                    if (localData.getApiConfiguration() != null && localData.getApiConfiguration().isLocationPostcode() &&
                            localData.getAddressArea() != null &&
                            //To avoid overwriting of data when fieldname address is saved
                            !TextUtils.equals(addressFormElement.getFieldName(), "address_line1")) {
                        //If there is location postcode then add params of address.
                        result.put("address_line1", localData.getAddressArea().getFormattedAddress());
                    }
                }
            } else {
                if (localData.getSubArea() != null) {
                    result.put("area_id", "" + localData.getSubArea().getId());
                }
            }
            // The postcode is taken from the area field's displayed text, and only when postcode
            // location is on and polygons are off.
            if (localData.getApiConfiguration() != null && localData.getApiConfiguration().isLocationPostcode() &&
                    !localData.getApiConfiguration().isLocationPolygons() && areaView != null) {
                result.put("postcode", areaView.getText().toString());
            }
        }
        return result;
    }

    private void applyAddress(Address address, AddressUtils addressHandler) {
        if (address != null && addressHandler != null) {
            City city = address.getCity();

            // The city is compared with the handler's current city; the change flag is true when
            // the handler has no local data yet or the two differ.
            boolean hasChanged = addressHandler.getLocalData() == null ||
                    !city.equals(addressHandler.getLocalData().getCity());

            addressHandler.setSelectedCity(address.getCity(), hasChanged);

            if (hasDistrict()) {
                // The district is taken from the address's top area and flagged as changed by the
                // same rule as the city.
                Area mainArea = address.getTopArea();

                hasChanged = addressHandler.getLocalData() == null ||
                        !mainArea.equals(addressHandler.getLocalData().getMainArea());

                addressHandler.setSelectedMainArea(mainArea, hasChanged);
            }

            // With address support the converted address becomes the selected address area and the
            // top area is used as the sub area. Without it, the converted address itself is the
            // sub area.
            Area subArea = address.convertAddress();

            if (hasAddress()) {
                addressHandler.updateSelectedAddressArea(subArea, true);
                subArea = address.getTopArea();
            }

            if (hasArea()) {
                addressHandler.setSelectedSubArea(subArea, true);
            }
        }
    }

    /**
     * showPicker receives the picker types 2 to 5 listed in onClick, and getAddressHandler
     * supplies the data every field reads.
     */
    public interface AreaFragmentListener {
        void showPicker(int adapterType);

        void showRestaurants();

        AddressUtils getAddressHandler();
    }
}
