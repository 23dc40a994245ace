/*
 * Lets the user type a place name, searches points of interest in the session's current city
 * through the Baidu PoiSearch client, lists the matches and returns the picked one to the caller.
 * setUpViews wires the toolbar and search box and creates the search client. Each text change
 * fires a city search whose answer arrives asynchronously in onGetPoiResult, which replaces the
 * adapter's list. A tap on a row puts that place's coordinate, name and address into the launch
 * intent and closes with result code 30, and onDestroy releases the search client.
 */
package com.bridalio.www.module.map.activitys;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.stat.agent.StatAgent;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.module.map.adapter.AddressLocationSearchAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ac_address_location)
public class AddressLocationAty extends BaseAty implements OnGetPoiSearchResultListener {
    /**
     * Starts with no list; only a successful search result fills it.
     */
    AddressLocationSearchAdapter adapter;
    @ViewById
    ListView listView;
    @ViewById
    Toolbar toolbar;
    @ViewById
    SearchView searchView;
    /**
     * Created in setUpViews before any typing can reach the query listener that uses it; the null
     * check in onDestroy covers the case where setUpViews was not reached.
     */
    PoiSearch poiSearch = null;

    @AfterViews
    void setUpViews() {

        setSupportActionBar(toolbar);
        ActionBar supportActionBar = initActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since a search already
                // runs on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text hides the list instead of searching; the adapter keeps its old
                // results, and a later non-empty query shows them again until a new answer
                // replaces them.
                if (newText == null || newText.equals("")) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    // Each change starts a new asynchronous search scoped to SessionManager.city,
                    // and its answer comes back through onGetPoiResult.
                    poiSearch.searchInCity(new PoiCitySearchOption().city(SessionManager.city).keyword(newText));
                }
                return false;
            }
        });

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        adapter = new AddressLocationSearchAdapter(this, null);
        listView.setAdapter(adapter);

    }

    @ItemClick
    public void onSearchResultClick(int position) {
        Intent intent = getIntent();
        // The coordinate goes out as one "latitude,longitude" string, e.g. 39.9 and 116.4 give
        // "39.9,116.4"; the extra named strcity carries the place's address.
        intent.putExtra("latlng", adapter.getItem(position).location.latitude + "," + adapter.getItem(position).location.longitude);
        intent.putExtra("strkey", adapter.getItem(position).name);
        intent.putExtra("strcity", adapter.getItem(position).address);
        // getIntent returns the intent that just received the extras, so the caller gets them with
        // result code 30.
        setResult(30, getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null or not-found result leaves the current list as it is, and so does any other
        // error, so only an error-free result with a POI list changes what is shown.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
        } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR && poiResult.getAllPoi() != null) {
            adapter.setList(poiResult.getAllPoi());
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * No detail lookup is started in this class, so this callback has nothing to do.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume to the statistics agent, paired with the pause report in
        // onPause.
        StatAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatAgent.onPause(this);
    }
}
