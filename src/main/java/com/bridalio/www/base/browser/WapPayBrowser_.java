/*
 * The activity that is actually started for WapPayBrowser. onCreate swaps in its own notifier
 * around init_ and super.onCreate, so the listener registered in init_ is this screen. init_ also
 * reads m_url into url. setContentView then notifies, and onViewChanged binds toolbar and webView
 * and calls initViews, which loads url. onPayFinished is overridden to post the parent's version
 * to the main looper.
 */
package com.bridalio.www.base.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.eetao.wm.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the url extra, binds the views of WapPayBrowser and moves the bridge's answer to the main
 * thread.
 */
public final class WapPayBrowser_ extends WapPayBrowser implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper rather than the creating thread's, so posts from the bridge thread
     * still run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after init_, so url is already set when initViews loads it.
        setContentView(R.layout.ac_wap_pay_browser);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * The only way to start this screen here. It takes a Context only; there is no fragment
     * variant.
     */
    public static WapPayIntentBuilder builder(Context context) {
        return new WapPayIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        webView = ((WebView) hasViews.findViewById(R.id.webview));
        initViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // The same key that WapPayIntentBuilder.url writes.
            if (extras_.containsKey("m_url")) {
                url = extras_.getString("m_url");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only url is refreshed; a page that is already loaded is not reloaded.
        readExtras();
    }

    @Override
    public void onPayFinished() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches WapPayBrowser's setResult and finish. A plain
                // onPayFinished() here would enter this override again and keep posting.
                WapPayBrowser_.super.onPayFinished();
            }
        });
    }

    public static class WapPayIntentBuilder extends ActivityIntentBuilder<WapPayIntentBuilder> {

        public WapPayIntentBuilder(Context context) {
            super(context, WapPayBrowser_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            super.startForResult(requestCode);
        }

        public WapPayIntentBuilder url(String url) {
            return super.extra("m_url", url);
        }
    }
}
