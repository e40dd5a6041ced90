/*
 * Runs one authorization through an AuthTask when the fragment is created and reports the result
 * to an AuthCallback before removing itself. The task and callback are injected by newInstance.
 * onCreate subscribes to the task's authorize stream. onActivityResult forwards activity results
 * back to the task so it can finish. The shared mDismissed flag makes sure the remove transaction
 * runs at most once, whether it is triggered by success, error or view destruction.
 */
package com.xd.intl.account.v2.ui

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.domain.model.toLoginException
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AuthFragment : Fragment() {

    private var authCallback: AuthCallback? = null
    private var authRepository: AuthTask? = null

    /**
     * True once the fragment has been removed or detached. It is reset to false on each attach.
     */
    private var mDismissed: Boolean = false

    interface AuthCallback {
        fun onAuthSuccess(unionToken: UnionToken)
        fun onAuthError(exception: LoginException)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fields set by newInstance are plain properties, not Bundle arguments, so a
        // system-recreated fragment has none. It reports an error, if a callback exists, and
        // removes itself.
        if (authRepository == null) {
            authCallback?.onAuthError(LoginException.UnknownException("Auth Fragment has been created without authRepository"))
            dismiss()
            XDLogger.w("unexpected error, Auth Fragment has been created without authRepository")
            return
        }

        // The work runs on the io scheduler. Results arrive on the main thread, where toasts and
        // fragment transactions must run.
        authRepository?.authorize(fragment = this)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : SingleObserver<UnionToken> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: UnionToken) {
                    TDSToastManager.instance().dismiss()
                    authCallback?.onAuthSuccess(t)
                    dismiss()
                }

                // A cancel shows the cancel message. Any other error shows the network-error text
                // when no network is available, otherwise the failure text. The callback receives
                // the error converted to a LoginException.
                override fun onError(e: Throwable) {
                    TDSToastManager.instance().dismiss()
                    if (e is LoginException.CancelException) {
                        ToastUtils.showShort(activity,Res.getStringValue(activity,"tds_authorization_cancel"))
                    } else {
                        ToastUtils.showShort(activity,Res.getStringValue(activity,if(NetworkUtils.isNetworkAvailable(activity))"tds_authorization_failed" else "tds_network_error_login"))
                    }
                    authCallback?.onAuthError(e.toLoginException())

                    dismiss()
                }

            })

    }

    /**
     * Lets the AuthTask receive results of activities it started through this fragment during
     * authorize.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        authRepository?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mDismissed = false
    }

    override fun onDetach() {
        super.onDetach()
        mDismissed = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the fragment when its view is torn down without a prior dismissal.
        if (!mDismissed) {
            dismiss()
        }
    }

    private fun dismiss() {
        if (mDismissed) {
            return
        }

        mDismissed = true

        // commitNowAllowingStateLoss applies the removal immediately and does not throw if the
        // activity state is already saved.
        fragmentManager?.run {
            beginTransaction()?.let {
                it.remove(this@AuthFragment)
                it.commitNowAllowingStateLoss()
            }
        }
    }

    companion object {
        const val TAG = "AuthFragment"

        fun newInstance(authRepository: AuthTask, authCallback: AuthCallback): AuthFragment {
            val fragment = AuthFragment()

            fragment.authRepository = authRepository
            fragment.authCallback = authCallback

            return fragment
        }
    }
}
