// Stand-in for the WeChat SDK's SendAuth, not the real SDK: written from this app's calls only.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat sign-in request and answer. */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * WeChat's Resp also returns state, lang and country.
     */
    public static class Resp extends BaseResp {
        /** Code the app's server trades for the WeChat identity. */
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
