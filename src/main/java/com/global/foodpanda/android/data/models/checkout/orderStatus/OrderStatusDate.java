/*
 * Holds a date sent by the server together with its time-zone name and type. The date is parcelled
 * as epoch milliseconds, and getAsCalendar converts it to a local Calendar.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OrderStatusDate implements Parcelable {

	@SerializedName ( "date" )
	public final Date date;

	@SerializedName ( "timezone_type" )
	public final int timezoneType;

	@SerializedName ( "timezone" )
	public final String timezone;

	public OrderStatusDate() {
		this( null , null );
	}

	public OrderStatusDate( Date date , String timezone ) {
		this.date = date;
		this.timezone = timezone;
		this.timezoneType = 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		// -1 stands for a null date, and the Parcel constructor turns -1 back into null.
		dest.writeLong( date != null ? date.getTime() : - 1 );
		dest.writeInt( this.timezoneType );
		dest.writeString( this.timezone );
	}

	protected OrderStatusDate( Parcel in ) {
		long tmpDate = in.readLong();
		this.date = tmpDate != - 1 ? new Date( tmpDate ) : null;
		this.timezoneType = in.readInt();
		this.timezone = in.readString();
	}

	public static final Creator< OrderStatusDate > CREATOR = new Creator< OrderStatusDate >() {
		@Override
		public OrderStatusDate createFromParcel( Parcel source ) {
			return new OrderStatusDate( source );
		}

		@Override
		public OrderStatusDate[] newArray( int size ) {
			return new OrderStatusDate[size];
		}
	};

	public Calendar getAsCalendar() {
		// Time zone the date was given in
		TimeZone hostTimeZone = TimeZone.getTimeZone( timezone );
		Calendar localTime = Calendar.getInstance();
		localTime.setTime( date );

		// Example: with the device at UTC+2 and timezone at UTC+0, the instant moves 2 hours later
		// (7,200,000 ms minus 0). With both zones equal it stays unchanged. Both offsets are taken
		// at the date's own instant, so daylight saving in force at that moment counts.
		long dateMilliSeconds = date.getTime();

		// Shift by the difference between the local offset and the given time zone's offset
		localTime.setTimeInMillis(
				dateMilliSeconds + localTime.getTimeZone().getOffset( dateMilliSeconds )
						- hostTimeZone.getOffset( dateMilliSeconds ) );

		return localTime;
	}
}
