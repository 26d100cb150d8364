/*
 * Holds the user's chosen country, city, three area slots, API configuration and language, and
 * passes them between Android components as a Parcelable. setCountry also saves the country's code
 * and URL to shared preferences, and setConfiguration may rewrite the rating location, so these
 * two setters do more than assign. Equality comes from a string built from the area, city and
 * language ids and the country code, so the configuration never affects equals or hashCode.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;

public class CountryLocalData implements Parcelable {

    private Country countryId;

    private Area subArea;
    private Area addressArea;
    private Area mainArea;

    private City city;

    private ApiConfiguration apiConfiguration;

    private Language language;

    public CountryLocalData() {
    }

    public CountryLocalData(Parcel parcel) {
        countryId = parcel.readParcelable(Country.class.getClassLoader());
        city = parcel.readParcelable(City.class.getClassLoader());
        mainArea = parcel.readParcelable(Area.class.getClassLoader());
        subArea = parcel.readParcelable(Area.class.getClassLoader());
        addressArea = parcel.readParcelable(Area.class.getClassLoader());
        apiConfiguration = parcel.readParcelable(ApiConfiguration.class.getClassLoader());
        language = parcel.readParcelable(Language.class.getClassLoader());
    }

    public Country getCountry() {
        return countryId;
    }

    public void setCountry(Country country) {
        this.countryId = country;
        // A null country clears the field but leaves the stored preference values untouched; only
        // a non-null country pushes its code and URL into preferences.
        if (country != null) {
            SharedPreferencesData.updateCountryData(country.getCode(), country.getUrl());
        }
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Area getMainArea() {
        return mainArea;
    }

    public void setMainArea(Area mainArea) {
        this.mainArea = mainArea;
    }

    public Area getSubArea() {
        return subArea;
    }

    public void setSubArea(Area subArea) {
        this.subArea = subArea;
    }

    public Area getAddressArea() {
        return addressArea;
    }

    public void setAddressArea(Area addressArea) {
        this.addressArea = addressArea;
    }

    public Area getSelectedArea() {
        // The address area wins when the configuration reports an address or when an address area
        // is set; otherwise the sub area is returned. With hasAddress true and no address area,
        // the result is null even if a sub area exists.
        boolean useAddressArea = apiConfiguration != null && apiConfiguration.isHasAddress();
        useAddressArea = useAddressArea || addressArea != null;
        Area activeArea = useAddressArea ? addressArea : subArea;
        return activeArea;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public void setConfiguration(ApiConfiguration apiConfiguration) {
        this.apiConfiguration = apiConfiguration;
        // A rating location of "home", in any letter case, is rewritten to "search" on the stored
        // configuration object; instances rebuilt from a Parcel skip this step.
        if ("home".equalsIgnoreCase(this.apiConfiguration.getRatingLocation()))
            this.apiConfiguration.setRatingLocation("search");
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    @Override
    public int hashCode() {
        // Puts an underscore after each slot and uses an empty string for a null one, so address
        // 5, no sub area, main 3, city 7, language 2 and country code "xx" give "5__3_7_2_xx_",
        // whose String hash is returned.
        String hash = "";
        hash += addressArea != null ? addressArea.getId() : "";
        hash += "_";
        hash += subArea != null ? subArea.getId() : "";
        hash += "_";
        hash += mainArea != null ? mainArea.getId() : "";
        hash += "_";
        hash += city != null ? city.getId() : "";
        hash += "_";
        hash += language != null ? language.getId() : "";
        hash += "_";
        hash += countryId != null ? countryId.getCode() : "";
        hash += "_";
        return hash.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CountryLocalData) {
            // Two instances count as equal whenever their hash codes match; any other type falls
            // back to Object's identity comparison.
            return hashCode() == obj.hashCode();
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor exactly; reordering
        // either side shifts every later field.
        parcel.writeParcelable(countryId, i);
        parcel.writeParcelable(city, i);
        parcel.writeParcelable(mainArea, i);
        parcel.writeParcelable(subArea, i);
        parcel.writeParcelable(addressArea, i);
        parcel.writeParcelable(apiConfiguration, i);
        parcel.writeParcelable(language, i);
    }

    public static final Parcelable.Creator<CountryLocalData> CREATOR = new Parcelable.Creator<CountryLocalData>() {
        @Override
        public CountryLocalData createFromParcel(Parcel parcel) {
            return new CountryLocalData(parcel);
        }

        @Override
        public CountryLocalData[] newArray(int i) {
            return new CountryLocalData[i];
        }
    };

    @Override
    public CountryLocalData clone() {
        // Copies field references only, so the copy shares the same Country, Area and
        // configuration objects and skips the preferences write done by setCountry.
        CountryLocalData dest = new CountryLocalData();
        dest.apiConfiguration = apiConfiguration;
        dest.subArea = subArea;
        dest.addressArea = addressArea;
        dest.city = city;
        dest.countryId = countryId;
        dest.language = language;
        dest.mainArea = mainArea;
        return dest;
    }
}
