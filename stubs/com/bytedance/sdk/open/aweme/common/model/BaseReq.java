// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: a request to DouYin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
