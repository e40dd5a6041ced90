// Stand-in for the Tencent open SDK (QQ share, com.tencent.tauth), which no registry serves: the
// listener that gets the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
