// Stand-in for the WeChat SDK's BaseResp, not the real SDK: written from this app's calls only.
package com.tencent.mm.sdk.modelbase;

/** An answer delivered to IWXAPIEventHandler.onResp by IWXAPI.handleIntent. */
public abstract class BaseResp {

    /**
     * WeChat's ErrCode also has ERR_SENT_FAILED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** 1 = sign-in answer, 5 = payment answer. */
    public abstract int getType();
}
