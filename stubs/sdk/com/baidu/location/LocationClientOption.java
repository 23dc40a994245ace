// Stand-in for the Baidu location SDK's LocationClientOption, not the real SDK: written from this app's calls only.
package com.baidu.location;

/**
 * The stand-in LocationClient answers with the fix its settings describe, so only the scan span
 * is used.
 */
public class LocationClientOption {
    int scanSpan;

    /**
     * Baidu's LocationMode also has Battery_Saving and Device_Sensors; this stub has one.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    /** 1000 ms or more: a new fix every span while started; less: one fix per start(). */
    public void setScanSpan(int scanSpanMs) {
        scanSpan = scanSpanMs;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }
}
