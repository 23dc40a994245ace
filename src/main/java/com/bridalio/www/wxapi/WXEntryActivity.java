/*
 * Receives the result of a WeChat login request. WeChat starts this activity with an intent, and
 * the SDK handle turns that intent into an onReq or onResp callback. onResp maps the error code to
 * a message, shows it as a toast and closes the activity. On success the authorization code is
 * also broadcast to this app's own package.
 */
package com.bridalio.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bridalio.www.common.util.ToastUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // This default covers a null response and any error code not listed below.
        String message = "授权失败";
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    message = "用户拒绝授权";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    message = "授权成功";
                    Intent intent = new Intent();
                    intent.setAction("com.bridalio.www.ACTION_WX_LOGIN_OK");
                    // Restricting the broadcast to this package limits its delivery to receivers
                    // inside the app.
                    intent.setPackage(getPackageName());
                    // The cast takes an ERR_OK response here to be a SendAuth.Resp.
                    intent.putExtra("com.bridalio.www.EXTRA_ARG", ((SendAuth.Resp) baseResp).code);
                    sendBroadcast(intent);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    message = "用户取消操作";
                    break;
            }
        }
        ToastUtil.show(this, message);
        // Always finishes, so the activity closes after every result.
        finish();
    }
}
