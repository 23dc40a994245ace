/*
 * Shows one order fetched by id. After injection the REST client reports errors to this activity.
 * After views are bound, initViews adds the header and status adapter and starts loadOrder.
 * loadOrder fetches the order, then its timeline, on a background thread and hands both to
 * showOrder on the UI thread. Confirming receipt runs confirmTrade in the background; on success
 * onTradeConfirmed broadcasts an order change and reloads. The order field remembers the last good
 * result, which decides whether a failure shows the empty view.
 */
package com.bridalio.www.module.order.activitys;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.AmountCalculator;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.module.order.adapter.OrderStatusAdapter;

import java.util.Arrays;
import java.util.List;

import lanritra.unity.BaseUnity;
import lanritra.unity.Order;
import lanritra.unity.OrderInfo;
import lanritra.unity.OrderStatus;
import lanritra.unity.OrderStatusList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * One order: its summary above its status timeline, and a confirm-receipt button while the order
 * is paid but not yet completed.
 */
@EActivity(R.layout.ac_order_info)
public class OrderInfoTabAty extends BaseAty {

    /**
     * Timeline steps after which the receipt can be confirmed: paid (2) up to delivered (6).
     */
    static final List<String> CONFIRMABLE_TYPES = Arrays.asList("2", "3", "4", "5", "6");

    @ViewById
    Toolbar toolbar;
    @ViewById
    FrameLayout rootView;
    @ViewById
    ListView listView;
    @ViewById
    TextView confirmButton;

    TextView sellerNameText;
    TextView statusText;
    TextView orderIdText;
    TextView orderTimeText;
    TextView totalPriceText;
    TextView consigneeText;
    TextView addressText;

    @RestService
    ApiClient orderClient;
    @Bean
    SessionManager userSession;
    @Bean
    SessionHelper responseValidator;
    @Bean
    ErrorHandler restErrorHandler;

    /**
     * Set by the starter, as OrderFragment does with orderId(...), and sent with every request.
     */
    @Extra
    String orderId;

    OrderStatusAdapter statusAdapter;
    /**
     * Last order shown successfully. While it is non-null, a failed reload keeps the old details
     * instead of showing the empty view.
     */
    Order order;

    @AfterInject
    void initRestClient() {
        // Wired before any request, so REST errors reach this activity's onError.
        orderClient.setRestErrorHandler(restErrorHandler);
        restErrorHandler.setListener(this);
    }

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.order_info_title);
        }
        // Added before the first load so showOrder, onReload and onError can toggle them.
        addEmptyView(rootView);
        addLoadingView(rootView);

        View headView = getLayoutInflater().inflate(R.layout.view_order_info_head, listView, false);
        sellerNameText = (TextView) headView.findViewById(R.id.tv_seller_name);
        statusText = (TextView) headView.findViewById(R.id.tv_order_status);
        orderIdText = (TextView) headView.findViewById(R.id.tv_order_id);
        orderTimeText = (TextView) headView.findViewById(R.id.tv_order_time);
        totalPriceText = (TextView) headView.findViewById(R.id.tv_total_price);
        consigneeText = (TextView) headView.findViewById(R.id.tv_consignee);
        addressText = (TextView) headView.findViewById(R.id.tv_address);
        // Not selectable, and it sits at list position 0 ahead of the timeline rows.
        listView.addHeaderView(headView, null, false);
        statusAdapter = new OrderStatusAdapter(this, null);
        listView.setAdapter(statusAdapter);
        loadOrder();
    }

    /**
     * Fetches the order and its timeline. A null answer was a REST error, which reaches onError
     * through the error handler.
     */
    @Background
    void loadOrder() {
        String token = userSession.loadToken(this);
        String infoJson = orderClient.getOrderInfo(token, orderId);
        if (infoJson == null) {
            return;
        }
        // The status request runs only after the info request succeeded.
        String statusJson = orderClient.getOrderStatus(token, orderId);
        Gson gson = new Gson();
        OrderInfo orderInfo = null;
        OrderStatusList statusList = null;
        try {
            orderInfo = gson.fromJson(infoJson, OrderInfo.class);
            // A failed status request alone still shows the order, only without a timeline or
            // confirm button.
            if (statusJson != null) {
                statusList = gson.fromJson(statusJson, OrderStatusList.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        showOrder(orderInfo, statusList);
    }

    @UiThread
    void showOrder(OrderInfo orderInfo, OrderStatusList statusList) {
        // When the answer is rejected, the empty view appears only if no order was shown before.
        if (responseValidator.checkResponse(this, orderInfo) && orderInfo.getData() != null) {
            order = orderInfo.getData();
            sellerNameText.setText(order.productname);
            statusText.setText(order.processName);
            orderIdText.setText(String.format("订单号：%s", order.orderid));
            if (order.buytime != null) {
                orderTimeText.setText(String.format("下单时间：%s",
                        AmountCalculator.formatTime(Long.parseLong(order.buytime) * 1000)));
            }
            totalPriceText.setText(String.format("￥%s", PriceFormatter.format(order.totalprice)));
            consigneeText.setText(String.format("%s  %s", order.name, order.phone));
            addressText.setText(order.address);
            emptyView.setVisibility(View.GONE);

            // Hidden first, so after a reload it shows again only if the new last step still
            // qualifies.
            confirmButton.setVisibility(View.GONE);
            if (responseValidator.checkResponse(this, statusList) && statusList.getData() != null
                    && statusList.getData().getList() != null) {
                List<OrderStatus> steps = statusList.getData().getList();
                statusAdapter.setList(steps);
                // Steps come oldest first, so the last one is the order's current state.
                if (steps.size() > 0 && CONFIRMABLE_TYPES.contains(steps.get(steps.size() - 1).type)) {
                    // For example, a last step of type "6" shows the button, while type "1" or an
                    // empty list keeps it hidden.
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (order == null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Runs for every handled answer, so the loader always stops.
        loadingView.setVisibility(View.GONE);
    }

    @Click
    void confirmReceipt() {
        // The dialog is closed in onTradeConfirmed or onError.
        showLoadingDialogRes(R.string.requesting);
        confirmTrade();
    }

    @Background
    void confirmTrade() {
        String json = orderClient.confirmTrade(userSession.loadToken(this), orderId);
        // A null answer skips onTradeConfirmed, leaving the dialog to onError.
        if (json != null) {
            BaseUnity result = null;
            try {
                result = new Gson().fromJson(json, BaseUnity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            onTradeConfirmed(result);
        }
    }

    @UiThread
    void onTradeConfirmed(BaseUnity result) {
        dismissLoadingDialog();
        if (responseValidator.checkResponse(this, result)) {
            // Lets listening screens such as the orders tab reload, then fetches this order again
            // so its status and button reflect the confirmation.
            sendBroadcast(new Intent("com.bridalio.www.ACTION_ORDER_CHANGE"));
            loadingView.setVisibility(View.VISIBLE);
            loadOrder();
        }
    }

    @Override
    protected void onReload() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadOrder();
    }

    @Override
    public void onError() {
        dismissLoadingDialog();
        loadingView.setVisibility(View.GONE);
        // A screen that never loaded an order shows the empty view; one that did keeps its
        // details.
        if (order == null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
