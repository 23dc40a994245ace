// Stand-in for the Baidu map SDK's SDKInitializer, not the real SDK: written from this app's calls only.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** Nothing to set up: the stand-in map classes need no native library or key. */
    public static void initialize(Context context) {
    }
}
