/*
 * Concrete activity that wires up AccountAty. onCreate creates the dependencies and calls init()
 * before the base onCreate. Each setContentView then notifies the view listener, and onViewChanged
 * binds the views, sets the click listeners and calls setupViews. requestLogout is handed to
 * BackgroundExecutor and onLogoutResult is posted to a main-thread Handler, which gives the base
 * class its thread switching.
 */
package com.bridalio.www.module.account.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.error.MainThreadErrorHandler;

import lanritra.unity.BaseUnity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding, bean setup and thread switching on top of AccountAty. Start it through
 * intent(Context).
 */
public final class AccountAty_
        extends AccountAty
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during init_ and tells them when content views are set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so onLogoutResult always runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that registrations made in init_ land here; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the client and error handler are already wired when the
        // base activity starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, which binds the views and calls setupViews.
        setContentView(R.layout.ac_account);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = new ShopApiClient(this);
        errorHandler = MainThreadErrorHandler.create(this);
        userSession = UserSessionFactory.getInstance(this);
        responseChecker = DeviceHelperFactory.getInstance(this);
        // Called last, after apiClient and errorHandler are assigned; called earlier, init() would
        // find them null.
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so the views are rebound however the content is
        // set.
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

    public static AccountAty_.IntentBuilder_ intent(Context context) {
        return new AccountAty_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the back key is sent to onBackPressed here, only on the first press
        // and not on key repeats.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        nameText = ((TextView) hasViews.findViewById(R.id.tv_name));
        phoneText = ((TextView) hasViews.findViewById(R.id.tv_phone));
        {
            View view = hasViews.findViewById(R.id.ll_modify_pw);
            // The null checks let a layout without one of these views still load; that click is
            // then simply not wired.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AccountAty_.this.openModifyPassword();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_address);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AccountAty_.this.openAddresses();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tv_logout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AccountAty_.this.logout();
                    }

                });
            }
        }
        // Called after all fields and listeners are set, so setupViews can use toolbar, nameText
        // and phoneText.
        setupViews();
    }

    @Override
    public void onLogoutResult(final BaseUnity unity) {
        // Posts even when already on the main thread, so the base call runs on a later loop turn.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                AccountAty_.super.onLogoutResult(unity);
            }

        });
    }

    @Override
    public void requestLogout() {
        // Moves the network call off the UI thread; the base requestLogout then calls
        // onLogoutResult, which this class posts back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AccountAty_.super.requestLogout();
                } catch (Throwable e) {
                    // A throw on the executor thread is handed to the default uncaught-exception
                    // handler instead of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<AccountAty_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, AccountAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            super.startForResult(requestCode);
        }
    }
}
