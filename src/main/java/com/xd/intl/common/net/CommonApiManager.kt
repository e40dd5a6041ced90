/*
 * The response body of the call is mapped to Unit, so subscribers learn only whether it succeeded
 * or failed. @JvmStatic lets Java call it as a static method.
 */
package com.xd.intl.common.net

import com.xd.intl.common.data.model.DevicePreferencesConfig
import io.reactivex.Observable

/**
 * The SDK server's common calls made outside init: the device's preferences (its push token).
 */
object CommonApiManager {

    @JvmStatic
    fun updateDevicePreferences(config: DevicePreferencesConfig): Observable<Unit> =
        Api.getInstance().commonApiService.updateDevicePreferences(config).map { Unit }
}
