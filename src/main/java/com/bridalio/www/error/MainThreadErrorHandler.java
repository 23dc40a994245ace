/*
 * Lets the ErrorHandler toast logic be used without AndroidAnnotations generating the bean. It
 * gets its context through a static factory and posts every exception onto the main looper.
 * Without the generated subclass, the parent's @UiThread has no effect, so this class does the
 * thread switch itself.
 */
package com.bridalio.www.error;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.springframework.core.NestedRuntimeException;

public final class MainThreadErrorHandler extends ErrorHandler {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadErrorHandler(Context context) {
        bindContext(context);
    }

    public static MainThreadErrorHandler create(Context context) {
        return new MainThreadErrorHandler(context);
    }

    // Not built by AndroidAnnotations, so the root context is set by hand
    private void bindContext(Context context) {
        this.context = context;
    }

    @Override
    public void onRestClientExceptionThrown(final NestedRuntimeException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The qualified super reaches ErrorHandler's implementation; calling the override
                // instead would post again without end.
                MainThreadErrorHandler.super.onRestClientExceptionThrown(e);
            }
        });
    }
}
