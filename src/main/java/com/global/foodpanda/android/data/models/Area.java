/*
 * Models a delivery area or a picked location, with optional nested sub-areas, coordinates and
 * address parts. toJson turns it into either an area-id request or a coordinate request, depending
 * on configuration and the id. toString shows it according to the configured address display.
 * Identity follows the id when it is positive and falls back to coordinates otherwise, and
 * compareTo sorts by name ignoring case.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.global.foodpanda.android.data.models.vendors.ListElement;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Area implements Parcelable, ListElement, Comparable<Area> {

    @SerializedName("city")
    private String city;
    @SerializedName("district")
    private String district;
    @SerializedName("street")
    private String street;
    @SerializedName("house_number")
    private String houseNumber;
    @SerializedName("post_code")
    private String postCode;
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("sub_areas")
    private ArrayList<Area> subAreas;
    /**
     * Boxed so that an unset coordinate stays null; the AsPrimitive getters turn null into 0.
     */
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("formatted_address")
    private String formattedAddress;
    @SerializedName("short_formatted_address")
    private String shortFormattedAddress;
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("area_id")
    private int areaId;
    @SerializedName("extended_details_id")
    private String extendedDetailsId;

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    public Area() {
    }

    /**
     * Must read in the same order writeToParcel writes. shortFormattedAddress and
     * extendedDetailsId are not written, so they come back null after unparceling.
     */
    public Area(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Sub-areas are read with Area's class loader, so each nested Area is rebuilt recursively
        // through CREATOR.
        subAreas = in.readArrayList(Area.class.getClassLoader());
        city = in.readString();
        district = in.readString();
        street = in.readString();
        houseNumber = in.readString();
        postCode = in.readString();
        // readValue pairs with writeValue so that a null coordinate stays null instead of becoming
        // 0.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        formattedAddress = in.readString();
        cityId = in.readInt();
        areaId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeList(subAreas);
        parcel.writeString(city);
        parcel.writeString(district);
        parcel.writeString(street);
        parcel.writeString(houseNumber);
        parcel.writeString(postCode);
        parcel.writeValue(latitude);
        parcel.writeValue(longitude);
        parcel.writeString(formattedAddress);
        parcel.writeInt(cityId);
        parcel.writeInt(areaId);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getExtendedDetailsId() {
        return extendedDetailsId;
    }

    public void setExtendedDetailsId(String extendedDetailsId) {
        this.extendedDetailsId = extendedDetailsId;
    }

    /**
     * Returns 0 for an unset latitude, so 0 and missing look the same to callers of this getter.
     */
    public double getLatitudeAsPrimitive() {
        return latitude != null ? latitude : 0;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitudeAsPrimitive() {
        return longitude != null ? longitude : 0;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<Area> getSubAreas() {
        return subAreas;
    }

    public void setSubAreas(ArrayList<Area> subAreas) {
        this.subAreas = subAreas;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getShortFormattedAddress() {
        return shortFormattedAddress;
    }

    public void setShortFormattedAddress(String shortFormattedAddress) {
        this.shortFormattedAddress = shortFormattedAddress;
    }

    /**
     * Shows the formatted address, or the street when that is empty, only if the configuration
     * says addresses are used. Otherwise, or when both are empty, it uses the name. It can return
     * null when the street is null and the name is empty.
     */
    public String toString() {
        String formattedAddress = "";
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().isHasAddress()) {
            formattedAddress = !TextUtils.isEmpty(this.formattedAddress) ? this.formattedAddress : street;
        }
        formattedAddress = TextUtils.isEmpty(formattedAddress) && !TextUtils.isEmpty(name) ? name : formattedAddress;
        return formattedAddress;
    }

    @Override
    public int compareTo(Area another) {
        // Returns 0 if either side has no name. A null another is treated as having no name.
        int result = 0;
        final boolean thisNullName = name == null;
        final boolean otherNull = another == null || another.name == null;
        if (!thisNullName & !otherNull) {
            // Upper-casing both names in the default locale makes "abc" and "ABC" compare equal;
            // the result can vary with the device locale.
            result = (name.toUpperCase(Locale.getDefault())).compareTo(another.name.toUpperCase(Locale.getDefault()));
        }
        return result;
    }

    /**
     * Builds the location part of a request: coordinates when polygons are enabled or the id is
     * not positive, otherwise just the area id. Example: id 0 at 1.5, 2.5 gives location_type
     * polygon with those coordinates, while id 12 with polygons off gives location_type area and
     * area_id 12.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        // If any put throws JSONException, the exception is swallowed and the keys added before it
        // are returned.
        try {
            boolean locationPolygons = ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPolygons();
            if (locationPolygons || id <= 0) {
                result.put("location_type", "polygon");
                result.put("latitude", latitude);
                result.put("longitude", longitude);
            } else {
                result.put("location_type", "area");
                result.put("area_id", id);
            }
        } catch (JSONException ignore) {

        }

        return result;
    }

    /**
     * Positive ids hash by their decimal text. Other areas hash the coordinates joined by an
     * underscore, so id 0 at 1.5, 2.5 hashes "1.5_2.5", and unset coordinates count as 0.
     */
    @Override
    public int hashCode() {
        String idStr;
        if (id > 0) {
            idStr = "" + id;
        } else {
            idStr = getLatitudeAsPrimitive() + "_" + getLongitudeAsPrimitive();
        }
        return idStr.hashCode();
    }

    /**
     * A positive id on this side means only ids are compared. Otherwise both coordinates and the
     * formatted address must match, and non-Area objects fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Area) {
            if (id > 0) {
                return id == ((Area) o).id;
            } else {
                return getLatitudeAsPrimitive() == ((Area) o).getLatitudeAsPrimitive()
                        && getLongitudeAsPrimitive() == ((Area) o).getLongitudeAsPrimitive()
                        && TextUtils.equals(formattedAddress, ((Area) o).getFormattedAddress());
            }
        } else {
            return super.equals(o);
        }
    }
}
