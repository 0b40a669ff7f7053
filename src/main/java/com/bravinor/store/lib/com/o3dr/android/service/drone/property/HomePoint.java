/*
 * Stores a latitude and longitude pair as doubles and carries it across processes as a Parcelable.
 * It writes latitude before longitude and reads them back in that order through CREATOR.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

public class HomePoint implements Parcelable {
	private double latitude = 0;
	private double longitude = 0;

	public HomePoint() {
	}

	/**
	 * Takes latitude first, then longitude, and keeps both as given with no range check. The
	 * no-argument constructor leaves both at 0.
	 */
	public HomePoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	private HomePoint(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public static final Creator<HomePoint> CREATOR = new Creator<HomePoint>() {
		@Override
		public HomePoint createFromParcel(Parcel in) {
			return new HomePoint(in);
		}

		@Override
		public HomePoint[] newArray(int size) {
			return new HomePoint[size];
		}
	};
}
