/*
 * Builds the home tab: a list of sellers beneath a header that holds an auto-scrolling advert
 * pager and a paged grid of categories. initViews inflates the header, attaches the adapter and
 * starts the category and advert loads. Sellers load later, through refreshIfNotLoaded, swipe
 * refresh, the empty-view refresh or paging. Each load method fetches JSON, parses it with Gson (a
 * parse failure becomes null) and passes the result to a matching show method, which returns early
 * if the fragment has no activity and checks the response before it touches any view. One idle
 * flag per kind of load keeps a second request of that kind from starting while one is running.
 */
package com.bridalio.www.module.main.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.view.BaseListFragment;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.views.AutoScrollViewPager;
import com.bridalio.www.common.views.CircleIndicator;
import com.bridalio.www.common.views.MyGridView;
import com.bridalio.www.common.views.MyWrapViewPager;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.main.adapter.BannerAdapter;
import com.bridalio.www.module.main.adapter.CategoryAdapter;
import com.bridalio.www.module.main.adapter.GridPagerAdapter;
import com.bridalio.www.module.main.adapter.SellerAdapter;
import com.bridalio.www.module.seller.aty.SortSellerAty_;

import java.util.ArrayList;
import java.util.List;

import lanritra.unity.AdvertList;
import lanritra.unity.Category;
import lanritra.unity.CategoryList;
import lanritra.unity.Seller;
import lanritra.unity.SellerList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fgt_main_first)
public class HomeFragment extends BaseListFragment<Seller> {
    @ViewById(R.id.listview)
    ListView listView;
    @ViewById
    FrameLayout rootView;
    @ViewById
    View dataEmptyView;

    @Bean
    SessionManager accountManager;
    @Bean
    SessionHelper responseChecker;
    @Bean
    ErrorHandler errorHandler;
    @RestService
    protected ApiClient restClient;

    /**
     * Holds every seller shown so far; showSellers replaces or appends each page into it.
     */
    SellerAdapter adapter;

    MyWrapViewPager categoryPager;
    CircleIndicator categoryIndicator;

    /**
     * Inflated in initViews and added as the list's only header view, so every list position is
     * one higher than the matching index in sellers.
     */
    LinearLayout headerLayout;

    AutoScrollViewPager advertPager;
    CircleIndicator advertIndicator;
    View advertContainer;
    /**
     * After each successful load this points at the adapter's full data, not just the last page,
     * so it can be indexed by list position minus one.
     */
    List<Seller> sellers;

    /**
     * Set when a seller page has been shown, or when refreshIfNotLoaded starts the first load, so
     * that method triggers at most one automatic load.
     */
    private boolean sellersLoaded = false;
    /**
     * Each idle flag is true while no request of its kind is running; the matching load method
     * clears it on entry and sets it again at the end, and a call that finds it false skips the
     * request.
     */
    private boolean sellersIdle = true;
    private boolean advertsIdle = true;
    private boolean categoriesIdle = true;

    /**
     * Runs after injection and before the views exist: REST errors are routed to errorHandler,
     * which reports back to this fragment through onError.
     */
    @AfterInject
    void initServices() {
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    /**
     * The header is added before setAdapter, which ListView requires on older Android releases;
     * rootView and listView must already be bound.
     */
    @AfterViews
    void initViews() {
        super.addEmptyAndLoadingViews(rootView);
        adapter = new SellerAdapter(getActivity());
        headerLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_cate_grid, null);
        advertContainer = headerLayout.findViewById(R.id.fl_advert);
        advertPager = (AutoScrollViewPager) headerLayout.findViewById(R.id.vp_advert);
        advertIndicator = (CircleIndicator) headerLayout.findViewById(R.id.indicator_advert);
        categoryPager = (MyWrapViewPager) headerLayout.findViewById(R.id.vp_category);
        categoryIndicator = (CircleIndicator) headerLayout.findViewById(R.id.indi_cate);
        listView.addHeaderView(headerLayout);
        listView.setAdapter(adapter);
        // The loading view stays up until showSellers or onError hides it; sellers are not
        // requested here.
        listLoadingView.setVisibility(View.VISIBLE);
        loadCategories();
        loadAdverts();
    }

