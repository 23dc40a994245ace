// Stand-in for the Baidu map SDK's SearchResult, not the real SDK: written from this app's calls only.
package com.baidu.mapapi.search.core;

public class SearchResult {

    /**
     * Baidu defines many more codes.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;
}
