// Stand-in for the Tencent QQ SDK's IUiListener, not the real SDK: written from this app's calls only.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
