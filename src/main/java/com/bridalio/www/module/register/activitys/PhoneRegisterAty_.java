/*
 * Subclass that makes the annotated registration screen work: it puts the collaborators in place
 * before the parent's onCreate, binds the views by id and attaches click listeners when content is
 * set, then calls setupViews. UI-thread methods are queued on a main-looper Handler, and
 * background methods run on BackgroundExecutor, where any Throwable is sent to the default
 * uncaught-exception handler. onCreate must install its own notifier during injection, so that
 * setContentView later reaches onViewChanged. IntentBuilder starts the screen, from a fragment
 * when one is set.
 */
package com.bridalio.www.module.register.activitys;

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

public final class PhoneRegisterAty_ extends PhoneRegisterAty implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity's view listeners; notifyViewChanged on it runs onViewChanged.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The local notifier is swapped in only while beans are injected, so
        // registerOnViewChangedListener attaches this activity to it; the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        injectBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content after super.onCreate fires the notifier, which binds the views and runs
        // setupViews.
        setContentView(R.layout.ac_register);
    }

    private void injectBeans(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fields are assigned before init runs, because init calls setRestErrorHandler on
        // restClient and setListener on restErrorHandler.
        restClient = new ShopApiClient(this);
        accountHelper = UserSessionFactory.getInstance(this);
        resultChecker = DeviceHelperFactory.getInstance(this);
        restErrorHandler = MainThreadErrorHandler.create(this);
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static PhoneRegisterAty_.IntentBuilder intentBuilder(Context context) {
        return new PhoneRegisterAty_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the first back press (repeat count 0) calls onBackPressed; the key
        // is still passed on to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; only the listener wiring below checks for null.
        getCodeButton = ((TextView) hasViews.findViewById(R.id.tv_get_code));
        inviteInput = ((MyClearEdit) hasViews.findViewById(R.id.et_invate_phone));
        submitButton = hasViews.findViewById(R.id.tv_submit);
        imageCodeInput = ((MyClearEdit) hasViews.findViewById(R.id.et_image_code));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        captchaImage = ((ImageView) hasViews.findViewById(R.id.image));
        protocolView = hasViews.findViewById(R.id.tv_user_protocol);
        verifyCodeInput = ((MyClearEdit) hasViews.findViewById(R.id.et_verify_code));
        phoneInput = ((MyClearEdit) hasViews.findViewById(R.id.et_phone));
        passwordInput = ((MyClearEdit) hasViews.findViewById(R.id.et_password));
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneRegisterAty_.this.onGetCodeClick();
                }

            });
        }
        if (protocolView != null) {
            protocolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneRegisterAty_.this.openUserProtocol();
                }

            });
        }
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneRegisterAty_.this.onRegisterClick();
                }

            });
        }
        if (captchaImage != null) {
            captchaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneRegisterAty_.this.refreshCaptcha();
                }

            });
        }
        // Called last, so toolbar and captchaImage are already bound when setupViews uses them.
        setupViews();
    }

    @Override
    public void onLoginResult(final BaseUnity unity) {
        // post always queues the call, even on the main thread, so the parent method runs after
        // the current message finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PhoneRegisterAty_.super.onLoginResult(unity);
            }

        });
    }

    @Override
    public void onRegisterResult(final BaseUnity unity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PhoneRegisterAty_.super.onRegisterResult(unity);
            }

        });
    }

    @Override
    public void onCodeSent(final BaseUnity unity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PhoneRegisterAty_.super.onCodeSent(unity);
            }

        });
    }

    @Override
    public void onUserFetched(final User result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PhoneRegisterAty_.super.onUserFetched(result);
            }

        });
    }

    @Override
    public void sendSmsCode(final String phone, final String imageCode) {
        // Runs the parent method on the executor's thread with zero delay; the caller returns at
        // once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneRegisterAty_.super.sendSmsCode(phone, imageCode);
                } catch (Throwable e) {
                    // Sends any failure, including a Gson parse error, to the process's default
                    // handler, so it is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void fetchUser() {
        // Runs the member-info request off the UI thread; onUserFetched then comes back through
        // the Handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneRegisterAty_.super.fetchUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void login(final String username, final String password) {
        // The login network call runs here, so the UI thread is not blocked while it waits for a
        // reply.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneRegisterAty_.super.login(username, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void submitRegister(final String phone, final String code, final String password, final String invite) {
        // All four values are final copies captured for the task; the invite value may be empty.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneRegisterAty_.super.submitRegister(phone, code, password, invite);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder extends ActivityIntentBuilder<PhoneRegisterAty_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, PhoneRegisterAty_.class);
        }

        /**
         * When a fragment is set, the result goes to that fragment's onActivityResult; otherwise
         * the parent builder starts the activity from the context.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
