/*
 * Runs PhoneLoginAty with its collaborators and views supplied: setup fills the API client,
 * session store, error handler and validator before the base onCreate runs. Setting the layout
 * then triggers onViewChanged, which binds views and click handlers and calls initViews. The
 * request methods (SMS code, login, user info) run the base implementation on a background
 * executor. The result callbacks post the base implementation to the main looper, so results reach
 * the UI thread.
 */
package com.bridalio.www.module.login.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.common.views.MyClearEdit;

import lanritra.unity.BaseUnity;
import lanritra.unity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneLoginAty_
    extends PhoneLoginAty
    implements HasViews, OnViewChangedListener
{

    /**
     * This activity's own notifier; it is installed globally only during onCreate, so listeners
     * registered in setup attach here.
     */
    private final OnViewChangedNotifier mViewChangedNotifier = new OnViewChangedNotifier();
    private Handler uiHandler;

    public PhoneLoginAty_() {
        // Bound to the main looper, so posted result handlers run on the UI thread whichever
        // thread calls them.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active, so it can be put back once the
        // base onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(mViewChangedNotifier);
        // Runs before the base onCreate so the injected fields and initRest are in place by the
        // time it runs.
        setup(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the notifier is restored; the overridden setContentView notifies
        // mViewChangedNotifier directly, which then calls onViewChanged.
        setContentView(R.layout.ac_phone_login);
    }

    private void setup(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ShopApiClient(this);
        userStore = UserSessionFactory.getInstance(this);
        errorHandler = MainThreadErrorHandler.create(this);
        loginValidator = DeviceHelperFactory.getInstance(this);
        // Called last, after restClient and the other collaborators are assigned.
        initRest();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listener, so views are rebound whichever
        // overload a caller uses.
        mViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mViewChangedNotifier.notifyViewChanged(this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below platform version 5, a first (non-repeated) back press is sent to
        // onBackPressed by hand; newer versions dispatch it themselves.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any view missing from the layout comes back null, which is why each listener below is
        // attached only when its view exists.
        captchaImage = ((ImageView) hasViews.findViewById(R.id.image));
        protocolText = ((TextView) hasViews.findViewById(R.id.tv_user_protocol));
        phoneInput = ((MyClearEdit) hasViews.findViewById(R.id.et_phone));
        smsCodeInput = ((MyClearEdit) hasViews.findViewById(R.id.et_verify_code));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        submitView = hasViews.findViewById(R.id.tv_submit);
        getCodeButton = ((TextView) hasViews.findViewById(R.id.tv_get_code));
        captchaInput = ((MyClearEdit) hasViews.findViewById(R.id.et_image_code));
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    PhoneLoginAty_.this.onGetCodeClicked();
                }

            }
            );
        }
        if (captchaImage != null) {
            captchaImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhoneLoginAty_.this.refreshCaptcha();
                }

            }
            );
        }
        if (submitView != null) {
            submitView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhoneLoginAty_.this.onLoginClicked();
                }

            }
            );
        }
        // Runs after all view fields and listeners are bound, so initViews can use them.
        initViews();
    }


    @Override
    public void onSmsCodeResult(final BaseUnity result) {
        // Returns at once; the base handler runs later on the main thread with the same result
        // object.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                PhoneLoginAty_ .super.onSmsCodeResult (result);
            }

        }
        );
    }

    @Override
    public void onUserInfoResult(final User result) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                PhoneLoginAty_ .super.onUserInfoResult (result);
            }

        }
        );
    }

    @Override
    public void onLoginResult(final BaseUnity result) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                PhoneLoginAty_ .super.onLoginResult (result);
            }

        }
        );
    }

    /**
     * A pre-defined builder for a specific activity, adding some convenient
     * methods and extra features.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder< IntentBuilder>
    {

        /**
         * When set, startForResult launches from this fragment instead of the context.
         */
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, PhoneLoginAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting from the fragment delivers the result to that fragment's onActivityResult
            // rather than to the activity's.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }

    @Override
    public void requestSmsCode(final String phone, final String captcha) {
        // The base network call runs off the main thread, and this method returns before it
        // finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PhoneLoginAty_ .super.requestSmsCode (phone, captcha);
                } catch (Throwable e) {
                    // Any failure on the worker thread is handed to the default uncaught-exception
                    // handler, so it is reported as if thrown on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loginWithSmsCode(final String phone, final String smsCode) {
        // Same background pattern as requestSmsCode; the outcome reaches onLoginResult, which hops
        // back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PhoneLoginAty_ .super.loginWithSmsCode (phone, smsCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void fetchUserInfo() {
        // Runs the base user-info fetch in the background; its result comes back through
        // onUserInfoResult.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PhoneLoginAty_ .super.fetchUserInfo ();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
