// Stand-in for the Baidu map SDK's PoiDetailResult, not the real SDK: written from this app's calls only.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Never delivered by the stand-in PoiSearch (the app asks for no POI details). */
public class PoiDetailResult extends SearchResult {
}
