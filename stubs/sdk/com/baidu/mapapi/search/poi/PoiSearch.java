// Stand-in for the Baidu map SDK's PoiSearch, not the real SDK: written from this app's calls only.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the small place list in the class-path resource /pois.json (stubs/sdk/pois.json): a
 * place matches when its city equals the option's city and the keyword is part of its name or
 * address. The answer reaches the listener on the main looper; no match gives RESULT_NOT_FOUND.
 */
public class PoiSearch {
    private static List<PoiInfo> allPois;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String keyword = option.keyword == null ? "" : option.keyword;
        for (PoiInfo poi : loadPois()) {
            if (poi.city.equals(option.city)
                    && (poi.name.contains(keyword) || poi.address.contains(keyword))) {
                found.add(poi);
            }
        }
        final PoiResult result = found.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR, found);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static synchronized List<PoiInfo> loadPois() {
        if (allPois == null) {
            // Baidu's PoiSearch asks its online service, but this stub reads a bundled list. When
            // that list is absent or unreadable, it throws IllegalStateException on the caller's
            // thread, inside searchInCity.
            InputStream in = PoiSearch.class.getResourceAsStream("/pois.json");
            if (in == null) {
                throw new IllegalStateException("/pois.json is not on the class path");
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(new String(bytes.toByteArray(), "UTF-8"));
                List<PoiInfo> pois = new ArrayList<PoiInfo>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    poi.name = item.getString("name");
                    poi.address = item.getString("address");
                    poi.city = item.getString("city");
                    poi.location = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                    pois.add(poi);
                }
                allPois = pois;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read /pois.json", e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return allPois;
    }
}
