package com.xd.sdk.push.global.callback

/**
 * <p>fcm推送通知回调</p>
 */
fun interface IFcmPushCallback{

    /**
     * 点击推送后，回调数据
     *
     * @param title 推送标题
     * @param body 推送内容
     * @param extraMap 自定义参数数据
     */
    fun onOpened(title: String, body: String, extraMap: Map<String, String>)

}
