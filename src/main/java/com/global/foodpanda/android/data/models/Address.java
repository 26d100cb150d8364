/*
 * Models a saved customer address. Gson turns server JSON into it through ADDRESS_DESERIALIZER,
 * which fills the typed fields and also copies each top-level value that reads as text into a
 * string map. The city, street and area name getters ask FormElement which map key holds each kind
 * of value. convertAddress, getCity and getTopArea reuse those getters to build Area and City
 * objects. Parcel support writes and reads the fields in one fixed order, equality uses only the
 * id, and sorting puts deliverable addresses first.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class Address implements Parcelable, Comparable<Address> {

    @SerializedName("id")
    private int id;
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("area_id")
    private int areaId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("post_code")
    private String postCode;
    @SerializedName("is_delivery_available")
    private boolean deliveryAvailable = true;
    /**
     * Has no SerializedName and is keyed by the raw JSON keys. It is filled only by
     * ADDRESS_DESERIALIZER or from a Parcel, so it is null on an address made with the no-arg
     * constructor, which the name getters check for.
     */
    private Map<String, String> fieldsAsMap;
    @SerializedName("formatted_customer_address")
    private String formattedAddress;

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Reads each known key only if it is present, so a missing key keeps the field's default. A
     * present JSON null maps to 0 for numbers, null for strings and true for delivery
     * availability. Example: {"id": null, "city_id": 7} gives id 0 and cityId 7.
     */
    public static JsonDeserializer<Address> ADDRESS_DESERIALIZER = new JsonDeserializer<Address>() {
        @Override
        public Address deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The cast expects a JSON object; any other element makes it throw ClassCastException.
            JsonObject jsonObject = (JsonObject) json;
            Address address = new Address();
            if (jsonObject.has("id")) {
                JsonElement idElement = jsonObject.get("id");
                address.setId(!idElement.isJsonNull() ? idElement.getAsInt() : 0);
            }
            if (jsonObject.has("city_id")) {
                JsonElement cityIdElement = jsonObject.get("city_id");
                address.setCityId(!cityIdElement.isJsonNull() ? cityIdElement.getAsInt() : 0);
            }
            if (jsonObject.has("area_id")) {
                JsonElement areaIdElement = jsonObject.get("area_id");
                address.setAreaId(!areaIdElement.isJsonNull() ? areaIdElement.getAsInt() : 0);
            }
            if (jsonObject.has("latitude")) {
                JsonElement latitudeElement = jsonObject.get("latitude");
                address.setLatitude(!latitudeElement.isJsonNull() ? latitudeElement.getAsDouble() : 0);
            }
            if (jsonObject.has("longitude")) {
                JsonElement longitudeElement = jsonObject.get("longitude");
                address.setLongitude(!longitudeElement.isJsonNull() ? longitudeElement.getAsDouble() : 0);
            }
            if (jsonObject.has("postcode")) {
                JsonElement postCode = jsonObject.get("postcode");
                address.postCode = !postCode.isJsonNull() ? postCode.getAsString() : null;
            }
            if (jsonObject.has("is_delivery_available")) {
                JsonElement isDeliveryAvailable = jsonObject.get("is_delivery_available");
                address.setDeliveryAvailable(!isDeliveryAvailable.isJsonNull() ? isDeliveryAvailable.getAsBoolean() : true);
            }
            if (jsonObject.has("formatted_customer_address")) {
                JsonElement formattedAddressElement = jsonObject.get("formatted_customer_address");
                address.setFormattedAddress(!formattedAddressElement.isJsonNull() ? formattedAddressElement.getAsString() : null);
            }

            // Copies every top-level entry as text, including the keys already read above, so
            // form-driven lookups can find any field by its JSON key; a JSON null becomes an empty
            // string.
            address.fieldsAsMap = new ArrayMap<>();
            Set<Map.Entry<String, JsonElement>> jsonSet = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> setItem : jsonSet) {
                String key = setItem.getKey();
                JsonElement jsonItem = setItem.getValue();
                // Values that cannot be read as one string, such as nested objects or arrays not
                // holding exactly one element, throw here and are left out of the map instead of
                // failing the whole address.
                try {
                    String value = jsonItem.isJsonNull() ? "" : jsonItem.getAsString();
                    address.fieldsAsMap.put(key, value);
                } catch (ClassCastException ignore) {
                } catch (IllegalStateException ignore) {
                } catch (UnsupportedOperationException ignore) {
                }
            }
            return address;
        }
    };

    public Address() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    public Address(Parcel in) {
        id = in.readInt();
        cityId = in.readInt();
        areaId = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        postCode = in.readString();
        deliveryAvailable = in.readByte() != 0;
        fieldsAsMap = in.readHashMap(String.class.getClassLoader());
        formattedAddress = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public Map<String, String> getFieldsAsMap() {
        return fieldsAsMap;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public void setDeliveryAvailable(boolean availableForDelivery) {
        deliveryAvailable = availableForDelivery;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    /**
     * Asks the configured form element of type city which key it uses, then looks that key up in
     * the map. It returns null when no such element exists, the map was never filled or the key is
     * absent. Example: if the city element's field name is "city" and the JSON held "city": "X",
     * this returns "X".
     */
    public String getCityName() {
        FormElement cityFormElement = FormElement.getElementForType("city");
        return cityFormElement != null && fieldsAsMap != null ? fieldsAsMap.get(cityFormElement.getFieldName()) : null;
    }

    /**
     * Same lookup as getCityName, using the address form element; getAreaName below does the same
     * with the area element.
     */
    public String getStreetName() {
        FormElement cityFormElement = FormElement.getElementForType("address");
        return cityFormElement != null && fieldsAsMap != null ? fieldsAsMap.get(cityFormElement.getFieldName()) : null;
    }

    public String getAreaName() {
        FormElement cityFormElement = FormElement.getElementForType("area");
        return cityFormElement != null && fieldsAsMap != null ? fieldsAsMap.get(cityFormElement.getFieldName()) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(cityId);
        parcel.writeInt(areaId);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(postCode);
        parcel.writeByte((byte) (deliveryAvailable ? 1 : 0));
        // writeMap paired with readHashMap means an unparceled address holds a HashMap, not the
        // ArrayMap the deserializer builds.
        parcel.writeMap(fieldsAsMap);
        parcel.writeString(formattedAddress);
    }

    /**
     * Builds a new Area in which areaId becomes the Area's id. City, street and area name come
     * from the form-driven map lookups, so they are null whenever those lookups find nothing.
     */
    public Area convertAddress() {
        Area area = new Area();
        area.setCity(getCityName());
        area.setCityId(cityId);
        area.setId(areaId);
        area.setLatitude(latitude);
        area.setLongitude(longitude);
        area.setStreet(getStreetName());
        area.setPostCode(postCode);
        area.setName(getAreaName());
        return area;
    }

    /**
     * Partial City with only id and name set; its main areas stay null.
     */
    public City getCity() {
        City city = new City();
        city.setId(cityId);
        city.setName(getCityName());
        return city;
    }

    /**
     * Partial Area carrying only the area id and the area name.
     */
    public Area getTopArea() {
        Area area = new Area();
        area.setId(areaId);
        area.setName(getAreaName());
        return area;
    }

    /**
     * The hash is the id itself, so equals below treats two addresses with the same id as equal
     * whatever their other fields hold; all addresses with id 0 compare equal.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && hashCode() == o.hashCode();
    }

    /**
     * Puts deliverable addresses before undeliverable ones and reports all other pairs as equal,
     * so a stable sort keeps the original order inside each group.
     */
    @Override
    public int compareTo(Address another) {
        if (deliveryAvailable && !another.deliveryAvailable) {
            return -1;
        } else if (!deliveryAvailable && another.deliveryAvailable) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Prefers the server-formatted address, then the street name from the map, and falls back to
     * an empty string, so this never returns null.
     */
    @Override
    public String toString() {
        return formattedAddress != null ? formattedAddress : (getStreetName() != null ? getStreetName() : "");
    }
}
