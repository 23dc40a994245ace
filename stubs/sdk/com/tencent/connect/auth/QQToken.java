// Stand-in for the Tencent QQ SDK's QQToken, not the real SDK: written from this app's calls only.
package com.tencent.connect.auth;

/** Only handed from Tencent.getQQToken() to UserInfo; the stand-in needs nothing in it. */
public class QQToken {
}
