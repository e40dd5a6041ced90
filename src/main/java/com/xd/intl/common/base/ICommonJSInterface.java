/*
 * One method takes the page's whole call as a single JSON string.
 */
package com.xd.intl.common.base;

/**
 * The JS bridge object a web page calls with a JSON method call.
 */
public interface ICommonJSInterface {
    void methodInvoke(String data);
}
