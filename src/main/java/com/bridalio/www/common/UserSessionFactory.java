/*
 * Lazily creates one SessionManager on the first call and returns that same object afterwards.
 */
package com.bridalio.www.common;

import android.content.Context;

/**
 * Makes the SessionManager bean. It is a singleton bean, so every caller gets the same instance
 * for the life of the process.
 */
public final class UserSessionFactory {

    private static SessionManager instance;

    private UserSessionFactory() {
    }

    /**
     * Synchronized, so two first calls at the same moment cannot create two managers.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }
}
