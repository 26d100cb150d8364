/*
 * Immutable value holding one message for the order-status screens: a question flag, a
 * phone-number display flag, a string resource for the title, free text and a Calendar timestamp.
 * It travels between Android components as a Parcelable, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.global.foodpanda.android.data.models.checkout.orderStatus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import java.util.Calendar;

public class MessageObject implements Parcelable {

	public final boolean isQuestion;

	public final boolean shouldDisplayPhoneNumber;

	@StringRes
	public final int titleTextResource;

	public final String messageText;

	public final Calendar date;

	public MessageObject( boolean isQuestion , boolean shouldDisplayPhoneNumber , @StringRes int titleTextResource ,
			String messageText , Calendar date )
	{
		this.isQuestion = isQuestion;
		this.shouldDisplayPhoneNumber = shouldDisplayPhoneNumber;
		this.titleTextResource = titleTextResource;
		this.messageText = messageText;
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		// Booleans are written as a 1 or 0 byte, and the Parcel constructor reads back true only
		// for exactly 1.
		dest.writeByte( ( byte ) ( isQuestion ? 1 : 0 ) );
		dest.writeByte( ( byte ) ( shouldDisplayPhoneNumber ? 1 : 0 ) );
		dest.writeInt( this.titleTextResource );
		dest.writeString( this.messageText );
		// Calendar is not Parcelable, so writeValue stores it as a Serializable, and readValue in
		// the Parcel constructor casts it back.
		dest.writeValue( this.date );
	}

	protected MessageObject( Parcel in ) {
		this.isQuestion = in.readByte() == 1;
		this.shouldDisplayPhoneNumber = in.readByte() == 1;
		this.titleTextResource = in.readInt();
		this.messageText = in.readString();
		this.date = ( Calendar ) in.readValue( Calendar.class.getClassLoader() );
	}

	public static final Creator< MessageObject > CREATOR = new Creator< MessageObject >() {
		@Override
		public MessageObject createFromParcel( Parcel source ) {
			return new MessageObject( source );
		}

		@Override
		public MessageObject[] newArray( int size ) {
			return new MessageObject[size];
		}
	};
}
