/*
 * Describes one configurable form as a list of FormElement entries plus a list-template string,
 * which Gson fills from form_elements and list_template. It is a Parcelable so it can be nested
 * inside ApiConfiguration's parcel. The Parcel constructor and writeToParcel handle the two values
 * in the same order, elements first and then the template, and must stay in step.
 */
package com.global.foodpanda.android.data.models.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FormConfiguration implements Parcelable
{
    @SerializedName("form_elements")
    private ArrayList<FormElement> formElements;

    @SerializedName("list_template")
    private String listTemplate;



    public String getListTemplate()
    {
        return listTemplate;
    }



    public void setListTemplate(String listTemplate)
    {
        this.listTemplate = listTemplate;
    }



    /**
     * Stores the given list itself, so later changes made through either reference are shared.
     */
    public void setFormElements(ArrayList<FormElement> elements)
    {
        this.formElements = elements;
    }



    public ArrayList<FormElement> getFormElements()
    {
        return formElements;
    }

    public FormConfiguration(Parcel in)
    {
        // Reads the element list using FormElement's class loader; a list written as null comes
        // back as null.
        this.formElements = in.readArrayList(FormElement.class.getClassLoader());
        this.listTemplate = in.readString();
    }

    public static final Parcelable.Creator<FormConfiguration> CREATOR = new Creator<FormConfiguration>()
                                                                      {

                                                                          @Override
                                                                          public FormConfiguration createFromParcel(Parcel in)
                                                                          {
                                                                              return new FormConfiguration(in);
                                                                          }

                                                                          @Override
                                                                          public FormConfiguration[] newArray(int size)
                                                                          {
                                                                              return new FormConfiguration[size];
                                                                          }

                                                                      };



    @Override
    public int describeContents()
    {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // writeList writes each FormElement through writeValue, which handles it as a Parcelable
        // using its CREATOR.
        out.writeList(formElements);
        out.writeString(listTemplate);
    }
}
