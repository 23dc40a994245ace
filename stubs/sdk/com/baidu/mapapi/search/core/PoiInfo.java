// Stand-in for the Baidu map SDK's PoiInfo, not the real SDK: written from this app's calls only.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** One place found by PoiSearch. */
public class PoiInfo {
    /**
     * Baidu's PoiInfo also has uid, phoneNum.
     */
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
