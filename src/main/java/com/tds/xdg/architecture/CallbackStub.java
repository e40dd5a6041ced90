/*
 * A Callback with an onStart hook, empty by default, which AbstractSubscriber calls when its
 * subscription starts.
 */
package com.tds.xdg.architecture;

/**
 * 统一带Loading 状态的回调
 */
public abstract class CallbackStub<T> implements Callback<T> {



    public  void onStart(){

    }

}
