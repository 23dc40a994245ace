/*
 * Sets MyFragment up in a fixed order. onCreate makes viewNotifier current while initFields
 * registers this fragment, builds the beans, registers the receiver and calls initRest.
 * onCreateView supplies the root view. onViewCreated fires onViewChanged, which looks up every
 * view, wires the click listeners and calls initViews last. signIn and loadUserInfo run
 * MyFragment's versions on executor threads, while showSignResult and showUserInfo post
 * MyFragment's versions to the main looper.
 */
package com.bridalio.www.module.main.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.error.MainThreadErrorHandler;

import lanritra.unity.Result;
import lanritra.unity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds MyFragment's views, beans, clicks and order-change receiver, and moves its background and
 * UI-thread work. It lives beside MyFragment because MyFragment's members are package-private;
 * the "My" tab is its subclass MineFragment.
 */
public class MyFragment_ extends MyFragment implements HasViews, OnViewChangedListener {
    /**
     * Root from onCreateView. findViewById searches it, and after onDestroyView clears it, lookups
     * return null.
     */
    private View inflatedView;
    /**
     * Listeners registered during onCreate collect here and are called once the view exists.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private final IntentFilter orderChangeFilter = new IntentFilter();
    private final BroadcastReceiver orderChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onOrderChanged();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        // Swapping in viewNotifier captures only this fragment's registration, and the previous
        // notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // The beans and receiver are set before super.onCreate runs.
        initFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return inflatedView == null ? null : inflatedView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle bundle) {
        // A view from MyFragment's onCreateView is used as is. Otherwise the tab layout is
        // inflated without attaching it to the parent.
        inflatedView = super.onCreateView(inflater, viewGroup, bundle);
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fgt_main_my, viewGroup, false);
        }
        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        inflatedView = null;
        super.onDestroyView();
    }

    private void initFields(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is built from the host activity, so getActivity() must be non-null here, as it
        // is during onCreate.
        restClient = new ShopApiClient(getActivity());
        accountManager = UserSessionFactory.getInstance(getActivity());
        responseChecker = DeviceHelperFactory.getInstance(getActivity());
        errorHandler = MainThreadErrorHandler.create(getActivity());
        // Registered once here and unregistered in onDestroy.
        orderChangeFilter.addAction("com.bridalio.www.ACTION_ORDER_CHANGE");
        getActivity().registerReceiver(orderChangeReceiver, orderChangeFilter);
        // Called last, after the client and error handler exist.
        initRest();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(orderChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after MyFragment's own onViewCreated, once inflatedView is set, so the lookups in
        // onViewChanged can find the views.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, which leaves that field
        // null.
        headerView = hasViews.findViewById(R.id.headerView);
        guestPanel = hasViews.findViewById(R.id.guestPanel);
        memberPanel = hasViews.findViewById(R.id.memberPanel);
        guestHint = hasViews.findViewById(R.id.guestHint);
        memberFooter = hasViews.findViewById(R.id.memberFooter);
        sellerEntry = hasViews.findViewById(R.id.sellerEntry);
        nameText = (TextView) hasViews.findViewById(R.id.nameText);
        phoneText = (TextView) hasViews.findViewById(R.id.phoneText);
        moneyText = (TextView) hasViews.findViewById(R.id.moneyText);
        scoresText = (TextView) hasViews.findViewById(R.id.scoresText);
        tipText = (TextView) hasViews.findViewById(R.id.tipText);
        orderEntry = (TextView) hasViews.findViewById(R.id.orderEntry);
        fundEntry = (TextView) hasViews.findViewById(R.id.fundEntry);
        refreshLayout = (SwipeRefreshLayout) hasViews.findViewById(R.id.refreshLayout);
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClick(view);
            }
        };
        // All eight entries share one listener, so onMenuClick must tell them apart by the view it
        // receives. Ids absent from the layout are skipped.
        int[] menuIds = {R.id.ll_my_balance, R.id.tv_comfirm_order, R.id.lv_my_accout, R.id.tv_every_sign,
                R.id.tv_seller_receiver, R.id.ll_my_score, R.id.tv_seller_function, R.id.tv_score_market};
        for (int menuId : menuIds) {
            View view = hasViews.findViewById(menuId);
            if (view != null) {
                view.setOnClickListener(menuClick);
            }
        }
        {
            View view = hasViews.findViewById(R.id.openPartnerSite);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPartnerSite();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.openCommunity);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCommunity();
                    }
                });
            }
        }
        // Runs only after every field and click listener is bound.
        initViews();
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void showSignResult(final Result result) {
        // MyFragment's handling runs later on the main thread, whatever thread called this, and
        // the call returns before it runs.
        mainHandler.post(new Runnable() {
            public void run() {
                MyFragment_.super.showSignResult(result);
            }
        });
    }

    @Override
    public void showUserInfo(final User user) {
        mainHandler.post(new Runnable() {
            public void run() {
                MyFragment_.super.showUserInfo(user);
            }
        });
    }

    @Override
    public void signIn() {
        // MyFragment's signIn runs on an executor thread, and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    MyFragment_.super.signIn();
                } catch (Throwable e) {
                    // A throwable is passed to the default uncaught handler rather than lost in
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadUserInfo() {
        // Same pattern for loading the user, so the caller never waits on the request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    MyFragment_.super.loadUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
