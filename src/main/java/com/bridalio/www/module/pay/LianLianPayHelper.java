/*
 * Passes the payment JSON, the handler, the message code, the activity and the test flag unchanged
 * to a new MobileSecurePayer on each call, and returns its boolean.
 */
package com.bridalio.www.module.pay;

import android.app.Activity;
import android.os.Handler;

import com.lianlian.standin.MobileSecurePayer;

/**
 * Hands a LianLian payment to the LianLian SDK. The answer arrives on the handler as a message
 * with the given what and a JSON string (ret_code, ret_msg) as obj.
 */
public class LianLianPayHelper {

    public boolean pay(String payJson, Handler handler, int what, Activity activity, boolean isTest) {
        return new MobileSecurePayer().pay(payJson, handler, what, activity, isTest);
    }
}
