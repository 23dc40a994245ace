/*
 * Menu tab of the seller's shop. The menu is fetched in the background and flattened into one row
 * list, with a header row before each category's foods, and the index of each header row is
 * recorded. Tapping a category jumps the food list to its header. A user's scroll moves the
 * highlight to the last header at or above the first visible row. Counter changes recount the
 * cart, checkout sends it to ConfirmOrderAty_, and a 2000 result empties it. Results are posted to
 * the main looper, and rootView doubles as the flag that the view still exists.
 */
package com.bridalio.www.module.food.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.base.view.BaseFragment;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.views.PinnedSectionListView;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.error.ViewCallback;
import com.bridalio.www.module.food.activitys.FoodListTabAty;
import com.bridalio.www.module.food.adapter.FoodCategoryAdapter;
import com.bridalio.www.module.food.adapter.FoodListAdapter;
import com.bridalio.www.module.food.callback.FoodCallback;
import com.bridalio.www.module.order.activitys.ConfirmOrderAty_;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanritra.unity.Food;
import lanritra.unity.FoodCategory;
import lanritra.unity.ProductInfo;
import lanritra.unity.Seller;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Menu tab of FoodListTabAty: food categories beside the foods, +/- counters and the cart bar.
 * It binds its own views and beans, because FoodPagerAdapter creates it with new. The host
 * activity must be a FoodListTabAty, whose seller it reads.
 */
public class FoodDetailFragment extends BaseFragment implements ViewCallback, FoodCallback {

    /**
     * ConfirmOrderAty answers 2000 once the order is made.
     */
    static final int REQUEST_CONFIRM_ORDER = 2000;

    /**
     * Found in onViewCreated. rootView is set to null in onDestroyView so that late results can
     * see the view is gone.
     */
    FrameLayout rootView;
    ListView categoryList;
    PinnedSectionListView foodList;
    TextView cartCountText;
    TextView cartTotalText;
    TextView checkoutButton;

    /**
     * Built in onCreate before super.onCreate; the error handler reports to this fragment's
     * onError.
     */
    ApiClient restClient;
    SessionManager userSession;
    SessionHelper responseValidator;
    ErrorHandler restErrorHandler;

