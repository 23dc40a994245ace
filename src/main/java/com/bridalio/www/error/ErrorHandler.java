/*
 * Reports REST client failures to the user with a toast and then tells an optional ViewCallback.
 * An unknown-host cause gets a network message, and any other failure gets a generic one.
 * @UiThread makes the AndroidAnnotations-generated subclass run the method on the main thread.
 */
package com.bridalio.www.error;

import android.content.Context;

import com.bridalio.www.common.util.ToastUtil;

import java.net.UnknownHostException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

@EBean
public class ErrorHandler implements RestErrorHandler {

    @RootContext
    Context context;

    private ViewCallback listener;

    @UiThread
    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        // The check uses exact class equality, so subclasses of UnknownHostException fall into the
        // generic branch, as do a null exception and a null cause.
        if (e != null && e.getCause() != null
                && e.getCause().getClass().equals(UnknownHostException.class)) {
            ToastUtil.show(context, "网络超时，请稍后再试");
        } else {
            ToastUtil.show(context, "程序异常，请稍后再试");
        }
        // The callback fires after either toast, and only if setListener was called.
        if (listener != null) listener.onError();
    }

    public void setListener(ViewCallback listener) {
        this.listener = listener;
    }
}
