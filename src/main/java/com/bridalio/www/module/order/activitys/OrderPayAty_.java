/*
 * Concrete activity that is actually started. It supplies the REST client, session, validator and
 * error handler, reads the order and seller from the launch intent, and registers the broadcast
 * receiver, all before the parent's onCreate runs. Setting the content view triggers
 * onViewChanged, which finds the views, attaches listeners and then calls initViews, so initViews
 * always sees injected fields. Background methods run on BackgroundExecutor, and UI callbacks are
 * posted to a main-looper Handler; each one calls the parent's implementation.
 */
package com.bridalio.www.module.order.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.views.MyListView;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.BaseUnity;
import lanritra.unity.GateWay;
import lanritra.unity.Order;
import lanritra.unity.Payment;
import lanritra.unity.PaymentList;
import lanritra.unity.Seller;
import lanritra.unity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderPayAty_ extends OrderPayAty implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final IntentFilter receiverFilter = new IntentFilter();
    /**
     * Forwards the payment-success broadcast to onWxLoginOk; it is registered in init_ and removed
     * in onDestroy.
     */
    private final BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onWxLoginOk();
        }
    };
    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private void init_(Bundle savedInstanceState) {
        // Order matters: beans and extras must be set before initRestClient links the client to
        // the error handler, and all of it happens before any view exists.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        payRestClient = new ShopApiClient(this);
        userManager = UserSessionFactory.getInstance(this);
        responseValidator = DeviceHelperFactory.getInstance(this);
        restErrorHandler = MainThreadErrorHandler.create(this);
        injectExtras_();
        receiverFilter.addAction("com.bridalio.www.ACTION_WX_LOGIN_OK");
        registerReceiver(wxLoginReceiver, receiverFilter);
        initRestClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ registers its listener, then restores the
        // previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires notifyViewChanged, which leads to onViewChanged and then
        // initViews.
        setContentView(R.layout.ac_pay_order);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so views are rebound after any
        // layout change.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OrderPayIntentBuilder builder(Context context) {
        return new OrderPayIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                // The back key is turned into onBackPressed here only below SDK level 5.
                if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    onBackPressed();
                }
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by layout id, and listeners are attached only to views that exist.
        // initViews runs last, so the checkbox listener is already attached when initViews ticks
        // the box.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        otherPayText = ((TextView) hasViews.findViewById(R.id.tv_other_pay));
        totalPriceText = ((TextView) hasViews.findViewById(R.id.tv_total_price));
        balanceText = ((TextView) hasViews.findViewById(R.id.tv_my_balance));
        paymentList = ((MyListView) hasViews.findViewById(R.id.listview));
        balanceLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_my_balance));
        submitButton = ((TextView) hasViews.findViewById(R.id.tv_submit));
        selfPayCheckBox = ((CheckBox) hasViews.findViewById(R.id.ck_self_pay));
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClick();
                }
            });
        }
        if (selfPayCheckBox != null) {
            selfPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                    onSelfPayChecked(checked);
                }
            });
        }
        if (paymentList != null) {
            paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tapped row's adapter item is cast to Payment before it reaches
                    // onPaymentItemClick.
                    onPaymentItemClick(((Payment) adapterView.getAdapter().getItem(position)));
                }
            });
        }
        initViews();
    }

    private void injectExtras_() {
        // Each extra is read only when its key is present; otherwise orderInfo and seller keep
        // their current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("m_order")) {
                orderInfo = ((Order) extras_.getParcelable("m_order"));
            }
            if (extras_.containsKey("m_seller")) {
                seller = ((Seller) extras_.getParcelable("m_seller"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads the extras, so orderInfo and seller follow it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver first; the parent's onDestroy then closes the loading dialog.
        unregisterReceiver(wxLoginReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is dispatched, with its result code; the returned data intent is
        // not used.
        switch (requestCode) {
            case 1000:
                onWxPayResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAlipayResult(final String result) {
        // Always posts instead of running inline, even on the main thread, so the parent's handler
        // runs on a later turn of the message loop.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderPayAty_.super.onAlipayResult(result);
            }
        });
    }

    @Override
    public void onPayRequested(final BaseUnity baseUnity, final String id) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderPayAty_.super.onPayRequested(baseUnity, id);
            }
        });
    }

    @Override
    public void onPayStatusChecked(final BaseUnity paidBack) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderPayAty_.super.onPayStatusChecked(paidBack);
            }
        });
    }

    @Override
    public void onGateWayLoaded(final GateWay gateWay) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderPayAty_.super.onGateWayLoaded(gateWay);
            }
        });
    }

    @Override
    public void onPaymentListLoaded(final PaymentList paymentList) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderPayAty_.super.onPaymentListLoaded(paymentList);
            }
        });
    }

    @Override
    public void onUserInfoLoaded(final User user) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OrderPayAty_.super.onUserInfoLoaded(user);
            }
        });
    }

    @Override
    public void fetchPaymentList() {
        // Runs the parent's network call on the executor. Any Throwable goes to the default
        // uncaught-exception handler instead of being lost inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderPayAty_.super.fetchPaymentList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchUserInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderPayAty_.super.fetchUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void payWithAlipay(final String paramJson) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderPayAty_.super.payWithAlipay(paramJson);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestPayment(final String id, final String balancePay) {
        // The arguments are captured as finals so the task can pass them to the parent's request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderPayAty_.super.requestPayment(id, balancePay);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchGateWay() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderPayAty_.super.fetchGateWay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkPayResult() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrderPayAty_.super.checkPayResult();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this activity; setOrder and setSeller store extras under the
     * keys injectExtras_ reads.
     */
    public static class OrderPayIntentBuilder extends ActivityIntentBuilder<OrderPayIntentBuilder> {

        private Fragment fragment;

        public OrderPayIntentBuilder(Context context) {
            super(context, OrderPayAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment set, that fragment starts the activity and receives the result;
            // otherwise the builder's context starts it.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public OrderPayIntentBuilder setOrder(Order order) {
            return super.extra("m_order", order);
        }

        public OrderPayIntentBuilder setSeller(Seller seller) {
            return super.extra("m_seller", seller);
        }
    }
}
