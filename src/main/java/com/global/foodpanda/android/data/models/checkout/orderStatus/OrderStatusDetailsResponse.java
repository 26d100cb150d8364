/*
 * Full order-status response for one order. It extends the shared base with a status code, vendor
 * availability, reorder eligibility and its messages, the ordered cart, the vendor, reviewability
 * and expedition type. Gson fills the annotated fields, but cart and vendor can also be replaced
 * through setters, which makes them the only mutable fields. It parcels the base fields first via
 * super and then its own, and the Parcel constructor reads them back in that same order.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.google.gson.annotations.SerializedName;

public class OrderStatusDetailsResponse extends OrderStatusBaseResponse implements Parcelable {

	@SerializedName ( "internal_status_code" )
	public final String internalStatusCode;

	@SerializedName ( "is_vendor_available" )
	public final boolean isVendorAvailable;

	@SerializedName ( "is_order_repeatable" )
	public final boolean isOrderRepeatable;

	@SerializedName ( "is_order_repeatable_message" )
	public final String isOrderRepeatableMessage;

	@SerializedName ( "error_message" )
	public final String reorderErrorMessage;

	@SerializedName ( "order_cart" )
	private ShoppingCartResponse shoppingCart;

	private VendorOrderHistory vendor;

	@SerializedName ( "is_reviewable" )
	public final boolean isReviewable;

	@SerializedName ( "expedition_type" )
	public final String expeditionType;

	/**
	 * These defaults stand for any JSON key Gson does not find, and super sets the defaults for
	 * the base fields.
	 */
	public OrderStatusDetailsResponse() {
		super();
		internalStatusCode = null;
		isVendorAvailable = false;
		isOrderRepeatable = false;
		isOrderRepeatableMessage = null;
		reorderErrorMessage = null;
		shoppingCart = null;
		vendor = null;
		isReviewable = false;
		expeditionType = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		// Base fields must come first because the Parcel constructor calls super(in) before
		// reading the fields below. Any field added here needs a matching read at the same
		// position.
		super.writeToParcel( dest , flags );
		dest.writeString( internalStatusCode );
		dest.writeByte( isVendorAvailable ? ( byte ) 1 : ( byte ) 0 );
		dest.writeByte( this.isOrderRepeatable ? ( byte ) 1 : ( byte ) 0 );
		dest.writeString( this.isOrderRepeatableMessage );
		dest.writeString( this.reorderErrorMessage );
		dest.writeParcelable( shoppingCart , 0 );
		dest.writeParcelable( vendor , 0 );
		dest.writeByte( isReviewable ? ( byte ) 1 : ( byte ) 0 );
		dest.writeString( expeditionType );
	}

	protected OrderStatusDetailsResponse( Parcel in ) {
		super( in );
		internalStatusCode = in.readString();
		isVendorAvailable = in.readByte() != 0;
		isOrderRepeatable = in.readByte() != 0;
		isOrderRepeatableMessage = in.readString();
		reorderErrorMessage = in.readString();
		shoppingCart = in.readParcelable( ShoppingCartResponse.class.getClassLoader() );
		vendor = in.readParcelable( VendorOrderHistory.class.getClassLoader() );
		isReviewable = in.readByte() != 0;
		expeditionType = in.readString();
	}

	@Override
	public VendorOrderHistory getVendor() {
		return vendor;
	}

	public void setVendor( VendorOrderHistory vendor ) {
		this.vendor = vendor;
	}

	public ShoppingCartResponse getShoppingCartResponse() {
		return shoppingCart;
	}

	public void setShoppingCartResponse( ShoppingCartResponse shoppingCart ) {
		this.shoppingCart = shoppingCart;
	}

	public static final Creator< OrderStatusDetailsResponse > CREATOR = new Creator< OrderStatusDetailsResponse >() {
		@Override
		public OrderStatusDetailsResponse createFromParcel( Parcel source ) {
			return new OrderStatusDetailsResponse( source );
		}

		@Override
		public OrderStatusDetailsResponse[] newArray( int size ) {
			return new OrderStatusDetailsResponse[size];
		}
	};
}
