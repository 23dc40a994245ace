/*
 * Asks ConnectivityManager for the active network, reports whether it is connected, and shows a
 * toast on request.
 */
package com.bridalio.www.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network connection is up before a request is sent.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    /**
     * True when the active network is connected. Otherwise false, with a toast when showToast is
     * true.
     */
    public static boolean checkNetwork(Context context, boolean showToast) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no manager and having no active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (!connected && showToast) {
            // The message says the network is unavailable and asks the user to check the network
            // settings.
            ToastUtil.show(context, "网络不可用，请检查网络设置");
        }
        return connected;
    }
}
