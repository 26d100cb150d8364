/*
 * Maps one product line of a vendor cart from JSON through Gson and carries it between Android
 * components as a Parcelable. Choices and toppings are merged into one cached optionals list. That
 * list feeds both the identifier string, which tells cart lines apart, and the readable summary
 * from toString. Price and display message can be built up by repeated calls, and the parcel
 * format depends on the field order in the constructor and in writeToParcel staying the same.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VendorCartProductResult implements Parcelable
{
    @SerializedName( value = "product_variation_id" )
    private int productVariationId;
    @SerializedName( value = "total_price" )
    private double totalPrice;
    @SerializedName( value = "total_price_before_discount" )
    private double priceBeforeDiscount;
    @SerializedName( value = "quantity" )
    private int quantity;
    @SerializedName( value = "name" )
    private String name;
    @SerializedName( value = "variation_name" )
    private String variationName;
    @SerializedName( value = "group_order_user_name" )
    private String groupOrderUserName;
    @SerializedName( value = "group_order_user_code" )
    private String groupOrderUserCode;
    @SerializedName( value = "is_available" )
    private boolean available;
    @SerializedName( value = "toppings" )
    private ArrayList<CartOption> toppings;
    @SerializedName( value = "choices" )
    private ArrayList<CartOption> choices;

    public VendorCartProductResult()
    {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field added or moved
     * must be changed in both places. A list that was written as null comes back as null here,
     * which lets getOptionals rebuild the merged list later.
     */
    protected VendorCartProductResult(Parcel in)
    {
        productVariationId = in.readInt();
        totalPrice = in.readDouble();
        priceBeforeDiscount = in.readDouble();
        quantity = in.readInt();
        name = in.readString();
        variationName = in.readString();
        groupOrderUserName = in.readString();
        groupOrderUserCode = in.readString();
        available = in.readByte() != 0;
        toppings = in.createTypedArrayList( CartOption.CREATOR );
        choices = in.createTypedArrayList( CartOption.CREATOR );
        optionals = in.createTypedArrayList( CartOption.CREATOR );
        displayMsg = in.readString();
    }

    public static final Creator<VendorCartProductResult> CREATOR = new Creator<VendorCartProductResult>()
    {
        @Override
        public VendorCartProductResult createFromParcel(Parcel in)
        {
            return new VendorCartProductResult( in );
        }

        @Override
        public VendorCartProductResult[] newArray(int size)
        {
            return new VendorCartProductResult[ size ];
        }
    };

    public int getProductVariationId()
    {
        return productVariationId;
    }

    public double getTotalPrice()
    {
        return totalPrice;
    }

    /**
     * Adds to the current total rather than replacing it, so calling it with 4.5 on a line that
     * already holds 10.0 leaves 14.5.
     */
    public void addTotalPrice( double mTotalPrice )
    {
        this.totalPrice += mTotalPrice;
    }

    public double getPriceBeforeDiscount()
    {
        return priceBeforeDiscount;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity( int quantity )
    {
        this.quantity = quantity;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public ArrayList<CartOption> getToppings()
    {
        return toppings;
    }

    public void setToppings( ArrayList<CartOption> toppings )
    {
        this.toppings = toppings;
    }

    public ArrayList<CartOption> getChoices()
    {
        return choices;
    }

    public void setChoices( ArrayList<CartOption> choices )
    {
        this.choices = choices;
    }

    public String getVariationName()
    {
        return variationName;
    }

    public String getGroupUserName()
    {
        return groupOrderUserName;
    }

    public void setGroupUserName( String name )
    {
        groupOrderUserName = name;
    }

    public void setGroupUserCode( String code )
    {
        groupOrderUserCode = code;
    }

    public String getGroupUserCode()
    {
        return groupOrderUserCode;
    }

    /**
     * These two fields are set locally or through the parcel; optionals starts as null until
     * getOptionals first fills it.
     */
    private String displayMsg;
    private ArrayList<CartOption> optionals;

    public String getDisplayMsg()
    {
        return displayMsg;
    }

    public void setDisplayMsg( String displayMsg )
    {
        this.displayMsg = displayMsg;
    }

    /**
     * Joins the new text to the previous message with a newline, so "A" followed by "B" gives
     * "A\nB".
     */
    public void appendDisplayMsg( String displayMsg )
    {
        this.displayMsg = this.displayMsg + "\n" + displayMsg;
    }

    public boolean isAvailable()
    {
        return available;
    }

    /**
     * Builds the merged list on first call, with choices first and then toppings, and caches it.
     * It never returns null. Once the list is built, later calls to setChoices or setToppings do
     * not change it.
     */
    public ArrayList<CartOption> getOptionals()
    {
        if( optionals == null )
        {
            optionals = new ArrayList<>();

            if( choices != null )
                optionals.addAll( choices );

            if( toppings != null )
                optionals.addAll( toppings );
        }
        return optionals;
    }

    /**
     * A non-empty group order user code becomes the whole identifier. Otherwise the identifier is
     * the variation id followed by "_" and each option id. For example, variation 42 with two
     * options gives "42_a_b", where a and b are the option ids in CartOption's sort order.
     */
    public String getProductIdentifier()
    {
        String identifier = "";
        if( !TextUtils.isEmpty( groupOrderUserCode ) )
        {
            identifier += groupOrderUserCode;
        }
        else
        {
            identifier += getProductVariationId();

            if( getOptionals() != null )
            {
                // Sorts the cached list in place, so two lines with the same options picked in a
                // different order get the same identifier. This also changes the order toString
                // shows afterwards.
                Collections.sort( getOptionals() );
                for( CartOption option : getOptionals() )
                    identifier += "_" + option.getId();
            }
        }

        return identifier;
    }

    @Override
    public String toString()
    {
        // Builds text such as "2 x Pizza (Large) Cheese, Olives". The quantity prefix appears only
        // when the quantity is above 1, and the variation and options parts appear only when they
        // are non-empty.
        String identifier = "";
        if( quantity > 1 )
            identifier += quantity + " x ";

        identifier += name;
        if( !TextUtils.isEmpty( variationName ) )
        {
            identifier += " (" + variationName + ")";
        }
        String toppings = getToppingsText( getOptionals() );
        if( !TextUtils.isEmpty( toppings ) )
        {
            identifier += ( " " + toppings );
        }
        return identifier;
    }

    public String getToppingsText( List<?> list )
    {
        // Joins the toString of each item with ", " and skips items whose text is empty, so no
        // stray separators appear. A null list gives an empty string.
        StringBuilder toppingsText = new StringBuilder();
        if( list != null )
        {
            boolean needComma = false;
            for( Object topping : list )
            {
                if( !TextUtils.isEmpty( topping.toString() ) )
                {
                    if( needComma )
                    {
                        toppingsText.append( ", " );
                    }
                    else
                    {
                        needComma = true;
                    }
                    toppingsText.append( topping.toString() );
                }
            }
        }
        return toppingsText.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; the available flag goes out as
     * one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt( productVariationId );
        dest.writeDouble( totalPrice );
        dest.writeDouble( priceBeforeDiscount );
        dest.writeInt( quantity );
        dest.writeString( name );
        dest.writeString( variationName );
        dest.writeString( groupOrderUserName );
        dest.writeString( groupOrderUserCode );
        dest.writeByte( (byte) ( available ? 1 : 0 ) );
        dest.writeTypedList( toppings );
        dest.writeTypedList( choices );
        dest.writeTypedList( optionals );
        dest.writeString( displayMsg );
    }
}
