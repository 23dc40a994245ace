// Stand-in for the Baidu location SDK's LocationClientOption, not the real SDK: written from this app's calls only.
package com.baidu.location;

/**
 * The stand-in LocationClient always answers with the one fix its settings describe, so these
 * options are accepted and not used.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    /** A single fix is delivered per start()/requestLocation(); no repeating. */
    public void setScanSpan(int scanSpanMs) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }
}
