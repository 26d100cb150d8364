package com.global.foodpanda.android.data.models.reverseGeocoding;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.google.gson.annotations.SerializedName;

/**
 * One match of the area reverse geocoding: the city and the area a coordinate lies in.
 */
public class ReverseResponse {

    /**
     * Either field stays null when the match lacks it.
     */
    @SerializedName("city")
    private City city;
    @SerializedName("area")
    private Area area;

    public City getCity() {
        return city;
    }

    public Area getArea() {
        return area;
    }
}
