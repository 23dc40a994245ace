/*
 * Keeps the orders list in step with the session and the server. onCreate builds the client,
 * session and checker beans and registers the order-change receiver. onViewCreated binds the views
 * and calls reload, which shows the login prompt to a guest or asks for page 1 for a member.
 * loadOrders runs fetchOrders on an executor thread; it parses the answer with Gson and posts
 * bindOrders to the main looper, which replaces or appends rows, updates pageInfo and stops every
 * spinner. The ordersBusy flag lets only one request run at a time.
 */
package com.bridalio.www.module.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.base.view.BaseListFragment;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.module.login.activitys.LoginAty_;
import com.bridalio.www.module.main.adapter.OrderAdapter;
import com.bridalio.www.module.order.activitys.OrderInfoTabAty_;

import lanritra.unity.Order;
import lanritra.unity.OrderList;

import org.androidannotations.api.BackgroundExecutor;

/**
 * 订单：the signed-in user's orders (getMyOrders), paged on scroll end, pull to refresh. A guest
 * sees a prompt that opens the login screen instead of the list. Written by hand without an
 * AndroidAnnotations subclass: it makes its own beans and moves the request off the main thread.
 */
public class OrderFragment extends BaseListFragment<Order> {

    /**
     * Set in onViewCreated. A null orderListView means there is no view yet, which reload and
     * bindOrders both test.
     */
    FrameLayout rootView;
    ListView orderListView;
    View loginTip;

    /**
     * Built in onCreate rather than injected.
     */
    ApiClient restClient;
    SessionManager userSession;
    SessionHelper responseChecker;
    ErrorHandler errorHandler;

    OrderAdapter adapter;
    /**
     * Used by the request thread, which must not depend on the fragment being attached.
     */
    Context appContext;
    /**
     * Set while a request runs, so a second one (e.g. login result and login broadcast) is dropped.
     */
    private boolean ordersBusy = false;
    /**
     * Bound to the main looper, so bindOrders touches views on the UI thread whatever thread
     * fetched the answer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IntentFilter orderChangeFilter = new IntentFilter("com.bridalio.www.ACTION_ORDER_CHANGE");
    /**
     * Any order-change broadcast, such as the one OrderInfoTabAty sends after confirming receipt,
     * reloads page 1.
     */
    private final BroadcastReceiver orderChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        restClient = new ShopApiClient(getActivity());
        userSession = UserSessionFactory.getInstance(getActivity());
        responseChecker = DeviceHelperFactory.getInstance(getActivity());
        errorHandler = MainThreadErrorHandler.create(getActivity());
        // The error handler is attached to the client and reports to this fragment before any
        // request is made, so REST failures reach it.
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
        // Registered once here and unregistered in onDestroy.
        getActivity().registerReceiver(orderChangeReceiver, orderChangeFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_main_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (FrameLayout) view.findViewById(R.id.root_view);
        orderListView = (ListView) view.findViewById(R.id.listview);
        loginTip = view.findViewById(R.id.ll_login_tip);
        // Adds the base class's empty and loading views to rootView. emptyRefresh must exist
        // before its title is set.
        addEmptyAndLoadingViews(rootView);
        ((TextView) emptyRefresh.findViewById(R.id.tv_title)).setText(R.string.order_empty);
        adapter = new OrderAdapter(getActivity());
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOrderClick(position);
            }
        });
        loginTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        // This is the first load, because reload returns early until the views exist.
        reload();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(orderChangeReceiver);
        super.onDestroy();
    }

    void onOrderClick(int position) {
        // The list has no header views, so the click position indexes the adapter directly.
        Order order = adapter.getItem(position);
        OrderInfoTabAty_.builder(getActivity()).orderId(order.orderid).start();
    }

    /**
     * The result (10) goes to the activity, which calls onLoginSuccess.
     */
    void openLogin() {
        LoginAty_.intentBuilder(getActivity()).startForResult(10);
    }

    public void onLoginSuccess() {
        reload();
    }

    /**
     * A guest gets the login prompt and an emptied list; a member gets page 1 again.
     */
    public void reload() {
        if (orderListView == null) {
            // No view yet: onViewCreated calls this once the views exist.
            return;
        }
        if (userSession.hasUser(appContext)) {
            loginTip.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
            // An empty list shows the full-screen loader. A filled list keeps its rows and shows
            // the pull-to-refresh spinner instead.
            if (adapter.getCount() == 0) {
                listLoadingView.setVisibility(View.VISIBLE);
            } else {
                swipeRefresh.setRefreshing(true);
            }
            loadOrders(true, 1);
        } else {
            // Clearing pageInfo means paging starts over after the next login.
            adapter.replaceData(null, null);
            adapter.notifyDataSetChanged();
            pageInfo = null;
            rootView.setVisibility(View.GONE);
            loginTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSwipeRefresh() {
        if (userSession.hasUser(appContext)) {
            loadOrders(true, 1);
        } else {
            // A guest's pull only stops the spinner; no request is made.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onRefreshData() {
        emptyRefresh.setRefreshing(true);
        loadOrders(true, 1);
    }

    @Override
    protected void loadMore() {
        // Asks for the page after the last accepted one. For example, pagenow 2 requests page 3.
        loadOrders(false, pageInfo.pagenow + 1);
    }

    void loadOrders(final boolean reset, final int page) {
        // The flag is read and written only on the main thread. Calls made while a request runs
        // are dropped, not queued, and that request's bindOrders stops their spinners.
        if (ordersBusy) {
            return;
        }
        ordersBusy = true;
        // Runs fetchOrders on an executor thread without delay; the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    fetchOrders(reset, page);
                } catch (Throwable e) {
                    // A throwable goes to the default uncaught handler instead of being lost in
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs on a background thread. A failed request still calls showOrders, so the spinners stop.
     */
    void fetchOrders(boolean reset, int page) {
        String json = restClient.getMyOrders(userSession.loadToken(appContext), page);
        OrderList orderList = null;
        try {
            // Malformed JSON is logged and leaves orderList null. Gson also yields null for a null
            // body.
            orderList = new Gson().fromJson(json, OrderList.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        showOrders(orderList, reset);
    }

    void showOrders(final OrderList orderList, final boolean reset) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindOrders(orderList, reset);
            }
        });
    }

    void bindOrders(OrderList orderList, boolean reset) {
        // Cleared before the attach check, so a request that finishes after the view is gone still
        // lets the next loadOrders run.
        ordersBusy = false;
        if (getActivity() == null || orderListView == null) {
            return;
        }
        // An answer that arrives after a log out is dropped.
        if (userSession.hasUser(appContext) && responseChecker.checkResponse(getActivity(), orderList)
                && orderList.getData() != null && orderList.getData().getList() != null
                && orderList.getData().getCount() != null) {
            // pageInfo changes only on an accepted answer, so loadMore continues from the last
            // good page.
            pageInfo = orderList.getData().getCount();
            // reset is true for page 1 (reload, refresh, retry), which replaces the rows, and
            // false for loadMore, which appends them.
            if (reset) {
                adapter.replaceData(orderList.getData().getList(), pageInfo);
            } else {
                adapter.appendData(orderList.getData().getList(), pageInfo);
            }
        }
        // These run for rejected or null answers too, so every spinner stops after each request.
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        emptyRefresh.setRefreshing(false);
        listLoadingView.setVisibility(View.GONE);
    }
}