    /**
     * Example: with three sellers, position 1 opens sellers[0] and position 3 opens sellers[2];
     * the header at position 0 and any position past the list are ignored.
     */
    @ItemClick
    public void onSellerClick(int position) {
        // position 0 is the list header
        if (sellers != null && position > 0 && position <= sellers.size()) {
            FoodListTabAty_.intent(HomeFragment.this).seller(sellers.get(position - 1)).start();
        }
    }

    /**
     * reset true replaces the whole list and is used with page 1; false appends the given page to
     * what is already shown.
     */
    @Background
    void loadSellers(boolean reset, int page) {
        String json;
        SellerList sellerList;
        if (sellersIdle) {
            sellersIdle = false;
            // With a location, the filter value is sent as "longitude,latitude", so 120.15 and
            // 30.28 give "120.15,30.28"; without a location both filter arguments are null.
            if (SessionManager.location != null) {
                android.util.Log.e("FirstFgt", "有定位" + "longitude:" + SessionManager.location.longitude + "  latitude:"+ SessionManager.location.latitude);
                json = restClient.getSellers(accountManager.loadToken(getActivity()), page, "location", SessionManager.location.longitude + "," + SessionManager.location.latitude, "");
            } else{
                android.util.Log.e("FirstFgt","无定位"  + "longitude:");
                json = restClient.getSellers(accountManager.loadToken(getActivity()), page, null, null, "");
            }
            Gson gson = new Gson();
            // Malformed JSON is turned into null here, and showSellers treats null as a failed
            // load.
            try {
                sellerList = gson.fromJson(json, SellerList.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                sellerList = null;
            }
            // Called through the overridable method, so a subclass can move the view work onto the
            // main thread.
            showSellers(sellerList, reset);
        }
        sellersIdle = true;
    }

    @UiThread
    void showSellers(SellerList sellerList, boolean reset) {
        // The background request may finish after the fragment is detached; with no activity there
        // is nothing to update.
        if (getActivity() == null) {
            return;
        }
        // Only a response that passes checkResponse and carries both a list and a page count
        // changes the data; any other response still falls through to the lines that stop the
        // refresh indicators.
        if (responseChecker.checkResponse(getActivity().getApplicationContext(), sellerList) && sellerList != null
                && sellerList.getData() != null && sellerList.getData().getList() != null && sellerList.getData().getCount() != null) {
            sellers = sellerList.getData().getList();
            // loadMore reads pageInfo and asks for pagenow + 1, so after page 2 the next call
            // requests page 3.
            pageInfo = sellerList.getData().getCount();
            sellersLoaded = true;
            if (reset)
                adapter.replaceData(sellers, pageInfo);
            else
                adapter.appendData(sellers, pageInfo);
            // Pointing sellers at the adapter's combined data keeps the indices in onSellerClick
            // valid after an append.
            sellers = adapter.getData();
        }
        // Runs on success and on failure alike, so neither swipe indicator nor the loading view
        // stays visible.
        adapter.notifyDataSetChanged();
        emptyRefresh.setRefreshing(false);
        listLoadingView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onSwipeRefresh() {
        loadAdverts();
        loadSellers(true, 1);
        loadCategories();
    }

    @Override
    protected void loadMore() {
        loadSellers(false, pageInfo.pagenow + 1);
    }

    @Override
    public void onError() {
        onParseError();
        swipeRefresh.setRefreshing(false);
        listLoadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onRefreshData() {
        emptyRefresh.setRefreshing(true);
        loadSellers(true, 1);
    }

    /**
     * Starts the first seller load at most once; the flag is set before the request, so repeated
     * calls while it runs do nothing.
     */
    public void refreshIfNotLoaded() {
        if (!sellersLoaded) {
            sellersLoaded = true;
            swipeRefresh.setRefreshing(true);
            loadSellers(true, 1);
        }
    }

    @Background
    void loadAdverts() {
        if (advertsIdle) {
            advertsIdle = false;
            String json;
            AdvertList advertList;
            // When a location is known, adverts are filtered by the same "longitude,latitude"
            // string used for sellers.
            if (SessionManager.location != null)
                json = restClient.getAds(accountManager.loadToken(getActivity()), SessionManager.location.longitude + "," + SessionManager.location.latitude);
            else
                json = restClient.getAds(accountManager.loadToken(getActivity()), null);
            Gson gson = new Gson();
            try {
                advertList = gson.fromJson(json, AdvertList.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                advertList = null;
            }
            showAdverts(advertList);
        }
        advertsIdle = true;
    }

    @UiThread
    void showAdverts(AdvertList advertList) {
        if (getActivity() == null) {
            return;
        }
        // An empty advert list leaves the advert area and the header as they were, so no pager is
        // ever built for zero items.
        if (responseChecker.checkResponse(getActivity().getApplicationContext(), advertList) && advertList != null
                && advertList.getData() != null && advertList.getData().getList() != null && advertList.getData().getList().size() > 0) {
            advertContainer.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            advertPager.setAdapter(new BannerAdapter(getActivity(), advertList.getData().getList()));
            // The configured time is multiplied by 1000, so a value of 5 gives an interval of
            // 5000.
            advertPager.setInterval(advertList.getData().getConfig().time * 1000);
            advertPager.startAutoScroll();
            // Starts at the position equal to the advert count rather than at 0, for example item
            // 4 when there are four adverts.
            advertPager.setCurrentItem(advertList.getData().getList().size());
            // Fewer than two adverts marks the pager as having only one page.
            advertPager.setOnly(advertList.getData().getList().size() < 2);
            advertIndicator.setViewCount(advertList.getData().getList().size());
            advertIndicator.setViewPager(advertPager);
        }
    }

    @Background
    void loadCategories() {
        String json;
        CategoryList categoryList;
        if (categoriesIdle) {
            categoriesIdle = false;
            json = restClient.getHotCatalog(accountManager.loadToken(getActivity()));
            Gson gson = new Gson();
            try {
                categoryList = gson.fromJson(json, CategoryList.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                categoryList = null;
            }
            showCategories(categoryList);
        }
        categoriesIdle = true;
    }

    @UiThread
    void showCategories(CategoryList categoryList) {
        if (getActivity() == null) {
            return;
        }
        // An empty category list builds nothing, which also keeps buildCategoryGrids from ever
        // working with zero pages.
        if (responseChecker.checkResponse(getActivity().getApplicationContext(), categoryList) && categoryList != null
                && categoryList.getData() != null && categoryList.getData().getList() != null && categoryList.getData().getList().size() > 0) {
            buildCategoryGrids(categoryList);
        }
    }

    /**
     * Splits the categories into pages of eight, shows each page as a four-column grid, and puts
     * the pages into the category pager.
     */
    private void buildCategoryGrids(CategoryList categoryList) {
        headerLayout.setVisibility(View.VISIBLE);
        List<GridView> grids = new ArrayList<>();
        int size = categoryList.getData().getList().size();
        // categories shown per pager page
        int gridCate = 8;
        int numberColumns = 4;
        // Ceiling division of size by eight: 8 categories give 1 page, 9 give 2 and 17 give 3;
        // size must be at least 1, which showCategories ensures.
        int pagerSize = (size - 1) / gridCate + 1;
        for (int i = 0; i < pagerSize; i++) {
            GridView grid = new MyGridView(getActivity());
            grid.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Page i covers indexes i*8 up to (i+1)*8, except the last page, which stops at size;
            // with 9 categories, page 1 is the range 8 to 9 and holds one item.
            List<Category> pageCategories = categoryList.getData().getList().subList(i * gridCate, i + 1 == pagerSize ? size : (i + 1) * gridCate);
            grid.setAdapter(new CategoryAdapter(getActivity(), pageCategories));
            // The page's sublist is stored as the grid's tag, so the click listener can map a grid
            // position back to its category.
            grid.setTag(pageCategories);
            grid.setNumColumns(numberColumns);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<Category> viewItems = (List<Category>) parent.getTag();
                    SortSellerAty_.intent(getActivity()).category(viewItems.get(position)).start();
                }
            });
            grids.add(grid);
        }

        categoryPager.setAdapter(new GridPagerAdapter(getActivity(), grids));
        // A single page gets no indicator; the indicator is set up and made visible only when
        // there are two or more pages.
        if (pagerSize > 1) {
            categoryIndicator.setViewCount(pagerSize);
            categoryIndicator.setViewPager(categoryPager);
            categoryIndicator.setVisibility(View.VISIBLE);
        }
    }
}
