// Stand-in for the WeChat SDK's WXAPIFactory, not the real SDK: written from this app's calls only.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Makes an IWXAPI that answers without the WeChat app, the way WeChat answers: sendReq starts the
 * app's entry activity (com.bridalio.www.wxapi.WXEntryActivity for sign-in,
 * com.bridalio.www.wxapi.WXPayEntryActivity for payment) and that activity's handleIntent call
 * delivers the answer to its onResp.
 * <ul>
 * <li>Sign-in (SendAuth.Req): ERR_OK with the code from the system property {@code standin.wx.code}
 * (default "wx-code-1").</li>
 * <li>Payment (PayReq): type 5, ERR_USER_CANCEL (unpaid), unless a test has called
 * {@link #setPaidForTest(boolean)} with true: then ERR_OK.</li>
 * </ul>
 */
public class WXAPIFactory {
    static final String DEFAULT_CODE = "wx-code-1";
    static final String AUTH_ENTRY = "com.bridalio.www.wxapi.WXEntryActivity";
    static final String PAY_ENTRY = "com.bridalio.www.wxapi.WXPayEntryActivity";
    static final String EXTRA_TYPE = "standin.wx.type";
    static final String EXTRA_ERR_CODE = "standin.wx.errCode";
    static final String EXTRA_CODE = "standin.wx.code";

    private static volatile boolean paidForTest;

    /** Test hook only: true makes the next WeChat payments answer paid. The app never calls it. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * appId here, and checkSignature below, are ignored, while WeChat's factory binds the API to
     * that app id; every call returns a new API over the context.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Nothing is registered and the answer is always true, whereas WeChat's registerApp
            // can fail when WeChat is absent.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                intent.setClassName(context, AUTH_ENTRY);
                intent.putExtra(EXTRA_TYPE, 1);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, System.getProperty("standin.wx.code", DEFAULT_CODE));
            } else if (req instanceof PayReq) {
                intent.setClassName(context, PAY_ENTRY);
                intent.putExtra(EXTRA_TYPE, 5);
                intent.putExtra(EXTRA_ERR_CODE, paidForTest ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                // Other request kinds, such as message shares, are refused here, while WeChat
                // would handle them.
                return false;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only intents that this stub's sendReq built are understood; the result extras WeChat
            // itself sends are not read.
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == 1) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                resp = authResp;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
