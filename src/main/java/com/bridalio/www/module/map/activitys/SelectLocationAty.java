/*
 * Lets the user set the session's current place in one of two ways: by picking a point of interest
 * from a keyword search in the current city, or by taking the device position from the Baidu
 * location client. Both paths write the city, a coordinate and a place text into SessionManager's
 * static fields and close the screen with result code 30, so callers read the choice from the
 * session and not from the intent. setUpViews wires the search box and creates the PoiSearch
 * client. Tapping the location row starts or repeats positioning, whose answers arrive in
 * LocationReceiver, and onDestroy releases the search client and stops the location client.
 */
package com.bridalio.www.module.map.activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.stat.agent.StatAgent;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.module.map.adapter.LocationSearchAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ac_select_location)
public class SelectLocationAty extends BaseAty implements OnGetPoiSearchResultListener {
    /**
     * Created on the first location tap, so it stays null when the user only searches.
     */
    LocationClient locationClient;
    LocationSearchAdapter adapter;
    @ViewById
    TextView locationText;
    @ViewById
    View locationIcon;
    @ViewById
    View progressBar;
    @ViewById
    Toolbar toolbar;
    @ViewById
    ListView listView;
    @ViewById
    SearchView searchView;
    PoiSearch poiSearch = null;

    @AfterViews
    void setUpViews() {

        setSupportActionBar(toolbar);
        initActionBar();


        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A missing session city also hides the list, because the search is scoped to that
                // city; INVISIBLE keeps the list's space in the layout, unlike GONE.
                if (newText == null || newText.equals("") || SessionManager.city == null) {
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    poiSearch.searchInCity(new PoiCitySearchOption().city(SessionManager.city).keyword(newText));
                }
                return false;
            }
        });

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        adapter = new LocationSearchAdapter(this, null);
        listView.setAdapter(adapter);

        // When coarse location is not granted, the screen only shows a toast asking the user to
        // enable it; it does not request the permission itself.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show(this, "请打开app的定位权限");
        }

    }

    @ItemClick
    public void onSearchResultClick(int position) {
        // The pick also overwrites the session city, so later keyword searches that read
        // SessionManager.city, here and in AddressLocationAty, use the picked place's city.
        SessionManager.city = adapter.getItem(position).city;
        SessionManager.location = adapter.getItem(position).location;
        SessionManager.address = adapter.getItem(position).name;
        // No extras are added: the caller gets only result code 30 and must read the choice from
        // SessionManager.
        setResult(30, getIntent());
        finish();
    }

    @Click
    void onLocationClick() {
        // The label switches to the locating text and the spinner replaces the icon until
        // LocationReceiver answers.
        locationText.setText(getResources().getString(R.string.locationing));
        progressBar.setVisibility(View.VISIBLE);
        locationIcon.setVisibility(View.GONE);
        // The first tap builds and starts the client; each later tap asks the running client for a
        // fresh fix.
        if (locationClient == null) {
            startLocation();
        } else {
            locationClient.requestLocation();
        }
    }

    void startLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationReceiver());
        LocationClientOption option = new LocationClientOption();
        // Positioning uses high-accuracy mode with GPS on, address lookup so getCity and the
        // street getters return text, and bd09ll coordinates, which go into a LatLng below without
        // conversion.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        // Starting the client begins positioning, so the first tap needs no separate
        // requestLocation call.
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        // The location client is stopped only if a tap created it.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Only an error-free result with a non-null POI list replaces the adapter's data; null,
        // not-found and other errors leave the old list showing.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
        } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR && poiResult.getAllPoi() != null) {
            adapter.setList(poiResult.getAllPoi());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onResume() {
        super.onResume();
        StatAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatAgent.onPause(this);
    }

    /**
     * An inner class, so it can update this screen's views and finish it; each fix the client
     * reports arrives here.
     */
    class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                int locType = location.getLocType();
                // Codes 62, 63 and 67, and any code from 162 to 167 inclusive, take the failure
                // branch; every other code, e.g. 61 or 161, counts as a fix.
                if (62 == locType || 63 == locType || 67 == locType || (161 < locType && locType < 168)) {//定位失败
                    ToastUtil.show(SelectLocationAty.this, "请打开app的定位权限");
                    locationText.setText(getResources().getString(R.string.location_now_place));
                    // Restores the idle look so the user can tap again.
                    progressBar.setVisibility(View.GONE);
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    // On success the session gets the city, coordinate and street text, then the
                    // screen closes with result code 30, as a pick does.
                    SessionManager.city = location.getCity();
                    SessionManager.location = new LatLng(location.getLatitude(), location.getLongitude());
                    // Null street parts become empty text, so a fix with no street data gives ""
                    // and not "null".
                    String address = (location.getStreet() != null ? location.getStreet() : "")
                            + (location.getStreetNumber() != null ? location.getStreetNumber() : "");
                    // Keeps only the text before the first "??" when it starts after position 0,
                    // e.g. "Abc??12" becomes "Abc"; with no "??", or one at the very start, the
                    // whole text is kept.
                    if (address != null && address.indexOf("??") > 0 && address.indexOf("??") != address.length() - 1) {
                        SessionManager.address = address.substring(0, address.indexOf("??"));

                    } else {
                        SessionManager.address = address;
                    }

                    locationText.setText(SessionManager.address);
                    progressBar.setVisibility(View.GONE);
                    locationIcon.setVisibility(View.VISIBLE);


                    setResult(30, getIntent());
                    finish();
                }


            } else {
                // A null location only shows a toast: the spinner stays visible and the label
                // keeps the locating text.
                ToastUtil.show(SelectLocationAty.this, R.string.location_fail);
            }
        }
    }
}
