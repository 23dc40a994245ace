/*
 * Pair of hooks a screen calls when its loading work starts and when it ends.
 */
package com.bridalio.www.common.views.callback;

/**
 * Hooks around a screen's loading work.
 */
public interface LoadCallback {

    void onLoadStart();

    void onLoadEnd();
}
