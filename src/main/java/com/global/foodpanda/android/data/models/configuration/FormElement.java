/*
 * Models one input field of a configurable form: its field name, label, validation string,
 * keyboard type, required flag, default value and picker type. Instances come from JSON through
 * Gson, from the three-argument constructor or from a Parcel, where writeToParcel and the Parcel
 * constructor share one field order. The static getElementForType goes through ConfigurationStore
 * to the current customer address form and picks an element there by picker type.
 */
package com.global.foodpanda.android.data.models.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.global.foodpanda.android.utils.ConfigurationStore;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class FormElement implements Parcelable
{
    @SerializedName("label")
    private String  label;

    @SerializedName("validation")
    private String  validation;

    @SerializedName("field_name")
    private String  fieldName;

    @SerializedName("keyboard_type")
    private String  keyboardType;

    @SerializedName("is_required")
    private boolean required;

    @SerializedName("default_value")
    private String  defaultValue;

    @SerializedName("picker_type")
    private String  pickerType;

    /**
     * Field-name values for address parts; PICKER_FIELDS groups all four.
     */
    public static final String FIELD_NAME_STREET_NAME = "address";

    public static final String FIELD_NAME_CITY = "city";

    public static final String FIELD_NAME_AREAS = "area";

    public static final String FIELD_NAME_DISTRICT = "district";

    public static final String PICKER_FIELDS[] = {
        FIELD_NAME_CITY, FIELD_NAME_AREAS, FIELD_NAME_STREET_NAME, FIELD_NAME_DISTRICT
                                                 };



    /**
     * Sets only label, validation and keyboard type; fieldName, defaultValue and pickerType stay
     * null and required stays false.
     */
    public FormElement(String label, String vaidation, String keyboardType)
    {
        this.label = label;
        this.validation = vaidation;
        this.keyboardType = keyboardType;
    }



    public FormElement(Parcel in)
    {
        // Reads in the order writeToParcel writes: fieldName first, then label, validation,
        // keyboardType, required as a 1/0 byte, defaultValue and pickerType.
        this.fieldName = in.readString();
        this.label = in.readString();
        this.validation = in.readString();
        this.keyboardType = in.readString();
        this.required = in.readByte() == 1;
        this.defaultValue = in.readString();
        this.pickerType = in.readString();

    }
    /**
     * Required by Parcelable; the parcel uses it to rebuild each element when FormConfiguration
     * reads its list back.
     */
    public static final Parcelable.Creator<FormElement> CREATOR   = new Creator<FormElement>()
                                                                  {

                                                                      @Override
                                                                      public FormElement createFromParcel(Parcel in)
                                                                      {
                                                                          return new FormElement(in);
                                                                      }

                                                                      @Override
                                                                      public FormElement[] newArray(int size)
                                                                      {
                                                                          return new FormElement[size];
                                                                      }

                                                                  };

    @Override
    public int describeContents()
    {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel out, int arg1)
    {
        // This order must match the Parcel constructor, because parcel values carry no names.
        out.writeString(fieldName);
        out.writeString(label);
        out.writeString(validation);
        out.writeString(keyboardType);
        out.writeByte((byte) (required ? 1 : 0));
        out.writeString(defaultValue);
        out.writeString(pickerType);
    }



    public String getLabel()
    {
        // Upper-cases the stored label on every call and leaves the field unchanged; label must be
        // non-null here.
        return label.toUpperCase(new Locale("en_US"));
    }



    public void setLabel(String label)
    {
        this.label = label;
    }



    public String getValidation()
    {
        return validation;
    }



    public void setValidation(String validation)
    {
        this.validation = validation;
    }



    public String getKeybordType()
    {
        return keyboardType;
    }



    public void setKeybordType(String keybordType)
    {
        this.keyboardType = keybordType;
    }



    public String getFieldName()
    {
        return fieldName;
    }



    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }



    public boolean getIsRequired()
    {
        return required;
    }



    public void setIsRequired(boolean required)
    {
        this.required = required;
    }



    public String getDefaultValue()
    {
        return defaultValue;
    }



    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }



    public String getPickerType()
    {
        return pickerType;
    }

    // Returns the last customer address form element whose picker type matches
    public static FormElement getElementForType(String pickerType)
    {
        // Stays null unless a matching element is found.
        FormElement targetElement = null;
        // Each link from ConfigurationStore down to the address form is null-checked, and
        // getConfiguration() is called again at each step rather than kept in a local.
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null
            && ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerAddressConfiguration() != null)
        {
            FormConfiguration addressConfig = ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerAddressConfiguration();

            if (addressConfig.getFormElements() != null)
            {
                for (FormElement element : addressConfig.getFormElements())
                {
                    // TextUtils.equals is null-safe, so a null argument matches elements whose
                    // pickerType is null. The loop never breaks, so a later match replaces an
                    // earlier one: with picker types city, area, city and the argument "city", the
                    // third element is returned.
                    if (TextUtils.equals(pickerType, element.pickerType))
                    {
                        targetElement = element;
                    }
                }
            }
        }
        // Null when the configuration chain is missing, the element list is null or no element
        // matches.
        return targetElement;

    }
}
