// Stand-in for the Baidu map SDK's PoiResult, not the real SDK: written from this app's calls only.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Baidu's PoiResult also reports paging (getTotalPageNum).
 */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois;

    PoiResult(ERRORNO error, List<PoiInfo> pois) {
        this.error = error;
        this.pois = pois;
    }

    /** The places found, or null when none was found. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
