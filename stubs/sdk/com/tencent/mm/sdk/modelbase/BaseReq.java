// Stand-in for the WeChat SDK's BaseReq, not the real SDK: written from this app's calls only.
package com.tencent.mm.sdk.modelbase;

/** A request the app hands to IWXAPI.sendReq. */
public abstract class BaseReq {
}
