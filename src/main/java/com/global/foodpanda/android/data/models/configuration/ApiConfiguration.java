/*
 * Holds the settings the app reads from a server configuration: locale and currency formatting,
 * how locations are looked up, the layouts of the customer, address and payment forms, opening
 * state and a set of feature flags. Gson fills the annotated fields from JSON keys, and the class
 * also implements Parcelable so a filled instance can be passed between Android components.
 * writeToParcel and the Parcel constructor walk one fixed field sequence, which differs from
 * declaration order, so the two must always change together. A few getters compute their value
 * instead of returning a field: getCountryCode derives and caches a code from defaultLanguageCode,
 * isHasArea folds in hasDistrict, the isLocation helpers classify the two location strings, and
 * isGroupOrderEnabled returns a constant.
 */
package com.global.foodpanda.android.data.models.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.data.models.ReloadConfiguration;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiConfiguration implements Parcelable
{

    @SerializedName("default_language_id")
    private int                              defaultLanguageId;

    @SerializedName("location_group_type")
    private String                           locationGroupType;

    @SerializedName("location_type")
    private String                           locationType;

    @SerializedName("currency_symbol")
    private String                           currencySymbol;

    /**
     * Both separators are single characters; in the parcel they travel boxed as Character through
     * writeValue and readValue.
     */
    @SerializedName("thousands_separator")
    private char                             thousandsSeparator;

    @SerializedName("decimal_separator")
    private char                             decimalSeparator;

    @SerializedName("is_terms_checkbox_checked_by_default")
    private boolean                          areTermsCheckedDefault;

    @SerializedName("payment_form_configuration")
    private FormConfiguration                paymentConfiguration;

    @SerializedName("customer_address_configuration")
    private FormConfiguration                customerAddressConfiguration;

    @SerializedName("customer_configuration")
    private FormConfiguration                customerConfiguration;

    /**
     * Kept as the raw string from the JSON; nothing in this class parses or formats it as a
     * number.
     */
    @SerializedName("minimum_order_value")
    private String                           minimumOrderValue;

    @SerializedName("has_customer_sms_confirmation")
    private boolean                          customerMobileConfirmation;

    @SerializedName("is_terms_checkbox_visible")
    private boolean                          showTermsCheckbox;

    @SerializedName("is_subareas_dropdown_visible")
    private boolean                          showSubAreasDropdown;

    @SerializedName("languages")
    private ArrayList<Language>              languages;

    @SerializedName("default_language_code")
    private String                           defaultLanguageCode;

    private String                           countryCode;

    /**
     * Stays 0 when the JSON omits the key, because the no-arg constructor leaves the int at its
     * default.
     */
    @SerializedName("number_of_decimal_digits")
    private int                              decimalDigits;

    @SerializedName("currency_symbol_position")
    private String                           currencySymbolPosition;

    @SerializedName("currency_symbol_iso")
    private String                           currencyIsoSymbol;

    @SerializedName("tracking")
    private Tracking                         tracking;

    /**
     * Read by both isOpened and isIsOpened and written by setIsOpened.
     */
    @SerializedName("is_opened")
    private boolean                          opened;

    @SerializedName("opens_at")
    private String                           willOpenAt;

    @SerializedName("timezone")
    private String                           timeZone;

    @SerializedName("location_has_city")
    private boolean                          hasCity;

    /**
     * Besides its own getter, a true value here also makes isHasArea return true.
     */
    @SerializedName("location_has_subarea")
    private boolean                          hasDistrict;

    @SerializedName("location_has_area")
    private boolean                          hasArea;

    @SerializedName("location_has_address")
    private boolean                          hasAddress;

    @SerializedName("is_country_code_mobile_visible")
    private boolean                          mobileCountryCodeEditable;

    @SerializedName("is_adyen3_d_s_enabled")
    private boolean                          adyen3dsEnabled;

    @SerializedName("is_adyen_recurring_enabled")
    private boolean                          adyenRecurringEnabled;

    /**
     * Set by Gson, setIsGroupOrderEnabled and the Parcel constructor, and written back out by
     * writeToParcel.
     */
    @SerializedName("is_group_order_enabled")
    private boolean                          groupOrderEnabled;

    /**
     * Starts as an empty list, so a freshly built instance returns an empty list rather than null
     * until Gson, the setter or a parcel replaces it.
     */
    @SerializedName("food_characteristic_available_filters")
    private ArrayList<FoodCharacteristic>    availableFoodCharacteristics = new ArrayList<>();

    @SerializedName("facebook_app_id")
    private String                           facebookId;

    @SerializedName("country_code_mobile")
    private String                           mobileCountryCode;

    @SerializedName("reload_configuration")
    private ReloadConfiguration              reloadConfiguration;

    /**
     * Encryption public key string, stored and returned as given; it is the last value in the
     * parcel layout.
     */
    @SerializedName("adyen_encryption_public_key")
    private String                           publicKey;

    @SerializedName("is_voucher_list_enabled")
    private boolean                          voucherListEnabled;

    @SerializedName("rating_popup_position")
    private String                           ratingLocation;

    /**
     * A value currencySymbolPosition can carry, exposed for callers to compare against.
     */
    public static final String               CURRENCY_POSITION_RIGHT    = "right";

    /**
     * Numeric location-mode codes 1 to 5; the isLocation methods below classify using the string
     * fields locationGroupType and locationType instead of these codes.
     */
    public static final int                  LOCATION_AREAS             = 1;

    public static final int                  LOCATION_DISTRICTS_AREAS   = 2;

    public static final int                  LOCATION_POLYGONS          = 3;

    public static final int                  LOCATION_POLYGONS_AREAS    = 4;

    public static final int                  LOCATION_POSTCODE          = 5;



    /**
     * Nested holder for a tracking id that Gson reads from the key criterio_id into criteoId. In
     * the parcel it is carried through Java serialization with writeSerializable and
     * readSerializable, and serialVersionUID fixes the stream version so bytes written earlier
     * stay readable while the class shape stays compatible.
     */
    public class Tracking implements Serializable
    {
        private static final long serialVersionUID = 3552671641565557703L;

        @SerializedName("criterio_id")
        private String            criteoId;



        /**
     * @return the criteoId
     */
        public String getCriteoId()
        {
            return criteoId;
        }


        /**
     * @param criteoId the criteoId to set
     */
        public void setCriteoId(String criteoId)
        {
            this.criteoId = criteoId;
        }

    }

    public String getLocationGroupType()
    {
        return locationGroupType;
    }



    public void setLocationGroupType(String locationGroupType)
    {
        this.locationGroupType = locationGroupType;
    }



    public String getLocationType()
    {
        return locationType;
    }



    public void setLocationType(String locationType)
    {
        this.locationType = locationType;
    }



    public String getCurrencySymbol()
    {
        return currencySymbol;
    }



    public void setCurrencySymbol(String currencySymbol)
    {
        this.currencySymbol = currencySymbol;
    }



    public char getThousandsSeparator()
    {
        return thousandsSeparator;
    }



    public void setThousandsSeparator(char thousandsSeparator)
    {
        this.thousandsSeparator = thousandsSeparator;
    }



    public char getDecimalSeparator()
    {
        return decimalSeparator;
    }



    public void setDecimalSeparator(char decimalSeparator)
    {
        this.decimalSeparator = decimalSeparator;
    }



    public int getDefaultLanguageId()
    {
        return defaultLanguageId;
    }



    public void setDefaultLanguageId(int defaultLanguageId)
    {
        this.defaultLanguageId = defaultLanguageId;
    }



    public boolean isAreTermsCheckedDefault()
    {
        return areTermsCheckedDefault;
    }



    public void setAreTermsCheckedDefault(boolean areTermsCheckedDefault)
    {
        this.areTermsCheckedDefault = areTermsCheckedDefault;
    }



    public FormConfiguration getCustomerConfiguration()
    {
        return customerConfiguration;
    }



    public void setCustomerConfiguration(FormConfiguration customerConfiguration)
    {
        this.customerConfiguration = customerConfiguration;
    }



    public FormConfiguration getCustomerAddressConfiguration()
    {
        return customerAddressConfiguration;
    }



    public void setCustomerAddressConfiguration(FormConfiguration customerAddressConfiguration)
    {
        this.customerAddressConfiguration = customerAddressConfiguration;
    }



    public String getMinimumOrderValue()
    {
        return minimumOrderValue;
    }



    public void setMinimumOrderValue(String minimumOrderValue)
    {
        this.minimumOrderValue = minimumOrderValue;
    }



    public boolean isCustomerMobileConfirmation()
    {
        return customerMobileConfirmation;
    }



    public void setCustomerMobileConfirmation(boolean customerMobileConfirmation)
    {
        this.customerMobileConfirmation = customerMobileConfirmation;
    }



    public boolean isShowTermsCheckbox()
    {
        return showTermsCheckbox;
    }



    public void setShowTermsCheckbox(boolean showTermsCheckbox)
    {
        this.showTermsCheckbox = showTermsCheckbox;
    }



    public boolean isShowSubAreasDropdown()
    {
        return showSubAreasDropdown;
    }



    public void setShowSubAreasDropdown(boolean showSubAreasDropdown)
    {
        this.showSubAreasDropdown = showSubAreasDropdown;
    }



    /**
     * Returns the stored list itself, so changes made by the caller show up in this configuration.
     */
    public ArrayList<Language> getLanguages()
    {
        return languages;
    }



    public void setLanguages(ArrayList<Language> languages)
    {
        this.languages = languages;
    }



    public String getDefaultLanguageCode()
    {
        return defaultLanguageCode;
    }



    public void setDefaultLanguageCode(String defaultLanguageCode)
    {
        this.defaultLanguageCode = defaultLanguageCode;
    }



    /**
     * @return the countryCode
     */
    public String getCountryCode()
    {
        // Lazily derives and caches the code: when countryCode is null and defaultLanguageCode is
        // set, Language.getCountryCodeLanguage maps the language code and the result is kept, so
        // later calls return it even if defaultLanguageCode changes afterwards. With a null
        // defaultLanguageCode the field is left alone and null is returned; a null result from the
        // mapping means the next call tries again.
        if(countryCode== null && defaultLanguageCode!= null)
        {
            countryCode = Language.getCountryCodeLanguage(defaultLanguageCode);
        }
        
        return countryCode;
    }



    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode(String countryCode)
    {
        // Passing null here makes the next getCountryCode call derive the code from
        // defaultLanguageCode again.
        this.countryCode = countryCode;
    }



    /**
     * @return the decimalDigits
     */
    public int getDecimalDigits()
    {
        return decimalDigits;
    }



    /**
     * @param decimalDigits the decimalDigits to set
     */
    public void setDecimalDigits(int decimalDigits)
    {
        this.decimalDigits = decimalDigits;
    }



    /**
     * @return the currencySymbolPosition
     */
    public String getCurrencySymbolPosition()
    {
        return currencySymbolPosition;
    }



    /**
     * @param currencySymbolPosition the currencySymbolPosition to set
     */
    public void setCurrencySymbolPosition(String currencySymbolPosition)
    {
        this.currencySymbolPosition = currencySymbolPosition;
    }



    /**
     * @return the currencyIsoSymbol
     */
    public String getCurrencyIsoSymbol()
    {
        return currencyIsoSymbol;
    }



    /**
     * @param currencyIsoSymbol the currencyIsoSymbol to set
     */
    public void setCurrencyIsoSymbol(String currencyIsoSymbol)
    {
        this.currencyIsoSymbol = currencyIsoSymbol;
    }



    /**
     * @return the tracking
     */
    public Tracking getTracking()
    {
        return tracking;
    }



    /**
     * @param tracking the tracking to set
     */
    public void setTracking(Tracking tracking)
    {
        this.tracking = tracking;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return the opened
     */
    public boolean isOpened()
    {
        // Same value as isIsOpened; both return the opened field.
        return opened;
    }



    /**
     * @return the willOpenAt
     */
    public String getWillOpenAt()
    {
        // The raw opens_at string; no parsing or time-zone conversion happens here, and timeZone
        // is held separately.
        return willOpenAt;
    }



    /**
     * @param willOpenAt the willOpenAt to set
     */
    public void setWillOpenAt(String willOpenAt)
    {
        this.willOpenAt = willOpenAt;
    }



    /**
     * @return the timeZone
     */
    public String getTimeZone()
    {
        return timeZone;
    }



    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }



    /**
     * @return the hasCity
     */
    public boolean isHasCity()
    {
        return hasCity;
    }



    /**
     * @param hasCity the hasCity to set
     */
    public void setHasCity(boolean hasCity)
    {
        this.hasCity = hasCity;
    }



    /**
     * @return the hasDistrict
     */
    public boolean isHasDistrict()
    {
        return hasDistrict;
    }



    /**
     * @param hasDistrict the hasDistrict to set
     */
    public void setHasDistrict(boolean hasDistrict)
    {
        this.hasDistrict = hasDistrict;
    }



    /**
     * @return true if the location has an area or a district
     */
    public boolean isHasArea()
    {
        // Example: hasArea false with hasDistrict true gives true. writeToParcel stores the raw
        // hasArea, so this combination is recomputed after unparceling rather than saved.
        return hasArea || hasDistrict;
    }



    /**
     * @param hasArea the hasArea to set
     */
    public void setHasArea(boolean hasArea)
    {
        // Clearing hasArea does not make isHasArea false while hasDistrict is still true.
        this.hasArea = hasArea;
    }



    /**
     * @return the hasAddress
     */
    public boolean isHasAddress()
    {
        return hasAddress;
    }



    /**
     * @param hasAddress the hasAddress to set
     */
    public void setHasAddress(boolean hasAddress)
    {
        this.hasAddress = hasAddress;
    }



    /**
     * @return always true; the stored groupOrderEnabled flag is ignored
     */
    public boolean isGroupOrderEnabled()
    {
        return true;
    }



    /**
     * @param isGroupOrderEnabled the isGroupOrderEnabled to set
     */
    public void setIsGroupOrderEnabled(boolean isGroupOrderEnabled)
    {
        // The value stored here still travels through writeToParcel and the Parcel constructor.
        this.groupOrderEnabled = isGroupOrderEnabled;
    }



    public boolean isIsOpened()
    {
        return opened;
    }



    public void setIsOpened(boolean isOpened)
    {
        this.opened = isOpened;
    }



    /**
     * @return the mobileCountryCodeEditable
     */
    public boolean isMobileCountryCodeEditable()
    {
        return mobileCountryCodeEditable;
    }



    /**
     * @param isMobileCountryCodeEditable the mobileCountryCodeEditable to set
     */
    public void setMobileCountryCodeEditable(boolean isMobileCountryCodeEditable)
    {
        this.mobileCountryCodeEditable = isMobileCountryCodeEditable;
    }



    public boolean isLocationPolygons()
    {
        // Calling equals on the constant keeps this null-safe: a null locationGroupType gives
        // false.
        return "polygon".equals(getLocationGroupType());
    }



    public boolean isLocationPostcode()
    {
        // Polygon grouping takes precedence: group type "polygon" with location type "postcode"
        // gives false, and the result is true only for a non-polygon group whose location type is
        // "postcode".
        return !isLocationPolygons() && "postcode".equals(getLocationType());
    }



    public boolean isLocationAreas()
    {
        // Checks only locationGroupType, so with group "area" and type "postcode" both this and
        // isLocationPostcode return true.
        return "area".equals(getLocationGroupType());
    }



    /**
     * @return the availableFoodCharacteristics
     */
    public ArrayList<FoodCharacteristic> getAvalibleFoodCharacteristics()
    {
        // Returns the stored list itself, not a copy.
        return availableFoodCharacteristics;
    }



    /**
     * @param foodCharacteristics the availableFoodCharacteristics to set
     */
    public void setAvalibleFoodCharacteristics(ArrayList<FoodCharacteristic> foodCharacteristics)
    {
        this.availableFoodCharacteristics = foodCharacteristics;
    }



    /**
     * @return the adyen3dsEnabled
     */
    public boolean isAdyen3dsEnabled()
    {
        return adyen3dsEnabled;
    }



    /**
     * @param adyen3dsEnabled the adyen3dsEnabled to set
     */
    public void setAdyen3dsEnabled(boolean adyen3dsEnabled)
    {
        this.adyen3dsEnabled = adyen3dsEnabled;
    }



    /**
     * @return the adyenRecurringEnabled
     */
    public boolean isAdyenRecuringEnabled()
    {
        return adyenRecurringEnabled;
    }



    /**
     * @param adyenRecurringEnabled the adyenRecurringEnabled to set
     */
    public void setAdyenRecuringEnabled(boolean adyenRecurringEnabled)
    {
        this.adyenRecurringEnabled = adyenRecurringEnabled;
    }



    /**
     * Leaves every field at its default except availableFoodCharacteristics, which its initializer
     * sets to an empty list.
     */
    public ApiConfiguration()
    {
    }



    /**
     * @return the paymentConfiguration
     */
    public FormConfiguration getPaymentConfiguration()
    {
        // There is no setter for this field; its value comes from the JSON or from the parcel.
        return paymentConfiguration;
    }



    /**
     * Like paymentConfiguration, facebookId, mobileCountryCode and voucherListEnabled have getters
     * but no setters in this class.
     */
    public String getFacebookId()
    {
        return facebookId;
    }



    public String getMobileCountryCode()
    {
        return mobileCountryCode;
    }



    public ReloadConfiguration getReloadConfiguration()
    {
        return reloadConfiguration;
    }



    public void setReloadConfiguration(ReloadConfiguration reloadConfiguration)
    {
        this.reloadConfiguration = reloadConfiguration;
    }



    /**
     * @return the voucherListEnabled
     */
    public boolean isVouchersListEnabled()
    {
        return voucherListEnabled;
    }

    
    
    /**
     * @return the ratingLocation
     */
    public String getRatingLocation()
    {
        return ratingLocation;
    }



    
    /**
     * @param ratingLocation the ratingLocation to set
     */
    public void setRatingLocation(String ratingLocation)
    {
        this.ratingLocation = ratingLocation;
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values are positional
     * and carry no keys, so a read that is moved, added or dropped shifts every later value into
     * the wrong field. The sequence starts with countryCode and ends with publicKey.
     */
    public ApiConfiguration(Parcel in)
    {
        this.countryCode = in.readString();
        this.defaultLanguageCode = in.readString();
        this.defaultLanguageId = in.readInt();
        this.locationGroupType = in.readString();
        this.locationType = in.readString();
        this.currencySymbol = in.readString();
        // readValue returns the boxed Character that writeValue stored, and the assignment unboxes
        // it back to char.
        this.thousandsSeparator = (Character) in.readValue(Character.class.getClassLoader());
        this.decimalSeparator = (Character) in.readValue(Character.class.getClassLoader());
        this.decimalDigits = in.readInt();
        this.currencySymbolPosition = in.readString();
        this.minimumOrderValue = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any other byte reads as
        // false.
        this.customerMobileConfirmation = in.readByte() == 1;
        this.showTermsCheckbox = in.readByte() == 1;
        this.showSubAreasDropdown = in.readByte() == 1;
        // readArrayList rebuilds the list using Language's class loader; a list written as null
        // comes back as null.
        this.languages = in.readArrayList(Language.class.getClassLoader());
        this.areTermsCheckedDefault = in.readByte() == 1;
        // The three form configurations are read with readParcelable, which gives back null where
        // null was written.
        this.customerConfiguration = in.readParcelable(FormConfiguration.class.getClassLoader());
        this.customerAddressConfiguration = in.readParcelable(FormConfiguration.class.getClassLoader());
        this.paymentConfiguration = in.readParcelable(FormConfiguration.class.getClassLoader());
        this.currencyIsoSymbol = in.readString();
        // Restored through Java serialization; the cast matches the Tracking object that
        // writeSerializable wrote.
        this.tracking = (Tracking) in.readSerializable();
        this.opened = in.readByte() == 1;
        this.willOpenAt = in.readString();
        this.timeZone = in.readString();
        this.hasCity = in.readByte() == 1;
        this.hasDistrict = in.readByte() == 1;
        this.hasArea = in.readByte() == 1;
        this.hasAddress = in.readByte() == 1;
        this.mobileCountryCodeEditable = in.readByte() == 1;
        // May come back null if null was written, replacing the empty-list default.
        this.availableFoodCharacteristics = in.readArrayList(FoodCharacteristic.class.getClassLoader());
        this.adyen3dsEnabled = in.readByte() == 1;
        this.adyenRecurringEnabled = in.readByte() == 1;
        this.groupOrderEnabled = in.readByte() == 1;
        this.facebookId = in.readString();
        this.mobileCountryCode = in.readString();
        this.reloadConfiguration = in.readParcelable(ReloadConfiguration.class.getClassLoader());
        this.voucherListEnabled = in.readByte() == 1;
        this.ratingLocation = in.readString();
        this.publicKey = in.readString();

    }

    /**
     * Parcelable requires this static CREATOR: createFromParcel hands the parcel to the Parcel
     * constructor, and newArray provides typed arrays when arrays of this class are unparceled.
     */
    public static final Parcelable.Creator<ApiConfiguration> CREATOR = new Creator<ApiConfiguration>()
                                                                     {

                                                                         @Override
                                                                         public ApiConfiguration createFromParcel(Parcel in)
                                                                         {
                                                                             return new ApiConfiguration(in);
                                                                         }

                                                                         @Override
                                                                         public ApiConfiguration[] newArray(int size)
                                                                         {
                                                                             return new ApiConfiguration[size];
                                                                         }

                                                                     };



    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }



    /**
     * Writes fields in the fixed order the Parcel constructor reads them, so a new field must be
     * added at the same position in both methods. Fields are written directly, so countryCode goes
     * out as stored even if getCountryCode has not yet derived it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {

        out.writeString(countryCode);
        out.writeString(defaultLanguageCode);
        out.writeInt(defaultLanguageId);
        out.writeString(locationGroupType);
        out.writeString(locationType);
        out.writeString(currencySymbol);
        // writeValue boxes the char to Character and tags its type so readValue can rebuild it.
        out.writeValue(thousandsSeparator);
        out.writeValue(decimalSeparator);
        out.writeInt(decimalDigits);
        out.writeString(currencySymbolPosition);
        out.writeString(minimumOrderValue);
        out.writeByte((byte) (customerMobileConfirmation ? 1 : 0));
        out.writeByte((byte) (showTermsCheckbox ? 1 : 0));
        out.writeByte((byte) (showSubAreasDropdown ? 1 : 0));
        // writeList writes each element with writeValue, so Language elements must be of a type
        // Parcel can write.
        out.writeList(languages);
        out.writeByte((byte) (areTermsCheckedDefault ? 1 : 0));
        out.writeParcelable(customerConfiguration, flags);
        out.writeParcelable(customerAddressConfiguration, flags);
        out.writeParcelable(paymentConfiguration, flags);

        out.writeString(currencyIsoSymbol);
        // Java-serialized into the parcel; a null tracking is written as null and read back as
        // null.
        out.writeSerializable(tracking);

        out.writeByte((byte) (opened ? 1 : 0));
        out.writeString(willOpenAt);
        out.writeString(timeZone);
        out.writeByte((byte) (hasCity ? 1 : 0));
        out.writeByte((byte) (hasDistrict ? 1 : 0));
        out.writeByte((byte) (hasArea ? 1 : 0));
        out.writeByte((byte) (hasAddress ? 1 : 0));
        out.writeByte((byte) (mobileCountryCodeEditable ? 1 : 0));
        out.writeList(availableFoodCharacteristics);
        out.writeByte((byte) (adyen3dsEnabled ? 1 : 0));
        out.writeByte((byte) (adyenRecurringEnabled ? 1 : 0));
        out.writeByte((byte) (groupOrderEnabled ? 1 : 0));
        out.writeString(facebookId);
        out.writeString(mobileCountryCode);
        out.writeParcelable(reloadConfiguration, flags);
        out.writeByte((byte) (voucherListEnabled ? 1 : 0));
        out.writeString(ratingLocation);
        out.writeString(publicKey);

    }

}
