/*
 * Describes a voucher returned by the API, with its code, type, value, valid dates and minimum
 * order value. It is passed between components as a Parcelable. toString turns it into display
 * text that depends on the type: a negative currency amount, a negative percentage, or a
 * translated label for free delivery or a free gift. Dates travel through the parcel as epoch
 * milliseconds.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Class with Voucher information.
 */
public class Voucher implements Parcelable
{
    /**
     * The TYPE constants are the type strings that toString compares against, ignoring case.
     */
    public static final String exception        = "ApiVoucher";
    public static final String TYPE_AMOUNT      = "amount";
    public static final String TYPE_FREEDELIVERY= "delivery_fee";
    public static final String TYPE_GIFT        = "free_gift";
    public static final String TYPE_PERCENT     = "percentage";
    /** ID */
    @SerializedName( value = "id" )
    private int id;

    /** Voucher code */
    @SerializedName( value = "code" )
    private String code;

    /** Voucher type */
    @SerializedName( value = "type" )
    private String type;

    /** value type */
    @SerializedName( value = "value_type" )
    private String valueType;

    /** value */
    @SerializedName( value = "value" )
    private String value;

    /** Customer Code to be applied */
    @SerializedName( value = "customer_code" )
    private String customerCode;

    /** Promotional start date */
    @SerializedName( value = "start_date" )
    private Date startDate;

    /** Promotional end date */
    @SerializedName( value = "end_date" )
    private Date endDate;

    /** Minimum value to be applied on voucher */
    @SerializedName( value = "minimum_order_value" )
    private double minimumOrderValue;

    public Voucher()
    {
        super();
    }

    /**
     * Reads in the same order as writeToParcel; valueType comes last even though it is declared
     * earlier.
     */
    public Voucher(Parcel in)
    {
        this.id = in.readInt();
        this.type = in.readString();
        this.code = in.readString();
        this.value = in.readString();
        this.customerCode = in.readString();
        // Zero stands for a missing date, so a date of exactly the epoch also comes back as null.
        long date = in.readLong();
        if( date != 0 )
        {
            this.startDate = new Date( date );
        }
        else
        {
            this.startDate = null;
        }
        date = in.readLong();
        if( date != 0 )
        {
            this.endDate = new Date( date );
        }
        else
        {
            this.endDate = null;
        }
        this.minimumOrderValue = in.readDouble();
        this.valueType = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt( this.id );
        dest.writeString( this.type );
        dest.writeString( this.code );
        dest.writeString( this.value );
        dest.writeString( this.customerCode );
        // A null date is written as 0 milliseconds, which the Parcel constructor turns back into
        // null.
        dest.writeLong( null == this.startDate ? 0 : this.startDate.getTime() );
        dest.writeLong( null == this.endDate ? 0 : this.endDate.getTime() );
        dest.writeDouble( this.minimumOrderValue );
        dest.writeString( valueType );
    }

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>()
    {
        @Override
        public Voucher createFromParcel(Parcel in)
        {
            return new Voucher( in );
        }

        @Override
        public Voucher[] newArray(int size)
        {
            return new Voucher[ size ];
        }
    };

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode( String code )
    {
        this.code = code;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    public String getCustomerCode()
    {
        return customerCode;
    }

    public void setCustomerCode( String customerCode )
    {
        this.customerCode = customerCode;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate( Date startDate )
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate( Date endDate )
    {
        this.endDate = endDate;
    }

    public double getMinimumOrderValue()
    {
        return minimumOrderValue;
    }

    public void setMinimumOrderValue( double minimumOrderValue )
    {
        this.minimumOrderValue = minimumOrderValue;
    }

    public String getValueType()
    {
        return valueType;
    }

    public void setValueType( String valueType )
    {
        this.valueType = valueType;
    }

    @Override
    public String toString()
    {
        // Any type that matches none of the constants, including null, gives an empty string.
        String result = "";
        if( TYPE_AMOUNT.equalsIgnoreCase( type ) )
        {
            try
            {
                // Turns value into a number and formats it as currency, so a value of "5" shows as
                // "-" followed by the formatted 5.0. If turning the value into a number fails, the
                // raw text is shown after the minus sign instead.
                result = "-" + Utils.formatCurrency( Double.valueOf( value ) );
            }
            catch( Exception e )
            {
                result = "-" + value;
            }
        }
        else if( TYPE_PERCENT.equalsIgnoreCase( type ) )
        {
            // Shows the value as given, so "10" becomes "-10%".
            result = "-" + value + "%";
        }
        else if( TYPE_FREEDELIVERY.equalsIgnoreCase( type ) )
        {
            // Loads the translated label through the application context, so it needs the app to
            // be running.
            result = TranslationUtils.getInstance().loadString( FoodpandaApplication.getAppContext(), null, null,
                                                               R.string.NEXTGEN_VOUCHER_FREE_DELVIERY );
        }
        else if( TYPE_GIFT.equalsIgnoreCase( type ) )
        {
            result = TranslationUtils.getInstance().loadString( FoodpandaApplication.getAppContext(), null, null,
                                                               R.string.NEXTGEN_VOUCHER_FREE_GIFT );
        }
        return result;
    }
}
