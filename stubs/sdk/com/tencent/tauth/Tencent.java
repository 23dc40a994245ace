// Stand-in for the Tencent QQ SDK's Tencent, not the real SDK: written from this app's calls only.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login() signs in at once, without the QQ app: on the main looper it hands the listener
 * {"access_token", "expires_in", "openid"}, the openid from the system property
 * {@code standin.qq.openid} (default "qq-openid-1").
 */
public class Tencent {
    static final String DEFAULT_OPENID = "qq-openid-1";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String accessToken;
    private String openId;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The stand-in's login answers by itself, so there is no activity result to pass on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return true;
    }

    /**
     * activity and scope are ignored, and no QQ sign-in screen is shown.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openid = System.getProperty("standin.qq.openid", DEFAULT_OPENID);
        final String token = "qq-token-" + openid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("access_token", token);
                    response.put("expires_in", "7776000");
                    response.put("openid", openid);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                setAccessToken(token, "7776000");
                setOpenId(openid);
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /**
     * expiresIn is dropped, so isSessionValid here never lapses, while the QQ SDK also checks
     * expiry.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * A new empty token is returned on every call, holding neither the openid nor the access
     * token, unlike the QQ SDK's.
     */
    public QQToken getQQToken() {
        return new QQToken();
    }
}
