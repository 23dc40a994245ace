/*
 * Result list for a keyword search. After injection the REST client is given the error handler,
 * and after views are bound the title shows the keyword and page 1 of sellers is requested.
 * loadSellers fetches a page of sellers matching the keyword, with the current location when
 * known, parses the JSON with Gson and hands it to showSellers. showSellers replaces or appends
 * the adapter's data and clears every loading indicator. Refresh, swipe and load-more callbacks
 * from BaseListAty all feed back into loadSellers, and tapping a row opens the food list for that
 * seller.
 */
package com.bridalio.www.module.search.aty;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.view.BaseListAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.main.adapter.SellerAdapter;

import java.util.List;

import lanritra.unity.Seller;
import lanritra.unity.SellerList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.ac_search_result)
public class SearchResultAty extends BaseListAty {
    @ViewById
    Toolbar toolbar;

    @ViewById
    FrameLayout rootView;
    @ViewById
    ListView listView;
    @ViewById
    SwipeRefreshLayout swipeRefresh;

    @RestService
    ApiClient restClient;
    @Bean
    SessionManager appSession;
    @Bean
    SessionHelper sellerValidator;
    @Bean
    ErrorHandler restErrorHandler;

    @Extra
    String keyword;

    SellerAdapter adapter;
    /**
     * Mirrors the adapter's full data after each successful response, so row positions index into
     * it.
     */
    List<Seller> sellers;

    /**
     * Cleared while a request is in flight; a call arriving meanwhile skips its fetch.
     */
    boolean idle = true;

    @AfterInject
    void setupRestClient() {
        restClient.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
    }

    @AfterViews
    void setupResultViews() {
        super.addLoadingView(rootView);
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle("搜索" + "\"" + keyword + "\"" + "结果");
        }

        adapter = new SellerAdapter(this);
        listView.setAdapter(adapter);

        swipeRefresh.setRefreshing(true);
        loadSellers(true, 1);
    }

    @ItemClick
    public void onSellerClick(int position) {
        // Positions at or past the loaded list size are ignored.
        if (position < sellers.size()) {
            FoodListTabAty_.createFoodListTabIntentBuilder(this).setSeller(sellers.get(position)).start();
        }
    }

    @Background
    void loadSellers(boolean refresh, int page) {
        // skip when a request is already running
        if (idle) {
            idle = false;
            String response;
            // With a known location, the third and fourth arguments carry "location" and
            // "longitude,latitude", so 121.5 and 31.2 give "121.5,31.2". Without a location both
            // arguments are null.
            if (SessionManager.location != null) {
                response = restClient.getSellers(appSession.loadToken(this), page, "location", SessionManager.location.longitude + "," + SessionManager.location.latitude, keyword);
            } else {
                response = restClient.getSellers(appSession.loadToken(this), page, null, null, keyword);
            }

            SellerList sellerList;
            Gson gson = new Gson();
            try {
                sellerList = gson.fromJson(response, SellerList.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                sellerList = null;
            }

            showSellers(sellerList, refresh);
        }
        idle = true;
    }

    @UiThread
    void showSellers(SellerList response, boolean refresh) {
        boolean correct = sellerValidator.checkResponse(getApplicationContext(), response);
        if (correct) {
            // Data is only touched when the validator passes and every nested part is present;
            // otherwise the adapter keeps its rows.
            if (response != null && response.getData() != null && response.getData().getList() != null && response.getData().getCount() != null) {
                sellers = response.getData().getList();
                pageInfo = response.getData().getCount();
                if (refresh) {
                    adapter.replaceData(sellers, pageInfo);
                } else {
                    adapter.appendData(sellers, pageInfo);
                }
                // Re-read after appending, so for example 20 loaded plus 20 new rows give sellers
                // 40 entries for onSellerClick.
                sellers = adapter.getData();
            }
        }
        adapter.notifyDataSetChanged();
        emptyRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void loadMore() {
        // Requests the page after the current one without refresh, so it is appended: pagenow 2
        // fetches page 3.
        loadSellers(false, pageInfo.pagenow + 1);
    }

    @Override
    protected void onRefreshData() {
        emptyRefresh.setRefreshing(true);
        loadSellers(true, 1);
    }

    @Override
    protected void onSwipeRefresh() {
        loadSellers(true, 1);
    }
}
