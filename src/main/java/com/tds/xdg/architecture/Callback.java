package com.tds.xdg.architecture;

import com.tds.xdg.architecture.models.error.TDSGlobalError;

/*
 * 统一 回调
 */
public interface  Callback<T> {

    /**
    * 回调
     * @param t 成功时的结果
     * @param e 失败时 错误信息
     */
    void onCallback(T t, TDSGlobalError e);
}
