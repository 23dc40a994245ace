// Stand-in for the Tencent QQ SDK's UserInfo, not the real SDK: written from this app's calls only.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getUserInfo() answers on the main looper with {"nickname"}, taken from the system property
 * {@code standin.qq.nickname} (default "QQ用户").
 */
public class UserInfo {
    static final String DEFAULT_NICKNAME = "QQ用户";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final String nickname = System.getProperty("standin.qq.nickname", DEFAULT_NICKNAME);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only nickname is sent. The QQ answer also has ret, msg, gender and figure URLs,
                // and here the token is never read.
                JSONObject response = new JSONObject();
                try {
                    response.put("nickname", nickname);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            }
        });
    }
}
