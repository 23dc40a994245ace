/*
 * Builds a CategoryFilterPopup through create, supplying its dependencies directly and redirecting
 * the parent's annotated methods: loadCategories runs on BackgroundExecutor, while showEmpty and
 * showCategories are posted to the main looper. setupPopup, called at the end of construction,
 * starts the first load.
 */
package com.bridalio.www.module.seller.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.CategoryList;

import org.androidannotations.api.BackgroundExecutor;

public final class CategoryFilterPopupImpl extends CategoryFilterPopup {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private CategoryFilterPopupImpl(Context context) {
        // The context must be stored first, since every dependency and setupPopup read it.
        this.context = context;
        initDependencies();
    }

    public static CategoryFilterPopupImpl create(Context context) {
        return new CategoryFilterPopupImpl(context);
    }

    private void initDependencies() {
        restClient = new ShopApiClient(context);
        responseValidator = DeviceHelperFactory.getInstance(context);
        restErrorHandler = MainThreadErrorHandler.create(context);
        userSession = UserSessionFactory.getInstance(context);
        // Called last so the REST client, validator and session exist when setupPopup wires the
        // client and starts loading.
        setupPopup();
    }

    @Override
    public void showEmpty() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CategoryFilterPopupImpl.super.showEmpty();
            }
        });
    }

    @Override
    public void showCategories(final CategoryList categories) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CategoryFilterPopupImpl.super.showCategories(categories);
            }
        });
    }

    @Override
    public void loadCategories() {
        // The parent's body runs on the executor; throwables reach the default uncaught exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    CategoryFilterPopupImpl.super.loadCategories();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
