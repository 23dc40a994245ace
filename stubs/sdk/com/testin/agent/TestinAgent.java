// Stand-in for the Testin crash agent's TestinAgent, not the real SDK: written from this app's calls only.
package com.testin.agent;

import android.content.Context;

/** Does nothing: no crash reports are collected or sent. */
public class TestinAgent {

    public static void init(Context context, String appKey) {
    }

    public static void setLocalDebug(boolean localDebug) {
    }
}
