/*
 * Creates a new SessionHelper on each call and sets its context field directly before returning
 * it.
 */
package com.bridalio.www.common.util;

import android.content.Context;

/**
 * Makes SessionHelper beans. The bean has the default scope, so each call gives a new helper
 * bound to the given context.
 */
public final class DeviceHelperFactory {

    private DeviceHelperFactory() {
    }

    public static SessionHelper getInstance(Context context) {
        SessionHelper helper = new SessionHelper();
        helper.context = context;
        return helper;
    }
}
