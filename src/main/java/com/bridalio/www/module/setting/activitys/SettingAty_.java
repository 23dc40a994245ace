/*
 * Subclass of SettingAty that supplies the wiring its annotations ask for: it creates the injected
 * collaborators, finds and binds the views, attaches click listeners, and reroutes the @Background
 * and @UiThread methods. On creation, beans are injected and setupErrorHandler runs before
 * super.onCreate. setContentView then fires the notifier, which calls onViewChanged to look up the
 * views and finally calls initViews. Background methods are queued on BackgroundExecutor, and
 * UI-thread methods are posted to a main-looper handler, each calling the parent's implementation.
 * An IntentBuilder is provided for starting this screen.
 */
package com.bridalio.www.module.setting.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

import lanritra.unity.Version;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingAty_ extends SettingAty implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in injectBeans and notifies it whenever a content view is set.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes notifier the current one so the registration in injectBeans attaches this activity
        // to it; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        injectBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so the view fields stay null until this line
        // runs.
        setContentView(R.layout.ac_setting);
    }

    private void injectBeans(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All four fields must be assigned before setupErrorHandler, which dereferences restClient
        // and errorHandler.
        this.restClient = new ShopApiClient(this);
        this.versionChecker = DeviceHelperFactory.getInstance(this);
        this.userSession = UserSessionFactory.getInstance(this);
        this.errorHandler = MainThreadErrorHandler.create(this);
        setupErrorHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so the views are rebound however the content is
        // set.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static SettingAty_.IntentBuilder intent(Context context) {
        return new SettingAty_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform level 5 the system does not route the back key to onBackPressed, so the
        // first press (repeat count 0) is forwarded by hand; the event still goes on to the
        // parent.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without a given id leaves the matching field null.
        cacheSizeText = ((TextView) hasViews.findViewById(R.id.image_cache_size));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        clearCacheLayout = hasViews.findViewById(R.id.ll_clear_cache);
        nameText = ((TextView) hasViews.findViewById(R.id.tv_name));
        View view_tv_check_version = hasViews.findViewById(R.id.tv_check_version);
        // Click listeners are attached only to views present in the layout.
        if (view_tv_check_version != null) {
            view_tv_check_version.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingAty_.this.onCheckVersionClick();
                }
            });
        }
        if (clearCacheLayout != null) {
            clearCacheLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingAty_.this.onClearCacheClick();
                }
            });
        }
        // Runs last so that toolbar and nameText are already bound when initViews uses them.
        initViews();
    }

    @Override
    public void refreshCacheSize() {
        // Always posts, even from the main thread, so the update runs on a later pass of the
        // message loop rather than at once.
        handler.post(new Runnable() {

            @Override
            public void run() {
                SettingAty_.super.refreshCacheSize();
            }
        });
    }

    @Override
    public void handleVersionResult(final Version version) {
        // Posted like refreshCacheSize, so the dialog or toast is created on the main thread after
        // the background check.
        handler.post(new Runnable() {

            @Override
            public void run() {
                SettingAty_.super.handleVersionResult(version);
            }
        });
    }

    @Override
    public void checkVersion() {
        // Runs the parent body on the executor; any throwable is passed to the default
        // uncaught-exception handler, so it is handled as an uncaught exception would be on any
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingAty_.super.checkVersion();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doClearCache() {
        // Clearing the disk cache runs the same way, off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingAty_.super.doClearCache();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder extends ActivityIntentBuilder<SettingAty_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, SettingAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment set, the request goes through it so the result returns to that
            // fragment; otherwise the builder's context starts the activity.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
