/*
 * Vendor details attached to an order-status response: identity, logo, and the VAT, service-tax
 * and service-fee flags with their percentages. Instances come from Gson, the id-only constructor,
 * the full constructor or a Parcel. The parcel writer and reader handle the fields in one shared
 * order. isShowServiceTax combines the two service-tax flags.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VendorOrderHistory implements Parcelable {

	@SerializedName ( "id" )
	public final int id;

	@SerializedName ( "code" )
	public final String code;

	@SerializedName ( "name" )
	public final String name;

	@SerializedName ( "logo" )
	public final String logo;

	@SerializedName ( "is_vat_disabled" )
	public final boolean isVatDisabled;

	@SerializedName ( "is_vat_visible" )
	public final boolean isVatVisible;

	@SerializedName ( "is_service_tax_enabled" )
	public final boolean isServiceTaxEnabled;

	@SerializedName ( "is_service_tax_visible" )
	public final boolean isServiceTaxVisible;

	@SerializedName ( "is_service_fee_enabled" )
	public final boolean isServiceFeeEnabled;

	@SerializedName ( "service_tax_percentage_amount" )
	public final double serviceTaxPercent;

	@SerializedName ( "vat_percentage_amount" )
	public final double vatPercent;

	@SerializedName ( "service_fee_percentage_amount" )
	public final double serviceFeePercent;

	/**
	 * Same as VendorOrderHistory(0): every field is zero, false or null until Gson fills it.
	 */
	public VendorOrderHistory() {
		this( 0 );
	}

	/**
	 * Only the id is set; strings stay null, flags false and percentages 0.
	 */
	public VendorOrderHistory( int id ) {
		this.id = id;

		this.code = null;
		this.name = null;
		this.logo = null;
		this.isVatDisabled = false;
		this.isVatVisible = false;
		this.isServiceTaxEnabled = false;
		this.isServiceTaxVisible = false;
		this.isServiceFeeEnabled = false;
		this.serviceTaxPercent = 0;
		this.vatPercent = 0;
		this.serviceFeePercent = 0;
	}

	/**
	 * Percentages are taken as VAT, service fee, then service tax, which is not the order the
	 * fields are declared in, so callers must pass them in this order.
	 */
	public VendorOrderHistory(
			int id , String code , String name , String logo , boolean isVatDisabled , boolean isVatVisible ,
			boolean isServiceTaxEnabled , boolean isServiceTaxVisible , boolean isServiceFeeEnabled ,
			double vatPercent , double serviceFeePercent , double serviceTaxPercent )
	{
		this.id = id;
		this.code = code;
		this.name = name;
		this.logo = logo;
		this.isVatDisabled = isVatDisabled;
		this.isVatVisible = isVatVisible;
		this.isServiceTaxEnabled = isServiceTaxEnabled;
		this.isServiceTaxVisible = isServiceTaxVisible;
		this.isServiceFeeEnabled = isServiceFeeEnabled;
		this.vatPercent = vatPercent;
		this.serviceFeePercent = serviceFeePercent;
		this.serviceTaxPercent = serviceTaxPercent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		dest.writeInt( this.id );
		dest.writeString( this.code );
		dest.writeString( this.name );
		dest.writeString( this.logo );
		dest.writeByte( this.isVatDisabled ? ( byte ) 1 : ( byte ) 0 );
		dest.writeByte( this.isVatVisible ? ( byte ) 1 : ( byte ) 0 );
		dest.writeByte( this.isServiceTaxEnabled ? ( byte ) 1 : ( byte ) 0 );
		dest.writeByte( this.isServiceTaxVisible ? ( byte ) 1 : ( byte ) 0 );
		dest.writeByte( this.isServiceFeeEnabled ? ( byte ) 1 : ( byte ) 0 );
		// Doubles are written in constructor order: VAT, then service fee, then service tax. The
		// Parcel constructor reads them in the same order, and changing the order on either side
		// would silently swap the percentages.
		dest.writeDouble( this.vatPercent );
		dest.writeDouble( this.serviceFeePercent );
		dest.writeDouble( this.serviceTaxPercent );
	}

	/**
	 * Public, unlike the other Parcel constructors in this package. Booleans read as true for any
	 * nonzero byte.
	 */
	public VendorOrderHistory( Parcel in ) {
		this.id = in.readInt();
		this.code = in.readString();
		this.name = in.readString();
		this.logo = in.readString();
		this.isVatDisabled = in.readByte() != 0;
		this.isVatVisible = in.readByte() != 0;
		this.isServiceTaxEnabled = in.readByte() != 0;
		this.isServiceTaxVisible = in.readByte() != 0;
		this.isServiceFeeEnabled = in.readByte() != 0;
		this.vatPercent = in.readDouble();
		this.serviceFeePercent = in.readDouble();
		this.serviceTaxPercent = in.readDouble();
	}

	public static final Creator< VendorOrderHistory > CREATOR = new Creator< VendorOrderHistory >() {
		@Override
		public VendorOrderHistory createFromParcel( Parcel source ) {
			return new VendorOrderHistory( source );
		}

		@Override
		public VendorOrderHistory[] newArray( int size ) {
			return new VendorOrderHistory[size];
		}
	};

	public boolean isShowServiceTax() {
		// Service tax is shown only when it is both enabled and visible, so either flag being
		// false hides it.
		return isServiceTaxEnabled && isServiceTaxVisible;
	}
}
