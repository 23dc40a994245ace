/*
 * Subclass of SearchResultAty that supplies its collaborators, extras, views and threading.
 * onCreate creates the REST client, session, validator and error handler, reads the keyword extra
 * and calls setupRestClient, then loads ac_search_result. Each setContentView triggers
 * onViewChanged, which binds the views, hooks row clicks to onSellerClick and calls
 * setupResultViews. loadSellers is moved onto BackgroundExecutor and showSellers onto the main
 * looper, so the parent's network and parsing work runs off the UI thread while list updates run
 * on it.
 */
package com.bridalio.www.module.search.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.SellerList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchResultAty_ extends SearchResultAty
        implements
        HasViews,
        OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        // Beans and the keyword must be set before setContentView, because the view callback it
        // fires starts the first load, which uses restClient, appSession and keyword.
        initBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ac_search_result);
    }

    private void initBeans(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ShopApiClient(this);
        appSession = UserSessionFactory.getInstance(this);
        sellerValidator = DeviceHelperFactory.getInstance(this);
        restErrorHandler = MainThreadErrorHandler.create(this);
        this.readExtras();
        // Runs last so restClient and restErrorHandler are both assigned before being linked.
        setupRestClient();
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

    public static SearchResultAtyIntentBuilder createSearchResultIntentBuilder(Context context) {
        return new SearchResultAtyIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back-key routing as the search screen for API levels below 5.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefresh = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swip_refresh));
        listView = ((ListView) hasViews.findViewById(R.id.listview));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        rootView = ((FrameLayout) hasViews.findViewById(R.id.root_view));

        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchResultAty_.this.onSellerClick(position);
                }

            });
        }
        // Called after the four view fields are assigned; setupResultViews uses rootView, toolbar,
        // listView and swipeRefresh.
        setupResultViews();
    }

    public static class SearchResultAtyIntentBuilder
            extends ActivityIntentBuilder<SearchResultAtyIntentBuilder> {

        private Fragment fragment_;

        public SearchResultAtyIntentBuilder(Context context) {
            super(context, SearchResultAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public SearchResultAtyIntentBuilder setKeyword(String keyword) {
            // The extra key written here must match the one readExtras looks up.
            return super.extra("m_kw", keyword);
        }

    }

    private void readExtras() {
        // Keyword stays unchanged when there are no extras or the key is absent.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("m_kw")) {
                keyword = extras_.getString("m_kw");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading keeps keyword in step with a replacing intent; it does not reload results by
        // itself.
        readExtras();
    }

    @Override
    public void showSellers(final SellerList response, final boolean refresh) {
        // Posting to the main looper lets the parent touch the adapter and views from the
        // background load. The call returns before the UI work runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SearchResultAty_.super.showSellers(response, refresh);
            }
        });
    }

    /**
     * Initialized with the instance, so it exists before any load can post to it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadSellers(final boolean refresh, final int page) {
        // Each call queues a separate task that runs the parent's blocking fetch.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SearchResultAty_.super.loadSellers(refresh, page);
                } catch (Throwable e) {
                    // Any throwable from the fetch, whether from the network or from parsing, goes
                    // to the thread's default uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
