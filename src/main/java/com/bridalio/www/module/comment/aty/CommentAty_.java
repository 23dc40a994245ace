/*
 * Subclass of CommentAty that fills its dependencies and the order extra, binds its views,
 * dispatches the comment menu item and moves two methods onto the right thread. onCreate injects
 * fields, reads the m_order extra and calls init() before the base onCreate. setContentView then
 * makes the notifier call onViewChanged, which binds views, hooks the anonymous icon and calls
 * setupViews. submitComment runs the base body on a background executor, and handleResult runs it
 * on the main thread. IntentBuilder stores the order under the same key that readOrderExtra reads.
 */
package com.bridalio.www.module.comment.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.Order;
import lanritra.unity.Result;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentAty_
        extends CommentAty
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread even when handleResult is
     * called from the submitComment worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while injecting, so the registration in initInjected
        // targets it, then restores the previous notifier after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        initInjected(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, so setupViews runs after init() and after order has been read.
        setContentView(R.layout.fgt_edit_comment);
    }

    private void initInjected(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ShopApiClient(this);
        errorHandler = MainThreadErrorHandler.create(this);
        resultChecker = DeviceHelperFactory.getInstance(this);
        tokenProvider = UserSessionFactory.getInstance(this);
        // Read before init() so order is set by the time setupViews runs; a missing extra leaves
        // order null, and setupViews then fails on order.productname.
        readOrderExtra();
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

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed() is not dispatched by the platform before API level 5
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from the layout ids, for example commentCount comes from
        // comment_text_size and foodImage from iv_food, so a renamed id must be changed here as
        // well.
        commentEdit = (EditText) hasViews.findViewById(R.id.comment);
        star1 = (ImageView) hasViews.findViewById(R.id.rating_1);
        star4 = (ImageView) hasViews.findViewById(R.id.rating_4);
        commentCount = (TextView) hasViews.findViewById(R.id.comment_text_size);
        rangeRadio = (RadioButton) hasViews.findViewById(R.id.range);
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        star5 = (ImageView) hasViews.findViewById(R.id.rating_5);
        anonymousIcon = (ImageView) hasViews.findViewById(R.id.anonymously);
        star3 = (ImageView) hasViews.findViewById(R.id.rating_3);
        ratingContainer = (ViewGroup) hasViews.findViewById(R.id.rating_container);
        foodImage = (ImageView) hasViews.findViewById(R.id.iv_food);
        anonymousLayout = (RelativeLayout) hasViews.findViewById(R.id.anonymous_layout);
        star2 = (ImageView) hasViews.findViewById(R.id.rating_2);
        productName = (TextView) hasViews.findViewById(R.id.tv_name);
        // Only the anonymous icon gets a click handler here, and only when the layout has that
        // view.
        if (anonymousIcon != null) {
            anonymousIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentAty_.this.toggleAnonymous();
                }
            });
        }
        // Runs after every view field is assigned, since setupViews uses most of them.
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The base class gets the first chance. Only an item it does not handle and whose id is
        // action_comment triggers validateAndSubmit, and any other id returns false.
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.action_comment) {
                validateAndSubmit();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    private void readOrderExtra() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no m_order key, order keeps its current value instead of being
        // cleared.
        if (extras_ != null) {
            if (extras_.containsKey("m_order")) {
                order = ((Order) extras_.getParcelable("m_order"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the order field is refreshed; views filled in setupViews are not updated by this
        // call.
        readOrderExtra();
    }

    @Override
    public void handleResult(final Result result) {
        // Posted to the main looper, so the base handleResult runs on the UI thread on a later
        // turn of the message loop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CommentAty_.super.handleResult(result);
            }
        });
    }

    @Override
    public void submitComment() {

        // Returns at once and runs the base submitComment on a worker thread; any throwable goes
        // to the default uncaught-exception handler rather than being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    CommentAty_.super.submitComment();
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
            super(context, CommentAty_.class);
        }

        public IntentBuilder orderExtra(Order orderExtra) {
            // The key must match the one readOrderExtra looks up, or the activity starts with no
            // order.
            return super.extra("m_order", orderExtra);
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment set, the result goes back to that fragment; otherwise the context
            // starts the activity for the result.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
