// Stand-in for the app's analytics agent (page resume/pause statistics), not the real SDK: written from this app's calls only.
package com.stat.agent;

import android.content.Context;

/** Does nothing: no statistics are collected or sent. */
public class StatAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
