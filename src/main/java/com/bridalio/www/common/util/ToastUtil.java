/*
 * Both show overloads follow one pattern: on the main looper the toast is shown at once, otherwise
 * a Runnable is handed to the shared MAIN handler. One overload takes literal text and the other a
 * string resource id.
 */
package com.bridalio.www.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Callers also reach here from background work (onParseError), so the toast is
 * posted to the main thread when called from elsewhere.
 */
public final class ToastUtil {

    /**
     * Created when the class loads and bound to the main looper, so posted toasts run on the UI
     * thread whichever thread called show.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            // The context and message are captured here, and the toast appears on a later
            // main-loop turn after show has already returned.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(final Context context, final int resId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
