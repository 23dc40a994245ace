/*
 * Concrete activity that does the wiring the annotations on LoginAty describe; intentBuilder
 * targets this class. onCreate injects the REST client and beans, reads extras, registers the
 * WeChat receiver and calls initRest before the base onCreate runs. setContentView then triggers
 * onViewChanged, which binds views, attaches listeners and finally calls initViews. Methods marked
 * @Background in LoginAty are overridden to run the base body on BackgroundExecutor, and @UiThread
 * ones are posted to a main-looper Handler, so callers never wait for the work. The receiver
 * registered during creation is unregistered in onDestroy.
 */
package com.bridalio.www.module.login.activitys;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.BaseUnity;
import lanritra.unity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

/**
 * 登录界面
 */
public final class LoginAty_ extends LoginAty
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners that are told when the content view is set; this activity registers
     * itself into it in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final IntentFilter intentFilter = new IntentFilter();

    /**
     * Forwards the WeChat login broadcast to onWxLoginBroadcast; it stays registered from creation
     * until onDestroy, including while the activity is paused.
     */
    private final BroadcastReceiver wxReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onWxLoginBroadcast(intent);
        }

    }
    ;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in while init_ and the base onCreate run, so
        // view-changed registrations made then land in it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies onViewChanged, which binds the fields and calls initViews;
        // views are usable only after this line.
        setContentView(R.layout.ac_login);
    }

    /**
     * Order matters: restClient and errorHandler must be assigned before initRest, which is why
     * initRest comes last.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ShopApiClient(this);
        errorHandler = MainThreadErrorHandler.create(this);
        loginValidator = DeviceHelperFactory.getInstance(this);
        userStore = UserSessionFactory.getInstance(this);
        loadExtras();
        intentFilter.addAction("com.bridalio.www.ACTION_WX_LOGIN_OK");
        registerReceiver(wxReceiver, intentFilter);
        initRest();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listeners so view fields are rebound whenever
        // the layout changes.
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

    public static LoginAty_.LoginAtyIntentBuilder intentBuilder(Context context) {
        return new LoginAty_.LoginAtyIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the first back press is routed to onBackPressed by hand; the key
        // is then always passed on to super.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * findViewById returns null for ids missing from the layout, so listeners are attached only to
     * views that were found. initViews runs last, after every field is bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        wechatLoginView = hasViews.findViewById(R.id.login_wechat);
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        submitButton = hasViews.findViewById(R.id.bt_submit);
        otherLoginContainer = hasViews.findViewById(R.id.other_login_container);
        phoneLoginView = ((TextView) hasViews.findViewById(R.id.phone_login));
        accountInput = ((EditText) hasViews.findViewById(R.id.et_account));
        passwordInput = ((EditText) hasViews.findViewById(R.id.et_password));
        qqLoginView = hasViews.findViewById(R.id.login_qq);
        findPasswordView = hasViews.findViewById(R.id.tv_find_password);
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onLoginClicked(view);
                }

            }
            );
        }
        if (phoneLoginView!= null) {
            phoneLoginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onPhoneLoginClicked();
                }

            }
            );
        }
        if (wechatLoginView!= null) {
            wechatLoginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onWechatLoginClicked();
                }

            }
            );
        }
        if (qqLoginView!= null) {
            qqLoginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onQqLoginClicked();
                }

            }
            );
        }
        if (findPasswordView!= null) {
            findPasswordView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onForgotPasswordClicked();
                }

            }
            );
        }
        // The show-password switch is not kept as a field; only its listener is attached.
        CompoundButton compoundButton_showPassword = ((CompoundButton) hasViews.findViewById(R.id.rb_show_pw));
        if (compoundButton_showPassword!= null) {
            compoundButton_showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    onShowPasswordToggled(isChecked);
                }

            }
            );
        }
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // The base class gets the item first; ac_register opens registration, and any other
        // unhandled id returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.ac_register:
                onRegisterClicked();
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    /**
     * myMessage is overwritten only when the key is present; otherwise it keeps its earlier value.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("myMessage")) {
                myMessage = extras_.getString("myMessage");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so myMessage follows the new intent.
        loadExtras();
    }

    @Override
    public void onDestroy() {
        // Paired with the registerReceiver call in init_; it runs before super so the receiver is
        // released before the activity is torn down.
        unregisterReceiver(wxReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first, passing QQ results to the Tencent SDK; request code 10 then
        // goes to onRegisterResult, whether it came from registration or phone login.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                onRegisterResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginResult(final BaseUnity result) {
        // Posts the base method to the main thread and returns at once, so the background thread
        // that called it moves on without waiting.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginAty_.super.onLoginResult(result);
            }

        }
        );
    }

    @Override
    public void onQqUserInfo(final JSONObject object) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginAty_.super.onQqUserInfo(object);
            }

        }
        );
    }

    @Override
    public void onUserInfoResult(final User result) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginAty_.super.onUserInfoResult(result);
            }

        }
        );
    }

    @Override
    public void fetchUserInfo() {
        // Queues the base body on BackgroundExecutor; any Throwable is passed to the default
        // uncaught-exception handler so that it surfaces as it would on a plain thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginAty_.super.fetchUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loginByWechatCode(final String code) {
        // Runs the WeChat code login off the UI thread; it is called from the broadcast receiver,
        // which runs on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginAty_.super.loginByWechatCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loginByThirdParty(final String nickname, final String openId) {
        // Runs the QQ login off the UI thread; it is called from onQqUserInfo after that method
        // has been posted to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginAty_.super.loginByThirdParty(nickname, openId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loginByPassword(final String account, final String password) {
        // Runs the password login off the UI thread; onLoginClicked has already shown the loading
        // dialog.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginAty_.super.loginByPassword(account, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds intents aimed at LoginAty_; startForResult goes through the fragment when one is set,
     * so the result returns to that fragment rather than to the activity.
     */
    public static class LoginAtyIntentBuilder
        extends ActivityIntentBuilder<LoginAty_.LoginAtyIntentBuilder>
    {

        private Fragment fragment;

        public LoginAtyIntentBuilder(Context context) {
            super(context, LoginAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
