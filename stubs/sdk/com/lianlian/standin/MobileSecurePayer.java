// Stand-in for the LianLian pay SDK's secure payer, not the real SDK: written from this app's calls only.
// The app names no LianLian SDK type, so this stand-in has its own package.
package com.lianlian.standin;

import android.app.Activity;
import android.os.Handler;

/**
 * pay() answers without the LianLian pay screen: it posts Message(what, obj = JSON text) to the
 * handler with {"ret_code":"1006","ret_msg":"用户中途取消支付"} (unpaid), unless a test has called
 * {@link #setPaidForTest(boolean)} with true: then ret_code "0000".
 */
public class MobileSecurePayer {
    private static volatile boolean paidForTest;

    /** Test hook only: true makes the next payments answer paid. The app never calls it. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * payJson, activity and isTest are never read, so no order is checked or shown, unlike the
     * LianLian SDK.
     */
    public boolean pay(String payJson, Handler handler, int what, Activity activity, boolean isTest) {
        String result = paidForTest
                ? "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}"
                : "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}";
        handler.obtainMessage(what, result).sendToTarget();
        return true;
    }
}
