// Stand-in for the WeChat SDK's PayReq, not the real SDK: written from this app's calls only.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** WeChat payment request, filled from the gateway data of the app's server. */
public class PayReq extends BaseReq {
    /**
     * WeChat's PayReq also has extData.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
