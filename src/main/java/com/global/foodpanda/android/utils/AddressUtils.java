package com.global.foodpanda.android.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CityChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryConfigChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.reverseGeocoding.ReverseResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetAllCountriesRequest;
import com.global.foodpanda.android.net.requests.GetCityRequest;
import com.global.foodpanda.android.net.requests.GetCountryRequest;
import com.global.foodpanda.android.net.requests.GetReverseGeocodingAreasRequest;
import com.global.foodpanda.android.net.requests.GetReverseGeocodingPolygonRequest;
import com.global.foodpanda.android.utils.serverUtils.Network;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Edits one CountryLocalData (the global configuration or a screen's own copy): country, language,
 * city, district (main area), area (sub area) and address, runs the requests those choices need,
 * and announces every change on the EventBus. Each instance has its own number, carried by the
 * events, so a screen can tell its own handler's events from others'.
 *
 * <p>Choosing a new city forgets the district, area and address; a new district forgets the area
 * and address. Choosing a country starts a fresh data set for it and loads its configuration and
 * default language.
 */
public class AddressUtils {

    /**
     * This counter is shared by all instances. The first handler gets 1, so no handler's number is
     * 0.
     */
    private static long sInstanceCounter = 0;

    private final long currentInstanceCount;
    private final Listeners.FPLoadingListener loadingListener;
    /**
     * When set, the handler also reports what it finds by itself (the place of a GPS fix) to
     * tracking. Pickers report their own choices, so their handlers leave this off.
     */
    private final boolean trackChanges;
    private CountryLocalData localData;

    /**
     * This list holds the requests this handler started, so they can be cancelled together.
     * Finished ones are pruned when the next request starts.
     */
    private final ArrayList<JsonRequest<?>> localRequests = new ArrayList<>();
    /**
     * A GPS fix waiting for the country configuration before it can be resolved.
     */
    private double[] pendingLocation;

    public AddressUtils(CountryLocalData localData, Listeners.FPLoadingListener loadingListener, boolean trackChanges) {
        // The class lock guards the shared counter, so handlers built on different threads still
        // get distinct numbers.
        synchronized (AddressUtils.class) {
            currentInstanceCount = ++sInstanceCounter;
        }
        this.localData = localData;
        this.loadingListener = loadingListener;
        this.trackChanges = trackChanges;
    }

    /**
     * A handler of the global configuration.
     */
    public AddressUtils(Listeners.FPLoadingListener loadingListener, boolean trackChanges) {
        // This binds to the configuration object that is current now. After a country change,
        // updateCountryData moves the handler to the store's new object.
        this(ConfigurationStore.getConfiguration(), loadingListener, trackChanges);
    }

    public long getCurrentInstanceCount() {
        return currentInstanceCount;
    }

    public CountryLocalData getLocalData() {
        return localData;
    }

    public void setLocalData(CountryLocalData localData) {
        this.localData = localData;
    }

    // region country and language

    /**
     * Switches to another country: a fresh data set holding only the country replaces the current
     * one (it also replaces the global configuration when this handler edits that), the stored
     * token of that country is taken, and the country configuration is loaded. CountryChangedEvent
     * goes out at once; CountryConfigChangedEvent and LanguageChangedEvent follow when the
     * configuration arrives.
     */
    public void updateCountryData(final Country country) {
        if (country == null) {
            return;
        }
        // Pending requests are cancelled before the data set is replaced, so a reply for the old
        // country cannot land on the new one.
        cancelAllLocalRequests();
        // This is an identity check. Only the global object itself is reset in the store; a
        // screen's copy is replaced and the store is left alone.
        if (localData != null && localData == ConfigurationStore.getConfiguration()) {
            ConfigurationStore.clearData();
            localData = ConfigurationStore.getConfiguration();
        } else {
            localData = new CountryLocalData();
        }
        // also makes the country's url the base of every request
        localData.setCountry(country);
        // Each country code keeps its own customer token, and the one stored for the new country
        // becomes the current token.
        Network.setOAuthData(ConfigurationStore.getCustomerAuth(country.getCode()));
        // This is posted before the configuration loads, so listeners see a country without
        // configuration or language. Unlike the other events, it carries no instance number.
        EventBus.getDefault().post(new CountryChangedEvent());

        loadCountryConfiguration(country.getCode());
    }

    private void loadCountryConfiguration(String countryCode) {
        // The data set is captured so that a reply arriving after another country was chosen is
        // dropped.
        final CountryLocalData target = localData;
        GetCountryRequest request = new GetCountryRequest(loadingListener, new VolleyListener<ApiConfiguration>() {
            @Override
            public void onResponse(ApiConfiguration configuration) {
                if (configuration != null && target == localData) {
                    onCountryConfiguration(configuration);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // the request itself tells the user what went wrong
                pendingLocation = null;
            }
        }, false, countryCode);
        startLocalRequest(request.withLoadingForced());
    }

    private void onCountryConfiguration(ApiConfiguration configuration) {
        // The configuration and language are stored, and the locale is applied, before either
        // event is posted, so listeners read the new values.
        localData.setConfiguration(configuration);
        Language language = getDefaultLanguage(configuration);
        if (language != null) {
            localData.setLanguage(language);
            applyLanguage(language);
        }
        // CountryConfigChangedEvent always precedes LanguageChangedEvent.
        EventBus.getDefault().post(new CountryConfigChangedEvent(currentInstanceCount));
        if (language != null) {
            EventBus.getDefault().post(new LanguageChangedEvent(language, currentInstanceCount));
        }
        // a GPS fix that came before the configuration can be resolved now
        if (pendingLocation != null) {
            double[] location = pendingLocation;
            // The field is cleared before the call because setGoogleAddress may store the fix
            // again, for example if the country was cleared meanwhile.
            pendingLocation = null;
            setGoogleAddress(location[0], location[1]);
        }
    }

    /**
     * The device language when the country offers it, else the country's default language, else
     * its first one.
     */
    private static Language getDefaultLanguage(ApiConfiguration configuration) {
        ArrayList<Language> languages = configuration.getLanguages();
        // With no languages this returns null. The caller then sets no language and posts no
        // LanguageChangedEvent.
        if (languages == null || languages.isEmpty()) {
            return null;
        }
        // The device language is matched by its language code alone, for example "en" from the
        // device locale.
        Language language = Utils.getLanguageWithPartialCode(Locale.getDefault().getLanguage(), languages);
        if (language == null) {
            for (Language candidate : languages) {
                if (candidate.getId() == configuration.getDefaultLanguageId()) {
                    language = candidate;
                }
            }
        }
        // The default code is used only when no language has the default id.
        if (language == null) {
            language = Utils.getLanguageWithCode(configuration.getDefaultLanguageCode(), languages);
        }
        // This is never null, because the list is not empty here.
        return language != null ? language : languages.get(0);
    }

    public void updateCountryLanguage(Language language) {
        // Nothing is posted when there is no data set or no language.
        if (localData == null || language == null) {
            return;
        }
        localData.setLanguage(language);
        applyLanguage(language);
        EventBus.getDefault().post(new LanguageChangedEvent(language, currentInstanceCount));
    }

    /**
     * For the global configuration the app locale follows the language (which reloads the
     * translations); the country and language also go to tracking.
     */
    private void applyLanguage(Language language) {
        // This is an identity check, so a screen's own copy never changes the app locale.
        if (localData == ConfigurationStore.getConfiguration()) {
            Utils.setLocaleLanguage(language, getContext());
        }
        // Tracking is skipped while no country is set.
        if (localData.getCountry() != null) {
            TrackingMaster.trackCountry(localData.getCountry().getCode(), language.getLanCode());
        }
    }

    // endregion

    // region city and areas

    /**
     * @param isNew a new choice (true) forgets the district, area and address of the old city; a
     *              refreshed copy of the same city (false) keeps them
     */
    public void setSelectedCity(City city, boolean isNew) {
        if (localData == null) {
            return;
        }
        City old = localData.getCity();
        localData.setCity(city);
        // A refresh (isNew false) clears nothing. The list holds only the levels that were set, in
        // the order district, area, address.
        ArrayList<Integer> cleared = isNew ? clearFrom(AreaChangedEvent.TYPE_DISTRICT) : new ArrayList<Integer>();
        // No event is posted when the city was and stays null. Setting the same city again is
        // still announced.
        if (old != null || city != null) {
            EventBus.getDefault().post(new CityChangedEvent(city, isNew, currentInstanceCount));
        }
        // a removed city is announced to area listeners through its first forgotten level
        announceCleared(cleared, city != null);
    }

    /**
     * @param isNew a new choice forgets the area and address chosen under the old district
     */
    public void setSelectedMainArea(Area area, boolean isNew) {
        if (localData == null) {
            return;
        }
        Area old = localData.getMainArea();
        localData.setMainArea(area);
        // Clearing starts from the area level, so the district just set is kept.
        ArrayList<Integer> cleared = isNew ? clearFrom(AreaChangedEvent.TYPE_SUB_AREA) : new ArrayList<Integer>();
        // Removing the district already announces a missing district. The forgotten levels then
        // follow only when no district event went out, and then only the first of them.
        boolean announced = old != null || area != null;
        if (announced) {
            EventBus.getDefault().post(new AreaChangedEvent(area, isNew, AreaChangedEvent.TYPE_DISTRICT, currentInstanceCount));
        }
        if (area != null) {
            announceCleared(cleared, true);
        } else if (!announced) {
            announceCleared(cleared, false);
        }
    }

    /**
     * Sets the area; a chosen address stays (a saved address is applied address first, then its
     * area).
     */
    public void setSelectedSubArea(Area area, boolean isNew) {
        if (localData == null) {
            return;
        }
        Area old = localData.getSubArea();
        localData.setSubArea(area);
        // The address is not cleared here, unlike at the city and district levels.
        if (old != null || area != null) {
            EventBus.getDefault().post(new AreaChangedEvent(area, isNew, AreaChangedEvent.TYPE_SUB_AREA, currentInstanceCount));
        }
    }

    public void updateSelectedAddressArea(Area area, boolean isNew) {
        if (localData == null) {
            return;
        }
        Area old = localData.getAddressArea();
        localData.setAddressArea(area);
        if (old != null || area != null) {
            EventBus.getDefault().post(new AreaChangedEvent(area, isNew, AreaChangedEvent.TYPE_POLYGON_AREA, currentInstanceCount));
        }
    }

    /**
     * Takes an address found by the address search as the chosen address. It needs coordinates,
     * because requests locate polygon addresses by them; false (and nothing changed) without.
     */
    public boolean setPolygonArea(Area area) {
        // The coordinates are objects, so a null in either one rejects the address.
        if (localData == null || area == null || area.getLatitude() == null || area.getLongitude() == null) {
            return false;
        }
        updateSelectedAddressArea(area, true);
        return true;
    }

    /**
     * Forgets the selections from the given level down (district, area, address) and returns the
     * event types of those that were set.
     */
    private ArrayList<Integer> clearFrom(int type) {
        ArrayList<Integer> cleared = new ArrayList<>();
        // These comparisons rely on TYPE_DISTRICT being no greater than TYPE_SUB_AREA: a lower
        // type clears more levels.
        if (type <= AreaChangedEvent.TYPE_DISTRICT && localData.getMainArea() != null) {
            localData.setMainArea(null);
            cleared.add(AreaChangedEvent.TYPE_DISTRICT);
        }
        if (type <= AreaChangedEvent.TYPE_SUB_AREA && localData.getSubArea() != null) {
            localData.setSubArea(null);
            cleared.add(AreaChangedEvent.TYPE_SUB_AREA);
        }
        // The address is forgotten at every level.
        if (localData.getAddressArea() != null) {
            localData.setAddressArea(null);
            cleared.add(AreaChangedEvent.TYPE_POLYGON_AREA);
        }
        return cleared;
    }

    /**
     * After a new choice every forgotten level is announced (so displays clear). When a selection
     * was only removed, a single announcement is made: listeners of the global configuration react
     * to a missing area by leaving their screen, once.
     */
    private void announceCleared(ArrayList<Integer> cleared, boolean all) {
        for (Iterator<Integer> it = cleared.iterator(); it.hasNext(); ) {
            // The removal is announced as a new choice of nothing.
            EventBus.getDefault().post(new AreaChangedEvent(null, true, it.next(), currentInstanceCount));
            if (!all) {
                break;
            }
        }
    }

    // endregion

    // region GPS

    /**
     * Resolves a GPS fix to the country's areas: by address search (polygon countries) or by area
     * (the others). The result is applied like a user's choice (city, then district and area, or
     * the address), so the usual events follow. With no country chosen yet, the country is taken
     * from the device (SIM, network or locale) among the served countries, and its configuration
     * is loaded first.
     */
    public void setGoogleAddress(final double latitude, final double longitude) {
        if (localData == null) {
            return;
        }
        if (localData.getCountry() == null) {
            // Only the latest fix is kept; an earlier waiting one is replaced.
            pendingLocation = new double[]{latitude, longitude};
            findCountryOfDevice();
            return;
        }
        ApiConfiguration configuration = localData.getApiConfiguration();
        if (configuration == null) {
            pendingLocation = new double[]{latitude, longitude};
            loadCountryConfiguration(localData.getCountry().getCode());
            return;
        }
        // Replies are dropped if the data set was replaced, for example by a country change, while
        // the request ran.
        final CountryLocalData target = localData;
        if (configuration.isLocationPolygons()) {
            startLocalRequest(new GetReverseGeocodingPolygonRequest(latitude, longitude, loadingListener,
                    new VolleyListener<ServerAnswer<Area>>() {
                        @Override
                        public void onResponse(ServerAnswer<Area> answer) {
                            if (target == localData) {
                                // Only the first match is used. An empty list counts as not found
                                // and shows a message.
                                Area address = answer != null && !answer.getDataList().isEmpty() ? answer.getDataList().get(0) : null;
                                onAddressFound(address, latitude, longitude);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }).withLoadingForced());
        } else {
            startLocalRequest(new GetReverseGeocodingAreasRequest(latitude, longitude, loadingListener,
                    new VolleyListener<ServerAnswer<ReverseResponse>>() {
                        @Override
                        public void onResponse(ServerAnswer<ReverseResponse> answer) {
                            if (target == localData) {
                                ReverseResponse match = answer != null && !answer.getDataList().isEmpty() ? answer.getDataList().get(0) : null;
                                onAreaFound(match, latitude, longitude);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }).withLoadingForced());
        }
    }

    private void findCountryOfDevice() {
        final String deviceCountry = Utils.getUserCountry(getContext());
        startLocalRequest(new GetAllCountriesRequest(loadingListener, new VolleyListener<ArrayList<Country>>() {
            @Override
            public void onResponse(ArrayList<Country> countries) {
                Country country = Utils.getLocalCountry(null, deviceCountry, countries);
                // When only one country is served, it is taken even if the device country does not
                // match it.
                if (country == null && countries != null && countries.size() == 1) {
                    country = countries.get(0);
                }
                if (country != null) {
                    double[] location = pendingLocation;
                    updateCountryData(country);
                    // updateCountryData drops pending work; the fix waits for the configuration
                    pendingLocation = location;
                } else {
                    // Without a matching country the fix is dropped, not kept for a later choice.
                    pendingLocation = null;
                    showToast(R.string.NEXTGEN_ERROR_LOCATING);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                pendingLocation = null;
            }
        }).withLoadingForced());
    }

    /**
     * Polygon countries: the address found becomes the chosen address, after its city (and, where
     * the country has areas, its area).
     */
    private void onAddressFound(Area address, double latitude, double longitude) {
        if (address == null) {
            showToast(R.string.NEXTGEN_INVALID_ADDRESS_PLEASE_TRY_A_DIFFERENT_LOCATION);
            return;
        }
        // The reply may lack coordinates. The fix's own are used, because setPolygonArea rejects
        // an address without them.
        if (address.getLatitude() == null || address.getLongitude() == null) {
            address.setLatitude(latitude);
            address.setLongitude(longitude);
        }
        City city = null;
        // A city id of 0 or less names no city, so the current city is kept.
        if (address.getCityId() > 0) {
            City current = localData.getCity();
            // With the same city id the current city stays as it is, and nothing under it is
            // cleared.
            if (current != null && current.getId() == address.getCityId()) {
                city = current;
            } else {
                city = new City();
                city.setId(address.getCityId());
                city.setName(address.getCity());
                // A new city clears the district, area and address before the found ones are set.
                setSelectedCity(city, true);
            }
        }
        ApiConfiguration configuration = localData.getApiConfiguration();
        // The area is set only when the country has areas and the reply names one.
        if (configuration != null && configuration.isHasArea() && address.getAreaId() > 0) {
            Area area = new Area();
            area.setId(address.getAreaId());
            area.setName(address.getDistrict());
            // derived from the address, which is announced as the new choice below
            setSelectedSubArea(area, false);
        }
        // The address is set last, because setting a new city would otherwise clear it.
        setPolygonArea(address);
        if (trackChanges) {
            // Tracking reports the city just chosen, or else the one already set, which may be
            // null.
            GTMUtils.gpsSuccess(city != null ? city : localData.getCity(), latitude, longitude);
        }
    }

    /**
     * Area countries: the city and area found are chosen; with districts, the district holding the
     * area is looked up in the city's area list first.
     */
    private void onAreaFound(ReverseResponse match, final double latitude, final double longitude) {
        final Area area = match != null ? match.getArea() : null;
        if (area == null) {
            showToast(R.string.NEXTGEN_INVALID_ADDRESS_PLEASE_TRY_A_DIFFERENT_LOCATION);
            return;
        }
        City city = match.getCity();
        if (city != null) {
            City current = localData.getCity();
            // Only a different city id counts as new, so the same city keeps its selections while
            // its object is replaced.
            setSelectedCity(city, current == null || current.getId() != city.getId());
        }
        final City selectedCity = localData.getCity();
        if (trackChanges) {
            GTMUtils.gpsSuccess(selectedCity, latitude, longitude);
        }
        ApiConfiguration configuration = localData.getApiConfiguration();
        // With districts, the city's area list is needed to find which district holds the area.
        if (configuration != null && configuration.isHasDistrict() && selectedCity != null) {
            final CountryLocalData target = localData;
            startLocalRequest(new GetCityRequest(selectedCity, loadingListener, new VolleyListener<ServerAnswer<Area>>() {
                @Override
                public void onResponse(ServerAnswer<Area> answer) {
                    if (target == localData) {
                        applyDistrictAndArea(answer != null ? answer.getDataList() : null, area);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (target == localData) {
                        // If the list cannot be loaded, the area is still chosen, without a
                        // district.
                        setSelectedSubArea(area, true);
                    }
                }
            }).withLoadingForced());
        } else {
            setSelectedSubArea(area, true);
        }
    }

    /**
     * Finds the district that is the area or holds it, and chooses both. An area not in the list
     * is still chosen, without a district.
     */
    private void applyDistrictAndArea(ArrayList<Area> districts, Area area) {
        Area district = null;
        Area subArea = area;
        if (districts != null) {
            for (Area candidate : districts) {
                // The search stops after the first district that matched.
                if (district != null) {
                    break;
                }
                // The area found may itself be a district; it is then chosen as both district and
                // area.
                if (candidate.getId() == area.getId()) {
                    district = candidate;
                    subArea = candidate;
                } else if (candidate.getSubAreas() != null) {
                    for (Area child : candidate.getSubAreas()) {
                        if (child.getId() == area.getId()) {
                            district = candidate;
                            subArea = child;
                        }
                    }
                }
            }
        }
        if (district != null) {
            Area current = localData.getMainArea();
            // The same district id keeps the selections under it. A different id clears the area
            // and address first.
            setSelectedMainArea(district, current == null || current.getId() != district.getId());
        }
        // The area is set after the district, which would otherwise clear it.
        setSelectedSubArea(subArea, true);
    }

    // endregion

    /**
     * Cancels the requests this handler started that are still running, and a GPS fix still
     * waiting for them.
     */
    public void cancelAllLocalRequests() {
        // A fix waiting for one of these requests could not be resolved after the cancel.
        pendingLocation = null;
        ArrayList<JsonRequest<?>> running = new ArrayList<>(localRequests);
        localRequests.clear();
        for (JsonRequest<?> request : running) {
            // Requests that are already finished or cancelled are only dropped from the list.
            if (!request.isCanceled() && !request.hasHadResponseDelivered()) {
                request.cancel();
            }
        }
    }

    private void startLocalRequest(JsonRequest<?> request) {
        // forget the finished ones
        for (Iterator<JsonRequest<?>> it = localRequests.iterator(); it.hasNext(); ) {
            JsonRequest<?> done = it.next();
            if (done.isCanceled() || done.hasHadResponseDelivered()) {
                it.remove();
            }
        }
        // The tag carries this handler's number, so each instance's requests share one tag.
        request.setTag("AddressUtils_" + currentInstanceCount);
        localRequests.add(request);
        request.start();
    }

    /**
     * The activity of the screen using this handler, else the application.
     */
    private Context getContext() {
        Context context = null;
        // A fragment's activity is null while it is detached; the application context is used
        // then.
        if (loadingListener instanceof Fragment) {
            context = ((Fragment) loadingListener).getActivity();
        } else if (loadingListener instanceof Context) {
            context = (Context) loadingListener;
        }
        return context != null ? context : FoodpandaApplication.getAppContext();
    }

    private void showToast(int stringId) {
        Context context = getContext();
        if (context != null) {
            Utils.showToast(context, stringId);
        }
    }
}
