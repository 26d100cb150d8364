/*
 * One entry of an order's status history: a numeric code, a message, a type and the change time.
 * Constants group the codes into temporary, preparing, final and canceled sets. Entries parcel
 * their date with writeValue, compare newest first by change time, and hash by their fields with
 * the date in local time.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class OrderStatusDisplay implements Parcelable , Comparable< OrderStatusDisplay > {

	public static final int ORDER_PHONE_VERIFICATION_NEEDED = 1;

	public static final int ORDER_PROCESS_SITE = 2;

	public static final int ORDER_PREORDER = 3;

	public static final int ORDER_PROCESS_ONLINE_PAYMENT = 4;

	/**
	 * Each array groups code values for checks against the code field. isTemporaryStatus uses the
	 * type string, not this array.
	 */
	public static final int[] TEMPORARY_STATUSES = { ORDER_PROCESS_SITE , ORDER_PREORDER , ORDER_PROCESS_ONLINE_PAYMENT };

	public static final int ORDER_ACCEPTED = 11;

	public static final int ORDER_ON_THE_WAY = 14;

	public static final int ORDER_LATE = 17;

	public static final int[] PREPARING_STATUSES = { ORDER_ACCEPTED , ORDER_ON_THE_WAY , ORDER_LATE };

	public static final int ORDER_DELIVERED = 16;

	public static final int ORDER_ARRIVED_AT_LOCATION = 15;

	public static final int[] FINAL_STATUSES = { ORDER_DELIVERED , ORDER_ARRIVED_AT_LOCATION };

	public static final int ORDER_CANCELED = 12;

	public static final int ORDER_DECLINED_RESTAURANT = 13;

	public static final int[] CANCELED_STATUSES = { ORDER_CANCELED , ORDER_DECLINED_RESTAURANT };

	@SerializedName ( "code" )
	public final int code;

	@SerializedName ( "message" )
	public final String message;

	@SerializedName ( "type" )
	public final String type;

	@SerializedName ( "changedAt" )
	public final OrderStatusDate changedAt;

	public OrderStatusDisplay( int code , String message , String type , OrderStatusDate changedAt ) {
		this.code = code;
		this.message = message;
		this.type = type;
		this.changedAt = changedAt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		dest.writeInt( this.code );
		dest.writeString( this.message );
		dest.writeString( this.type );
		dest.writeValue( this.changedAt );
	}

	protected OrderStatusDisplay( Parcel in ) {
		this.code = in.readInt();
		this.message = in.readString();
		this.type = in.readString();
		this.changedAt = ( OrderStatusDate ) in.readValue( OrderStatusDate.class.getClassLoader() );
	}

	public static final Creator< OrderStatusDisplay > CREATOR = new Creator< OrderStatusDisplay >() {
		@Override
		public OrderStatusDisplay createFromParcel( Parcel source ) {
			return new OrderStatusDisplay( source );
		}

		@Override
		public OrderStatusDisplay[] newArray( int size ) {
			return new OrderStatusDisplay[size];
		}
	};

	@Override
	public int hashCode() {
		// changedAt must be non-null here, because the hash string includes the local Calendar
		// from getAsCalendar.
		String uniqueString = code + "_" + message + "_" + type + "_" + changedAt.getAsCalendar().toString();
		return uniqueString.hashCode();
	}

	public boolean isTemporaryStatus() {
		// The match ignores case, so types such as Temporary or TEMPORARY also count, and a null
		// type gives false.
		return "temporary".equalsIgnoreCase( type );
	}

	@Override
	public int compareTo( @NonNull OrderStatusDisplay another ) {
		// The arguments are reversed so that sorting puts the newest first. If this changed at
		// 10:00 and another at 11:00, the result is positive, so this goes after another. When
		// another has no date the result is -1, which puts this first. This entry's own changedAt
		// must be non-null.
		return another.changedAt != null ? another.changedAt.getAsCalendar().compareTo( changedAt.getAsCalendar() ) : - 1;
	}
}
