// Stand-in for the Baidu map SDK's LatLng, not the real SDK: written from this app's calls only.
package com.baidu.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A position in degrees. */
public class LatLng implements Parcelable {
    /**
     * Baidu's LatLng also carries latitudeE6 and longitudeE6; this stub keeps only degrees.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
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

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            return new LatLng(latitude, longitude);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
