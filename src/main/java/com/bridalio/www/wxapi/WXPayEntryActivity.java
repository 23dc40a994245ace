/*
 * Receives the result of a WeChat payment. The SDK handle turns the launching intent into an onReq
 * or onResp callback, and onResp reports the outcome. A success is broadcast as a bare action with
 * no extras, while failure, cancel and other codes each show their own toast.
 */
package com.bridalio.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.eetao.wm.R;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bridalio.www.common.util.ToastUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a reused instance handles the latest result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay response
        if (resp.getType() == 5) {
            // Only pay-type responses reach this switch; any other type returns without finishing,
            // and the activity stays open.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Intent intent = new Intent();
                    intent.setAction("com.bridalio.www.ACTION_WX_LOGIN_OK");
                    // Receivers get only the action, with no extras.
                    sendBroadcast(intent);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtil.show(this, R.string.pay_fail_tip);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.show(this, R.string.user_cancel_do);
                    break;
                default:
                    // Reached by any code other than OK, ERR_COMM or user cancel.
                    ToastUtil.show(this, R.string.pay_err_no_knew);
                    break;
            }
            // Finishes after every pay-type response, once the toast or broadcast has been sent.
            finish();
        }
    }
}
