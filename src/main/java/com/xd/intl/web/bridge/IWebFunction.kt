package com.xd.intl.web.bridge

/**
 * JSBridge方法处理接口
 */
interface IWebFunction {
    /**
     * 方法名 js调用时使用此名称
     */
    fun getName(): String

    /**
     * 处理方法
     * @param webView 处理方法的webView
     * @param data 数据
     * @param callbackFunction 回调方法
     */
    fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction)
}
