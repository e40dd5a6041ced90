/*
 * Lists view-model actions; LoadData alone triggers the auth code request.
 */
package com.xd.intl.account.v2.ui.userdashboard

internal sealed interface UserDashboardAction {
    /** 加载数据 */
    object LoadData : UserDashboardAction
}