    /**
     * Copied from the host FoodListTabAty in initViews; its productid keys both the first load and
     * any reload.
     */
    Seller seller;
    FoodCategoryAdapter categoryAdapter;
    FoodListAdapter foodAdapter;
    /**
     * Menu rows: each category's header row (isHead 1) followed by its foods.
     */
    List<Food> foods = new ArrayList<Food>();
    /**
     * Row of each category's header in foods, in category order.
     */
    List<Integer> headerPositions = new ArrayList<Integer>();
    /**
     * Index into the categories and into headerPositions, kept in step with the category adapter's
     * highlight.
     */
    int selectedCategory = 0;
    /**
     * Starts idle, so onScroll calls caused by layout alone never move the highlight.
     */
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * The sum from the last updateCart; checkout passes it on as a double.
     */
    BigDecimal cartTotal = BigDecimal.ZERO;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FoodDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restClient = new ShopApiClient(getActivity());
        restErrorHandler = MainThreadErrorHandler.create(getActivity());
        userSession = UserSessionFactory.getInstance(getActivity());
        responseValidator = DeviceHelperFactory.getInstance(getActivity());
        restClient.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_food_detail, container, false);
    }

    /**
     * Listeners are wired before initViews so they are in place when the adapters fill the lists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (FrameLayout) view.findViewById(R.id.root_view);
        categoryList = (ListView) view.findViewById(R.id.lv_category);
        foodList = (PinnedSectionListView) view.findViewById(R.id.lv_food);
        cartCountText = (TextView) view.findViewById(R.id.tv_cart_count);
        cartTotalText = (TextView) view.findViewById(R.id.tv_cart_total);
        checkoutButton = (TextView) view.findViewById(R.id.tv_checkout);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCategoryClick(position);
            }
        });
        foodList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onFoodListScroll(firstVisibleItem);
            }
        });
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkout();
            }
        });
        initViews();
    }

    void initViews() {
        addEmptyAndLoadingViews(rootView);
        // The cast requires the host to be a FoodListTabAty.
        seller = ((FoodListTabAty) getActivity()).seller;
        categoryAdapter = new FoodCategoryAdapter(getActivity(), null);
        categoryList.setAdapter(categoryAdapter);
        // Until a menu loads, foods is empty, so updateCart shows a count of 0 hidden, a zero
        // total and a disabled checkout button.
        foodAdapter = new FoodListAdapter(getActivity(), foods);
        foodAdapter.setListener(this);
        foodList.setAdapter(foodAdapter);
        updateCart();
        // A seller without productid starts no load.
        if (seller != null && seller.productid != null) {
            loadProducts(seller.productid);
        }
    }

    /**
     * Fetches the seller's menu, keyed like its comments by the seller's productid, off the main
     * thread. A null answer was a REST error, which
     * reaches onError through the error handler.
     */
    void loadProducts(final String productId) {
        // Starts at once on an executor thread. A null json starts nothing more, and JSON that
        // cannot be parsed posts a null, which bindProducts shows as an empty menu.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    String json = restClient.getProductInfo(userSession.loadToken(getActivity()), productId);
                    if (json != null) {
                        ProductInfo productInfo = null;
                        try {
                            productInfo = new Gson().fromJson(json, ProductInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        showProducts(productInfo);
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Moves the parsed menu to the main thread, where the adapters and views may be touched.
     */
    void showProducts(final ProductInfo productInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindProducts(productInfo);
            }
        });
    }

    void bindProducts(ProductInfo productInfo) {
        if (rootView == null) {
            // The view was destroyed while the menu loaded.
            return;
        }
        // The data must pass checkResponse and hold at least one category; otherwise the empty
        // view is shown. In both cases the loading view is hidden.
        if (responseValidator.checkResponse(getActivity(), productInfo)
                && productInfo.getData() != null && productInfo.getData().getList() != null
                && productInfo.getData().getList().size() > 0) {
            List<FoodCategory> categories = productInfo.getData().getList();
            // Example: category A with 2 foods and B with 3 give the rows [headA, a1, a2, headB,
            // b1, b2, b3] and the header rows [0, 3]. New lists replace the old ones, so counts
            // from an earlier load are dropped. A category with null foods still gets its header
            // row.
            foods = new ArrayList<Food>();
            headerPositions = new ArrayList<Integer>();
            for (FoodCategory category : categories) {
                headerPositions.add(foods.size());
                Food head = new Food();
                head.isHead = 1;
                head.name = category.name;
                foods.add(head);
                if (category.foods != null) {
                    foods.addAll(category.foods);
                }
            }
            selectedCategory = 0;
            categoryAdapter.setSelectedPosition(0);
            categoryAdapter.setList(categories);
            foodAdapter.setList(foods);
            emptyView.setVisibility(View.GONE);
            updateCart();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }

    void onCategoryClick(int position) {
        // A position with no recorded header is ignored.
        if (position >= headerPositions.size()) {
            return;
        }
        selectCategory(position);
        // Jumps, without animation, to the category's header row.
        foodList.setSelection(headerPositions.get(position));
    }

    /**
     * Only a scroll by the user moves the category highlight, so a category picked from the list
     * stays picked even when the food list cannot scroll its header to the top.
     */
    void onFoodListScroll(int firstVisibleItem) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        // The loop keeps the last header at or before the first visible row. With headers [0, 3],
        // a first visible row of 4 gives category 1 and a row of 2 gives 0.
        int category = 0;
        for (int i = 0; i < headerPositions.size(); i++) {
            if (headerPositions.get(i) <= firstVisibleItem) {
                category = i;
            }
        }
        // Acts only on a change, so steady scrolling does not refresh the adapter on every call.
        if (category != selectedCategory) {
            selectCategory(category);
            categoryList.smoothScrollToPosition(category);
        }
    }

    void selectCategory(int position) {
        selectedCategory = position;
        categoryAdapter.setSelectedPosition(position);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Both counter callbacks recount the whole foods list rather than adjusting the totals by one
     * item.
     */
    @Override
    public void onFoodRemoved(Food food) {
        updateCart();
    }

    @Override
    public void onFoodAdded(int[] location, Food food) {
        updateCart();
    }

    /**
     * Counts the foods in the cart and sums price_moves times count.
     */
    void updateCart() {
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (Food food : foods) {
            if (food.isHead == 0 && food.selectCout > 0) {
                count += food.selectCout;
                total = total.add(new BigDecimal(food.getPrice_moves()).multiply(new BigDecimal(food.selectCout)));
            }
        }
        cartTotal = total;
        cartCountText.setText(String.valueOf(count));
        cartCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        cartTotalText.setText(String.format("￥%s", PriceFormatter.format(total.toString())));
        // The button works only while something is in the cart.
        checkoutButton.setEnabled(count > 0);
    }

    void checkout() {
        // Collects each non-header row with a count above zero, mapped to that count.
        Map<Food, Integer> cartMap = new HashMap<Food, Integer>();
        for (Food food : foods) {
            if (food.isHead == 0 && food.selectCout > 0) {
                cartMap.put(food, food.selectCout);
            }
        }
        // An empty cart launches nothing.
        if (cartMap.isEmpty()) {
            return;
        }
        // Started from this fragment so that the answer comes back to onActivityResult here.
        startActivityForResult(ConfirmOrderAty_.intentBuilder(getActivity())
                .withCartMap(cartMap)
                .withSeller(seller)
                .withTotalPrice(cartTotal.doubleValue())
                .get(), REQUEST_CONFIRM_ORDER);
    }

    /**
     * Result 2000: the order was made, so the cart is emptied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets every row and redraws; updateCart then shows an empty cart. Any other result
        // leaves the cart as it was.
        if (requestCode == REQUEST_CONFIRM_ORDER && resultCode == 2000) {
            for (Food food : foods) {
                food.selectCout = 0;
            }
            foodAdapter.notifyDataSetChanged();
            updateCart();
        }
    }

    @Override
    protected void onReload() {
        // Without a productid, nothing changes on screen.
        if (seller != null && seller.productid != null) {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadProducts(seller.productid);
        }
    }

    /**
     * Called by the error handler after a failed request: hides the loading view and shows the
     * empty view.
     */
    @Override
    public void onError() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so a bindProducts posted after this point returns without touching
        // the views.
        rootView = null;
        super.onDestroyView();
    }
}
