/*
 * Receives MessageDialog button clicks, each delivered before the dialog closes.
 */
package com.bridalio.www.common.views.listener;

/**
 * Answers of a MessageDialog: the cancel button calls onCancel, the confirm button onPaySuccess.
 */
public interface LoadCallback {

    void onCancel();

    void onPaySuccess();
}
