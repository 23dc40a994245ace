/*
 * Subclass of OrderInfoTabAty that fills in its fields and moves its work onto the right threads.
 * onCreate assigns the client, session, helper and error-handler fields and reads the order id,
 * all before the parent's onCreate runs. Inflating ac_order_info then fires onViewChanged, which
 * binds the toolbar, root, list and confirm views and calls initViews. loadOrder and confirmTrade
 * run on BackgroundExecutor threads. showOrder and onTradeConfirmed are posted to the main looper
 * through handler_, so results coming back from those loads reach the views on the main thread.
 * Screens are started through builder(Context) with an orderId.
 */
package com.bridalio.www.module.order.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.error.MainThreadErrorHandler;

import lanritra.unity.BaseUnity;
import lanritra.unity.OrderInfo;
import lanritra.unity.OrderStatusList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the order id extra, makes the beans, binds the views of OrderInfoTabAty and runs its
 * loads off the main thread.
 */
public final class OrderInfoTabAty_ extends OrderInfoTabAty implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while init_ runs and fires onViewChanged after every
     * setContentView.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper whatever thread creates it, so posts from background loads run on
     * the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around init_ and the parent's onCreate, then the earlier notifier is
        // restored, so this activity's registration lands on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, so the fields set in init_ already exist when onViewChanged
        // runs initViews.
        setContentView(R.layout.ac_order_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        orderClient = new ShopApiClient(this);
        userSession = UserSessionFactory.getInstance(this);
        responseValidator = DeviceHelperFactory.getInstance(this);
        restErrorHandler = MainThreadErrorHandler.create(this);
        // Runs before any view exists; orderId stays as it was if the extra is absent.
        readExtras();
        // Last, because it uses orderClient and restErrorHandler.
        initRestClient();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant fires onViewChanged again, so views are rebound and
        // initViews runs again whenever the content is replaced.
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static OrderInfoIntentBuilder builder(Context context) {
        return new OrderInfoIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        rootView = ((FrameLayout) hasViews.findViewById(R.id.root_view));
        listView = ((ListView) hasViews.findViewById(R.id.listview));
        // A layout without tv_confirm leaves confirmButton null and no click listener is set.
        confirmButton = ((TextView) hasViews.findViewById(R.id.tv_confirm));
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderInfoTabAty_.this.confirmReceipt();
                }
            });
        }
        // Runs after all four view fields are assigned.
        initViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("m_orderId")) {
                // The key m_orderId must match the one the builder's orderId writes.
                orderId = extras_.getString("m_orderId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent re-reads orderId, but nothing is reloaded here.
        readExtras();
    }

    @Override
    public void showOrder(final OrderInfo orderInfo, final OrderStatusList statusList) {
        // Posted rather than run inline, so the parent's showOrder always runs later on the main
        // thread, even when called from it.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderInfoTabAty_.super.showOrder(orderInfo, statusList);
            }
        });
    }

    @Override
    public void onTradeConfirmed(final BaseUnity result) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderInfoTabAty_.super.onTradeConfirmed(result);
            }
        });
    }

    @Override
    public void loadOrder() {
        // Returns at once; the parent's loadOrder runs on an executor thread, with an empty id and
        // serial and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderInfoTabAty_.super.loadOrder();
                } catch (Throwable e) {
                    // Anything thrown in the background is passed to the process's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void confirmTrade() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderInfoTabAty_.super.confirmTrade();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class OrderInfoIntentBuilder extends ActivityIntentBuilder<OrderInfoIntentBuilder> {

        public OrderInfoIntentBuilder(Context context) {
            // Intents made here open OrderInfoTabAty_, so the started screen gets this wiring.
            super(context, OrderInfoTabAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            super.startForResult(requestCode);
        }

        public OrderInfoIntentBuilder orderId(String orderId) {
            // Stored under m_orderId, the key readExtras reads back.
            return super.extra("m_orderId", orderId);
        }
    }
}
