/*
 * Abstract base for order-status responses that Gson parses from JSON and that pass between
 * Android components as Parcelables. It holds the status history, order and delivery dates,
 * address, rating and flags shared by the list and details responses. Each subclass supplies
 * getVendor and appends its own fields after the base fields in the parcel. getCurrentStatus,
 * isTemporary and isOrderNew derive display state from the history and the order date.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class OrderStatusBaseResponse implements Parcelable {

	/**
	 * Time until when a order is considered new after it's order
	 * {@link #orderedAt}
	 */
	public static final long TIME_ORDER_VALID = TimeUnit.HOURS.toMillis( 6 );

	@SerializedName ( "status_history" )
	public final ArrayList< OrderStatusDisplay > displayStatuses;

	@SerializedName ( "ordered_at" )
	public final OrderStatusDate orderedAt;

	@SerializedName ( "confirmed_delivery_time" )
	public final OrderStatusDate deliveryTime;

	@SerializedName ( "order_address" )
	public final String deliveryAddress;

	@SerializedName ( "order_rating" )
	public final Review orderReview;

	@SerializedName ( "sms_verification_needed" )
	public final boolean smsVerificationNeeded;

	@SerializedName ( "order_id" )
	public final int orderId;

	@SerializedName ( "order_code" )
	public final String orderCode;

	@Nullable
	@SerializedName ( "voucher" )
	public final String voucher;

	@SerializedName ( "has_been_reported_late" )
	public final boolean hasBeenReportedLate;

	/**
	 * Gson fills the annotated final fields by reflection, and these defaults stand for any key
	 * missing from the JSON.
	 */
	public OrderStatusBaseResponse() {
		displayStatuses = null;

		orderedAt = null;
		deliveryTime = null;

		deliveryAddress = null;
		orderReview = null;
		smsVerificationNeeded = false;
		orderId = 0;
		orderCode = null;
		voucher = null;
		hasBeenReportedLate = false;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Subclasses call this first
	 * and then read their own fields, so adding a base field means changing both methods together.
	 */
	protected OrderStatusBaseResponse( Parcel in ) {
		displayStatuses = in.createTypedArrayList( OrderStatusDisplay.CREATOR );

		orderedAt = in.readParcelable( OrderStatusDate.class.getClassLoader() );
		deliveryTime = in.readParcelable( OrderStatusDate.class.getClassLoader() );

		this.deliveryAddress = in.readString();
		this.orderReview = in.readParcelable( Review.class.getClassLoader() );
		this.smsVerificationNeeded = in.readByte() != 0;
		this.orderId = in.readInt();
		this.orderCode = in.readString();
		this.voucher = in.readString();
		this.hasBeenReportedLate = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		dest.writeTypedList( displayStatuses );

		dest.writeParcelable( orderedAt , 0 );
		dest.writeParcelable( deliveryTime , 0 );

		dest.writeString( this.deliveryAddress );
		dest.writeParcelable( this.orderReview , 0 );
		dest.writeByte( this.smsVerificationNeeded ? ( byte ) 1 : ( byte ) 0 );
		dest.writeInt( this.orderId );
		dest.writeString( this.orderCode );
		dest.writeString( this.voucher );
		dest.writeByte( hasBeenReportedLate ? ( byte ) 1 : ( byte ) 0 );
	}

	public abstract VendorOrderHistory getVendor();

	@Nullable
	public OrderStatusDisplay getCurrentStatus() {
		// The first history entry is taken as the current status, and a null or empty history
		// gives null.
		return ( displayStatuses != null && displayStatuses.size() > 0 ) ? displayStatuses.get( 0 ) : null;
	}

	public boolean isTemporary() {
		OrderStatusDisplay currentStatus = getCurrentStatus();
		// An order with no status at all counts as temporary.
		return currentStatus == null || currentStatus.isTemporaryStatus();
	}

	public boolean isOrderNew() {
		if ( orderedAt != null ) {
			Calendar dateAwareCalendar = orderedAt.getAsCalendar();
			// TIME_ORDER_VALID is 6 hours, or 21,600,000 ms. The order counts as new while the
			// difference from now stays below it, with orderedAt converted to local time by
			// getAsCalendar. A missing orderedAt makes the order not new.
			return DateUtils.getTimeDifference( Calendar.getInstance() , dateAwareCalendar ) < TIME_ORDER_VALID;
		}
		return false;
	}
}
