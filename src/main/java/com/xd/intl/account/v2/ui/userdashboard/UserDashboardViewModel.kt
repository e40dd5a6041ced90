/*
 * Turns dashboard actions into view states. LoadData requests an auth code for a fixed scope,
 * publishing Loading around the request and then LoadTokenSessionWeb on success or Error on
 * failure. States pass through a BehaviorSubject exposed only as an Observable, so a new
 * subscriber first receives the latest state.
 */
package com.xd.intl.account.v2.ui.userdashboard

import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

/**
 * 用户中心 ViewModel，用于 Web 打开的逻辑处理
 */
internal class UserDashboardViewModel {

    /**
     * Replays only the most recent state to each new subscriber.
     */
    private val _viewStateSubject: BehaviorSubject<UserDashboardViewState> = BehaviorSubject.create()
    /**
     * hide() keeps callers from pushing states themselves.
     */
    val viewStateSubject: Observable<UserDashboardViewState> = _viewStateSubject.hide()

    private val _disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Each call wraps the action in its own short Rx stream, kept in _disposable until clear().
     */
    fun onAction(action: UserDashboardAction) {
        _disposable.add(
            Observable.just(action)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    when (action) {
                        UserDashboardAction.LoadData -> applyCode()
                    }
                })
    }

    /**
     * CompositeDisposable.clear, unlike dispose, lets new subscriptions be added afterwards, so
     * onAction still works after this call.
     */
    fun clear() {
        _disposable.clear()
    }

    /**
     * Loading(true) is emitted when the request is subscribed and Loading(false) when it ends
     * either way; the result reaches the main thread as LoadTokenSessionWeb with the returned code
     * or Error with the network message, and either value may be null.
     */
    private fun applyCode() {
        AccountApiManager.applyCode(SCOPE)
            .doOnSubscribe { renderViewState(UserDashboardViewState.Loading(true)) }
            .doFinally { renderViewState(UserDashboardViewState.Loading(false)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<WebSessionCode>() {
                override fun onRequestSuccess(data: WebSessionCode) {
                    renderViewState(UserDashboardViewState.LoadTokenSessionWeb(data.code))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    renderViewState(UserDashboardViewState.Error(networkError.message))
                }
            })
    }

    /**
     * Emits on the calling thread; the activity's observeOn moves handling to the main thread.
     */
    private fun renderViewState(viewState: UserDashboardViewState) {
        _viewStateSubject.onNext(viewState)
    }

    companion object {
        /** 申请 code 时使用的 scope 值 */
        private const val SCOPE = "userinfo"
    }
}
