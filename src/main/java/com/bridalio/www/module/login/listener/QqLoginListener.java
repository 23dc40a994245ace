/*
 * Base for QQ SDK listeners: both error and cancel show the same toast and then call
 * onLoginFailed. Subclasses supply onComplete and their own failure cleanup.
 */
package com.bridalio.www.module.login.listener;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.bridalio.www.common.util.ToastUtil;

/**
 * QQ登录：获取用户信息监听器
 */
public abstract class QqLoginListener implements IUiListener {
    Context context;

    protected QqLoginListener(Context context) {
        this.context = context;
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtil.show(context, "获取用户信息异常");
        onLoginFailed();
    }

    @Override
    public void onCancel() {
        ToastUtil.show(context, "获取用户信息异常");
        onLoginFailed();
    }

    /**
     * Called after the toast on error or cancel; LoginAty uses it to dismiss its loading dialog.
     */
    protected abstract void onLoginFailed();
}
