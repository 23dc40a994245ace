// Stand-in for the Baidu location SDK's BDLocation, not the real SDK: written from this app's calls only.
package com.baidu.location;

/** One fix as LocationClient hands it to its listeners. */
public class BDLocation {
    /** Type of a good network fix. */
    static final int TYPE_NETWORK_LOCATION = 161;
    /** Type of a failed fix (the callers treat 62, 63, 67 and 162-167 as failures). */
    static final int TYPE_NETWORK_EXCEPTION = 63;

    int locType;
    double latitude;
    double longitude;
    String city;
    String street;
    String streetNumber;

    /**
     * Package-private, so only this package builds fixes; the SDK's BDLocation has a public
     * constructor.
     */
    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
