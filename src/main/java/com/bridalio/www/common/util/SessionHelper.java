/*
 * Checks the Gson result of an API call before a screen reads its data. Only a status of "ok" lets
 * the caller go on; every other outcome is shown to the user through ToastUtil and returned as
 * false.
 */
package com.bridalio.www.common.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.eetao.wm.R;

import lanritra.unity.BaseUnity;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Checks the parsed answer of an API call before the caller reads its data.
 */
@EBean
public class SessionHelper {

    @RootContext
    Context context;

    public SessionHelper() {
    }

    /**
     * True only for status "ok". A missing answer toasts the parse error; any other status
     * toasts the answer's message.
     */
    public boolean checkResponse(Context context, BaseUnity unity) {
        // The context passed in wins, and the injected root context is used when callers pass
        // null.
        Context ctx = context != null ? context : this.context;
        if (unity == null) {
            ToastUtil.show(ctx, R.string.parse_err_tip);
            return false;
        }
        if ("ok".equals(unity.status)) {
            return true;
        }
        // A failed status with no message still shows the generic parse-error text, so the user
        // never gets an empty toast.
        if (TextUtils.isEmpty(unity.message)) {
            ToastUtil.show(ctx, R.string.parse_err_tip);
        } else {
            ToastUtil.show(ctx, unity.message);
        }
        return false;
    }
}
