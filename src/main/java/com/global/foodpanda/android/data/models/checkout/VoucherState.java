/*
 * Tracks the voucher state of the checkout screen: none, error or success, with the voucher text
 * and a message, and lets that state travel in a Parcel. Each update replaces all three values at
 * once, so no text from an earlier state is left behind.
 */
package com.global.foodpanda.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

public class VoucherState implements Parcelable
{
    public enum VoucherType
    {
        NO_VOUCHER, ERROR, SUCCESS
    }

    private VoucherType type;
    private String voucherText;
    private String message;

    /**
     * Starts with no voucher, so type is never null before the first update.
     */
    public VoucherState()
    {
        super();
        this.type = VoucherType.NO_VOUCHER;
    }

    public void updateStateNoVoucher()
    {
        updateState( VoucherType.NO_VOUCHER, null, null );
    }

    /**
     * Maps a null type to NO_VOUCHER, so type stays non-null, which writeToParcel needs for
     * type.name().
     */
    public void updateState(VoucherType voucherType, String text, String voucherMessage)
    {
        if( voucherType == null )
            voucherType = VoucherType.NO_VOUCHER;

        this.type = voucherType;
        this.voucherText = text;
        message = voucherMessage;
    }

    protected VoucherState(Parcel in)
    {
        // Restores the enum from the name written by writeToParcel, so the constant names must
        // stay the same on both sides.
        type = VoucherType.valueOf( in.readString() );
        voucherText = in.readString();
        message = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {
        dest.writeString( type.name() );
        dest.writeString( voucherText );
        dest.writeString( message );
    }

    public static final Creator<VoucherState> CREATOR = new Creator<VoucherState>()
    {
        @Override
        public VoucherState createFromParcel(Parcel parcel)
        {
            return new VoucherState( parcel );
        }

        @Override
        public VoucherState[] newArray(int i)
        {
            return new VoucherState[ i ];
        }
    };

    public VoucherType getType()
    {
        return type;
    }

    public String getVoucherText()
    {
        return voucherText;
    }

    public String getMessage()
    {
        return message;
    }
}
