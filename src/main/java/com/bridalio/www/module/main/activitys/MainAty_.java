/*
 * Subclass that does the wiring MainAty's annotations declare. onCreate assigns the beans and REST
 * client, registers the login receiver and calls setupRest. Setting the layout then triggers
 * onViewChanged, which binds views, attaches click listeners and calls initViews. It also routes
 * activity results and the settings item to their handlers, runs checkVersion on a background
 * executor, posts showUpdateDialog to the main thread and offers an intent builder for this
 * screen.
 */
package com.bridalio.www.module.main.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.error.MainThreadErrorHandler;

import lanritra.unity.Version;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainAty_
        extends MainAty
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while it is the current notifier and calls them whenever
     * the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter receiverFilter = new IntentFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while initBeans registers this activity on it, then restores
        // the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies onViewChanged, which binds views and runs initViews, so the
        // screen is built by the end of onCreate.
        setContentView(R.layout.ac_main);
    }

    private void initBeans(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ShopApiClient(this);
        restErrorHandler = MainThreadErrorHandler.create(this);
        userSession = UserSessionFactory.getInstance(this);
        responseChecker = DeviceHelperFactory.getInstance(this);
        receiverFilter.addAction("com.bridalio.www.ACTION_LOGIN_OK");
        // Registered here and unregistered in onDestroy, so login broadcasts are handled for the
        // whole life of the activity.
        registerReceiver(loginReceiver, receiverFilter);
        // Must come after both assignments above, because it links restClient and
        // restErrorHandler.
        setupRest();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies the listeners, so views are rebound whichever one
        // is used.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 a first, non-repeated back press also calls onBackPressed; MainAty's
        // double-press logic still runs afterward through super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; click listeners are attached only to views that were
        // found.
        addressContainer = ((FrameLayout) hasViews.findViewById(R.id.ll_address));
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
        addressView = ((TextView) hasViews.findViewById(R.id.tv_address));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        View view = hasViews.findViewById(R.id.ll_search);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSearch();
                }
            });
        }
        if (addressContainer != null) {
            addressContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLocationPicker();
                }
            });
        }
        // Runs only after every view field is assigned, because initViews uses viewPager,
        // tabLayout and addressContainer.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance; the settings item is handled only if it declines.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.ac_more_setting:
                openSettings();
                return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregisters before MainAty's onDestroy stops location updates.
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches by request code; each handler then checks the result code itself.
        switch (requestCode) {
            case 10:
                onLoginResult(resultCode);
                break;
            case 30:
                onLocationResult(resultCode);
                break;
            case 100:
                onCommentResult(resultCode);
                break;
            default:
                break;
        }
    }

    public static IntentBuilder intentFor(Context context) {
        return new IntentBuilder(context);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void showUpdateDialog(final Version version) {
        // Posting to the main looper lets checkVersion's background thread reach the dialog code.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainAty_.super.showUpdateDialog(version);
            }
        });
    }

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainAty_.this.onLoginOk();
        }
    };

    @Override
    public void checkVersion() {
        // Runs MainAty's network call off the main thread; any Throwable is passed to the default
        // uncaught-exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainAty_.super.checkVersion();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, MainAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Starts from the fragment when one is held, so the result returns to it; otherwise
            // the context-based builder starts the screen.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
