// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: DouYin's answer to a
// request: 0 success, -2 cancelled by the user, other codes failures.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();
}
