package com.bridalio.www.error;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.springframework.core.NestedRuntimeException;

public final class MainThreadErrorHandler extends ErrorHandler {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context2;

    private MainThreadErrorHandler(Context context) {
        this.context2 = context;
        bindContext();
    }

    public static MainThreadErrorHandler create(Context context) {
        return new MainThreadErrorHandler(context);
    }

    // Not built by AndroidAnnotations, so the root context is set by hand
    private void bindContext() {
        context = context2;
    }

    @Override
    public void onRestClientExceptionThrown(final NestedRuntimeException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadErrorHandler.super.onRestClientExceptionThrown(e);
            }
        });
    }
}
