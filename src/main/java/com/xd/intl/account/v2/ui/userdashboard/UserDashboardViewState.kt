/*
 * States the activity renders: a loading flag, an error with an optional message, or the auth code
 * used to load the page.
 */
package com.xd.intl.account.v2.ui.userdashboard

internal sealed interface UserDashboardViewState {
    /** 数据加载状态 */
    data class Loading(val isLoading: Boolean) : UserDashboardViewState

    data class Error(val errorMsg: String?) : UserDashboardViewState

    data class LoadTokenSessionWeb(val authCode: String?) : UserDashboardViewState
}
