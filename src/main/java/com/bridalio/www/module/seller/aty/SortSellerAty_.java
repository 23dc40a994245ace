/*
 * Subclass of SortSellerAty that fills in its fields and moves its work onto threads. initBeans
 * assigns the client, session, validator and error handler, reads the category extra and calls
 * setupRestClient, all before the parent's onCreate. Setting the content view then binds the views
 * and click listeners and calls setupSellerViews. loadSellers is sent to a BackgroundExecutor
 * thread and showSellers is posted back to the main looper, which is how the requestSellers,
 * loadSellers, showSellers cycle crosses threads. Start it with intent(Context).category(...).
 */
package com.bridalio.www.module.seller.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.Category;
import lanritra.unity.SellerList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects beans, reads the category extra, binds views and clicks and runs loads and
 * display on the right threads. Start it through intent(Context).
 */
public final class SortSellerAty_ extends SortSellerAty
        implements
        HasViews,
        OnViewChangedListener
{

    /**
     * Holds the listeners registered in initBeans and fires onViewChanged after every
     * setContentView.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper whatever thread creates it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around bean setup and the parent's onCreate, then the earlier notifier
        // is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier_);
        // Beans and the category are set before any view exists.
        initBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating fires onViewChanged, then setupSellerViews and the first load.
        setContentView(R.layout.ac_sort_seller);
    }

    private void initBeans(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ShopApiClient(this);
        appSession = UserSessionFactory.getInstance(this);
        sellerValidator = DeviceHelperFactory.getInstance(this);
        restErrorHandler = MainThreadErrorHandler.create(this);
        this.readExtras();
        // Called only after all beans are assigned, since it uses restClient and restErrorHandler.
        setupRestClient();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant fires onViewChanged, which rebinds the views and calls
        // setupSellerViews again, starting another page-1 load.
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

    public static IntentBuilder_ intent(Context context) {
        // The builder targets SortSellerAty_, so screens it starts get this wiring.
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, a first (non-repeated) back press calls onBackPressed here;
        // super.onKeyDown runs in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        rootView = ((FrameLayout) hasViews.findViewById(R.id.root_view));
        filterBar = hasViews.findViewById(R.id.ll_filter);
        sortText = ((TextView) hasViews.findViewById(R.id.tv_sort));
        categoryText = ((TextView) hasViews.findViewById(R.id.tv_category));
        mask = hasViews.findViewById(R.id.v_mask);

        // Click listeners are set only on views found in the layout.
        View view_ll_sort = hasViews.findViewById(R.id.ll_sort);
        if (view_ll_sort != null) {
            view_ll_sort.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SortSellerAty_.this.onSortClick();
                }

            });
        }
        View view_ll_category = hasViews.findViewById(R.id.ll_category);
        if (view_ll_category != null) {
            view_ll_category.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SortSellerAty_.this.onCategoryClick();
                }

            });
        }
        ListView view_listview = ((ListView) hasViews.findViewById(R.id.listview));
        if (view_listview != null) {
            view_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; onSellerClick checks it against the loaded
                    // sellers.
                    SortSellerAty_.this.onSellerClick(position);
                }

            });
        }
        // Runs last because it needs the views assigned above.
        setupSellerViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, SortSellerAty_.class);
        }

        public IntentBuilder_ category(Category category) {
            // The key must match the one read in readExtras.
            return super.extra("category", category);
        }

    }

    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without the key, category keeps its current value.
        if (extras_ != null) {
            if (extras_.containsKey("category")) {
                // The extra is read back as a Serializable and cast to Category.
                category = ((Category) extras_.getSerializable("category"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates category, but neither the title nor the list is reloaded here.
        readExtras();
    }

    @Override
    public void showSellers(final SellerList response, final boolean refresh) {
        // Called from the background load, so the view work is posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The parent's showSellers runs here, on the main thread.
                SortSellerAty_.super.showSellers(response, refresh);
            }
        });
    }

    @Override
    public void loadSellers(final boolean refresh, final int page, final String sort, final String catalog) {
        // Returns at once; the parent's loadSellers, with its network call and parsing, runs on an
        // executor thread with an empty id and serial and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SortSellerAty_.super.loadSellers(refresh, page, sort, catalog);
                } catch (Throwable e) {
                    // Failures go to the default uncaught handler instead of being dropped on the
                    // executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
