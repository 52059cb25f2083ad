/*
 * Parcelable holder for a logo's normal and thumbnail strings plus a list of further strings, so a
 * Logo can be passed between Android components; the Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package de.zalnono.serviceapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Logo implements Parcelable {

	private String normal;
	private String thumbnail;
	private List<String> logoListNormal;

	public Logo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every value.
	 */
	public Logo(Parcel in) {
		normal = in.readString();
		thumbnail = in.readString();
		
		logoListNormal = new ArrayList<String>();
		in.readList(logoListNormal, String.class.getClassLoader());
	}

	public String getNormal() {
		return normal;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public List<String> getLogoListNormal() {
		return logoListNormal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(normal);
		dest.writeString(thumbnail);
		
		dest.writeList(logoListNormal);
	}

	public static final Parcelable.Creator<Logo> CREATOR = new Parcelable.Creator<Logo>() {
		public Logo createFromParcel(Parcel in) {
			return new Logo(in);
		}

		public Logo[] newArray(int size) {
			return new Logo[size];
		}
	};
}
