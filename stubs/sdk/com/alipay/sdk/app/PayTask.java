// Stand-in for the Alipay SDK's PayTask, not the real SDK: written from this app's calls only.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() answers at once, without the Alipay app: "user cancelled" (resultStatus 6001, unpaid),
 * unless a test has called {@link #setPaidForTest(boolean)} with true: then resultStatus 9000.
 */
public class PayTask {
    private static volatile boolean paidForTest;

    /** Test hook only: true makes the next payments answer paid. The app never calls it. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * The activity is ignored; the SDK's PayTask uses it to open its payment pages.
     */
    public PayTask(Activity activity) {
    }

    /** Blocks like the real call, so it runs off the main thread; returns the raw result text. */
    public String pay(String orderInfo) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
