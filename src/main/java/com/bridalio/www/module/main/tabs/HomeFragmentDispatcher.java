/*
 * Wires HomeFragment by hand: it creates the fragment's services in onCreate, binds its views once
 * the layout exists, and moves its load and show work onto the right threads. onCreate installs a
 * per-instance notifier while the base onCreate runs, and initFields fills the injected fields and
 * calls initServices. onCreateView inflates the home layout, and onViewCreated fires
 * onViewChanged, which binds the views and then calls initViews. The load methods run the base
 * code on a background executor and the show methods post the base code to the main looper;
 * because the base methods call these overridable ones, a load started from anywhere delivers its
 * result on the main thread.
 */
package com.bridalio.www.module.main.tabs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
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

import lanritra.unity.AdvertList;
import lanritra.unity.CategoryList;
import lanritra.unity.SellerList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragmentDispatcher extends HomeFragment implements HasViews, OnViewChangedListener {
    /**
     * Root view returned by onCreateView; findViewById reads from it, and onDestroyView clears it.
     */
    private View inflatedView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // The previous notifier is restored after super.onCreate, so this fragment's listener
        // registration goes only into its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initFields(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        return inflatedView == null ? null : inflatedView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle bundle) {
        inflatedView = super.onCreateView(inflater, viewGroup, bundle);
        // If the base class returns no view, the home layout is inflated here without being
        // attached to the container.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fgt_main_first, viewGroup, false);
        }
        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so any lookup made during teardown returns null.
        inflatedView = null;
        super.onDestroyView();
    }

    private void initFields(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The services must exist before initServices, which hands errorHandler to the REST client
        // and makes this fragment its listener.
        restClient = new ShopApiClient(getActivity());
        accountManager = UserSessionFactory.getInstance(getActivity());
        responseChecker = DeviceHelperFactory.getInstance(getActivity());
        errorHandler = MainThreadErrorHandler.create(getActivity());
        initServices();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when an id is not in the layout; the click listener is attached
        // only when the list exists.
        listView = (ListView) hasViews.findViewById(R.id.listview);
        dataEmptyView = hasViews.findViewById(R.id.ll_data_empty);
        rootView = (FrameLayout) hasViews.findViewById(R.id.root_view);
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the raw list position, header included, on to onSellerClick.
                    onSellerClick(position);
                }
            });
        }
        // initViews runs last, after every view field is bound.
        initViews();
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void showSellers(final SellerList sellerList, final boolean reset) {
        // Runs the base view update on the main thread, because it is called from the background
        // load.
        mainHandler.post(new Runnable() {
            public void run() {
                HomeFragmentDispatcher.super.showSellers(sellerList, reset);
            }
        });
    }

    @Override
    public void showAdverts(final AdvertList advertList) {
        mainHandler.post(new Runnable() {
            public void run() {
                HomeFragmentDispatcher.super.showAdverts(advertList);
            }
        });
    }

    @Override
    public void showCategories(final CategoryList categoryList) {
        mainHandler.post(new Runnable() {
            public void run() {
                HomeFragmentDispatcher.super.showCategories(categoryList);
            }
        });
    }

    @Override
    public void loadCategories() {
        // Any throwable from the base load is handed to the default uncaught exception handler
        // rather than being lost on the executor thread; the other load methods do the same.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    HomeFragmentDispatcher.super.loadCategories();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadAdverts() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    HomeFragmentDispatcher.super.loadAdverts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadSellers(final boolean reset, final int page) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    HomeFragmentDispatcher.super.loadSellers(reset, page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
