// Stand-in for the Tencent QQ SDK's UiError, not the real SDK: written from this app's calls only.
package com.tencent.tauth;

/** Never delivered by the stand-in: its login and user-info calls always complete. */
public class UiError {
}
