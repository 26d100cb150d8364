/*
 * Summary response for one order in an order list. It adds the vendor, an explicit current status,
 * money totals and a rated flag to the shared base fields. getCurrentStatus prefers the explicit
 * status and otherwise falls back to the base history.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderStatusListResponse extends OrderStatusBaseResponse implements Parcelable {

	@SerializedName ( "vendor" )
	public final VendorOrderHistory vendor;

	@SerializedName ( "current_status" )
	public final OrderStatusDisplay currentStatus;

	@SerializedName ( "total_value" )
	public final double totalValue;

	@SerializedName ( "subtotal" )
	public final double subTotal;

	@SerializedName ( "delivery_fee" )
	public final double deliveryFee;

	@SerializedName ( "order_already_rated" )
	public final boolean orderAlreadyRated;

	/**
	 * Gson fills the fields by reflection, so these zero and null defaults stand for missing keys,
	 * and the implicit super() supplies the base defaults.
	 */
	public OrderStatusListResponse() {
		vendor = null;
		currentStatus = null;
		totalValue = 0;
		subTotal = 0;
		deliveryFee = 0;
		orderAlreadyRated = false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		// Base fields go first, then these in the order the Parcel constructor reads them.
		super.writeToParcel( dest , flags );
		dest.writeParcelable( this.vendor , 0 );
		dest.writeParcelable( this.currentStatus , 0 );
		dest.writeDouble( this.totalValue );
		dest.writeDouble( this.subTotal );
		dest.writeDouble( this.deliveryFee );
		dest.writeByte( this.orderAlreadyRated ? ( byte ) 1 : ( byte ) 0 );
	}

	protected OrderStatusListResponse( Parcel in ) {
		super( in );
		this.vendor = in.readParcelable( VendorOrderHistory.class.getClassLoader() );
		this.currentStatus = in.readParcelable( OrderStatusDisplay.class.getClassLoader() );
		this.totalValue = in.readDouble();
		this.subTotal = in.readDouble();
		this.deliveryFee = in.readDouble();
		this.orderAlreadyRated = in.readByte() != 0;
	}

	public static final Creator< OrderStatusListResponse > CREATOR = new Creator< OrderStatusListResponse >() {
		@Override
		public OrderStatusListResponse createFromParcel( Parcel source ) {
			return new OrderStatusListResponse( source );
		}

		@Override
		public OrderStatusListResponse[] newArray( int size ) {
			return new OrderStatusListResponse[size];
		}
	};

	@Override
	public VendorOrderHistory getVendor() {
		return vendor;
	}

	@Override
	public OrderStatusDisplay getCurrentStatus() {
		// A current_status from the JSON wins. When it is null, the first status_history entry is
		// used, and the result is null if that history is empty too.
		return currentStatus == null ? super.getCurrentStatus() : currentStatus;
	}
}
