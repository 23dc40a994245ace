/*
 * Shows the sellers of one category, page by page. Each request sends the saved token, the current
 * sort key, the category id and the last known location. requestSellers, on the main thread, lets
 * one request out at a time. loadSellers fetches in the background and parses the JSON with Gson.
 * showSellers, back on the main thread, either restarts a reload that was held back or puts the
 * page into the adapter. A choice in either popup, a pull and the empty-view retry all ask for
 * page 1, and loadMore asks for the page after the last accepted one.
 */
package com.bridalio.www.module.seller.aty;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.bridalio.www.module.seller.popup.CategoryFilterPopup;
import com.bridalio.www.module.seller.popup.CategoryFilterPopupImpl;
import com.bridalio.www.module.seller.popup.SortFilterPopup;
import com.bridalio.www.module.seller.popup.SortFilterPopupImpl;

import java.util.List;

import lanritra.unity.Category;
import lanritra.unity.Seller;
import lanritra.unity.SellerList;
import lanritra.unity.Sort;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * Sellers of one category, page by page, with a sort popup and a category popup above the list.
 * Picking in either popup reloads the list from page 1.
 */
@EActivity(R.layout.ac_sort_seller)
public class SortSellerAty extends BaseListAty
        implements SortFilterPopup.OnSortSelectedListener, CategoryFilterPopup.OnCategorySelectedListener {
    @ViewById
    Toolbar toolbar;

    @ViewById
    FrameLayout rootView;
    @ViewById(R.id.ll_filter)
    View filterBar;
    @ViewById(R.id.tv_sort)
    TextView sortText;
    @ViewById(R.id.tv_category)
    TextView categoryText;
    @ViewById(R.id.v_mask)
    View mask;

    @RestService
    ApiClient restClient;
    @Bean
    SessionManager appSession;
    @Bean
    SessionHelper sellerValidator;
    @Bean
    ErrorHandler restErrorHandler;

    /**
     * Must be set before the views are set up: showCategory reads its name and requestSellers
     * reads its id.
     */
    @Extra
    Category category;

    /**
     * Filled from adapter.getData after each accepted page and used only to map clicked positions;
     * null until the first accepted page.
     */
    SellerAdapter adapter;
    List<Seller> sellers;

    SortFilterPopup sortPopup;
    CategoryFilterPopup categoryPopup;

    /**
     * Key of the chosen sort, sent as the request's sort.
     */
    String sortKey = "default";

    /**
     * Main-thread flags: loading while a request is out; reloadPending when a reload was asked for
     * meanwhile, so the running request's answer is dropped and page 1 is requested again.
     */
    boolean loading = false;
    boolean reloadPending = false;

    @AfterInject
    void setupRestClient() {
        // Errors from the REST client go to restErrorHandler, which reports back to this activity.
        restClient.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
    }

    @AfterViews
    void setupSellerViews() {
        // The loading overlay is added first so that showSellers can hide it.
        super.addLoadingView(rootView);
        setSupportActionBar(toolbar);
        initActionBar();
        showCategory();

        adapter = new SellerAdapter(this);
        listView.setAdapter(adapter);

        // Made with the screen, so the categories are there when the category popup first opens.
        sortPopup = SortFilterPopupImpl.create(this);
        sortPopup.setListener(this);
        categoryPopup = CategoryFilterPopupImpl.create(this);
        categoryPopup.setListener(this);

        // Shows the pull indicator for the first page; showSellers turns it off.
        swipeRefresh.setRefreshing(true);
        requestSellers(true, 1);
    }

    private void showCategory() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is set only when an action bar exists; categoryText is set either way.
            actionBar.setTitle(category.name);
        }
        categoryText.setText(category.name);
    }

    @Click(R.id.ll_sort)
    void onSortClick() {
        // The sort popup drops down under the filter bar; the category popup below also gets the
        // current category.
        sortPopup.toggleDropDown(filterBar);
    }

    @Click(R.id.ll_category)
    void onCategoryClick() {
        categoryPopup.toggleDropDown(filterBar, category);
    }

    @Override
    public void onSortSelected(Sort sort) {
        // sortKey is changed before reload, so the new request sends it.
        sortKey = sort.key;
        sortText.setText(sort.label);
        reload();
    }

    @Override
    public void onCategorySelected(Category category) {
        // Replaces the category that the next request sends; the title and label follow it.
        this.category = category;
        showCategory();
        reload();
    }

    @Override
    public void setMaskVisibility(int visibility) {
        // Shows or hides the v_mask view with the given View visibility constant.
        mask.setVisibility(visibility);
    }

    @ItemClick(R.id.listview)
    public void onSellerClick(int position) {
        // Positions past the loaded sellers are ignored.
        if (sellers != null && position < sellers.size()) {
            // Opens the seller's food list screen with the clicked seller.
            FoodListTabAty_.createFoodListTabIntentBuilder(this).setSeller(sellers.get(position)).start();
        }
    }

    private void reload() {
        // Same path as a pull: the indicator goes on and page 1 is requested.
        swipeRefresh.setRefreshing(true);
        requestSellers(true, 1);
    }

    /**
     * Main thread. One request at a time: while one is out, a further page is dropped and a
     * reload waits for it.
     */
    void requestSellers(boolean refresh, int page) {
        if (loading) {
            if (refresh) {
                // Only a reload is remembered; a further page is dropped. For example, a sort
                // change while page 2 loads sets reloadPending, and page 2's answer is then
                // dropped in favour of page 1.
                reloadPending = true;
            }
        } else {
            loading = true;
            // sortKey and category.id are read here, on the main thread, and passed by value to
            // the background load.
            loadSellers(refresh, page, sortKey, category.id);
        }
    }

    @Background
    void loadSellers(boolean refresh, int page, String sort, String catalog) {
        String response;
        // Location is sent as "longitude,latitude", e.g. "116.4,39.9", or not at all.
        if (SessionManager.location != null) {
            // The token comes from appSession.loadToken; the last argument is always empty.
            response = restClient.getSellersByCatalog(appSession.loadToken(this), page, sort, SessionManager.location.longitude + "," + SessionManager.location.latitude, catalog, "");
        } else {
            response = restClient.getSellersByCatalog(appSession.loadToken(this), page, sort, null, catalog, "");
        }

        SellerList sellerList;
        Gson gson = new Gson();
        try {
            // Gson returns null for a null or empty response, and a syntax error also sets null,
            // so showSellers gets null on bad input.
            sellerList = gson.fromJson(response, SellerList.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            sellerList = null;
        }

        // Called after a parse failure as well, so loading is cleared and the indicators reset.
        showSellers(sellerList, refresh);
    }

    @UiThread
    void showSellers(SellerList response, boolean refresh) {
        // Cleared first, so the restart below and later requests can go out.
        loading = false;
        if (reloadPending) {
            // The sort, the category or a pull changed while this request was out.
            reloadPending = false;
            requestSellers(true, 1);
            return;
        }
        // checkResponse decides, with the application context, whether the response is accepted;
        // when it isn't, only the indicators are reset.
        if (sellerValidator.checkResponse(getApplicationContext(), response)) {
            // An incomplete response leaves the list as it was.
            if (response != null && response.getData() != null && response.getData().getList() != null && response.getData().getCount() != null) {
                // pageInfo keeps this response's count object, whose pagenow is what loadMore
                // reads.
                pageInfo = response.getData().getCount();
                if (refresh) {
                    adapter.replaceData(response.getData().getList(), pageInfo);
                } else {
                    adapter.appendData(response.getData().getList(), pageInfo);
                }
                // The adapter's full list, so click positions match the rows shown.
                sellers = adapter.getData();
            }
        }
        // The indicators and the loading overlay are reset whatever the outcome.
        adapter.notifyDataSetChanged();
        emptyRefresh.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void loadMore() {
        // The next page follows pagenow from the last accepted response.
        requestSellers(false, pageInfo.pagenow + 1);
    }

    @Override
    protected void onRefreshData() {
        // The empty view's indicator is shown for this retry and cleared in showSellers.
        emptyRefresh.setRefreshing(true);
        requestSellers(true, 1);
    }

    @Override
    protected void onSwipeRefresh() {
        requestSellers(true, 1);
    }
}
