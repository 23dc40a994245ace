/*
 * Lets a screen reset its own state when a request has failed.
 */
package com.bridalio.www.error;

/**
 * Told by ErrorHandler when a request failed, after the error toast.
 */
public interface ViewCallback {

    void onError();
}
