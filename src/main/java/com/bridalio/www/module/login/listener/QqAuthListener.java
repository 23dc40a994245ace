/*
 * Turns the parent listener's untyped completion callback into a typed JSONObject callback that
 * subclasses must implement.
 */
package com.bridalio.www.module.login.listener;

import android.content.Context;

import org.json.JSONObject;

/**
 * QQ登录：授权监听器。授权结果 (access_token, expires_in, openid) 交给 onAuthComplete；
 * 出错或取消时与 QqLoginListener 一样提示并调用 onLoginFailed。
 */
public abstract class QqAuthListener extends QqLoginListener {

    public QqAuthListener(Context context) {
        super(context);
    }

    @Override
    public void onComplete(Object o) {
        // A result that is not a JSONObject throws ClassCastException here, and a null passes
        // through as null.
        onAuthComplete((JSONObject) o);
    }

    protected abstract void onAuthComplete(JSONObject object);
}
