package com.xd.intl.common.data.model

/**
 * 设备偏好设置，上报给服务端
 */
data class DevicePreferencesConfig(
    val deviceConfig: DeviceConfig? = null
)

/**
 * @param pushChannel the push service the token belongs to, e.g. "FIREBASE"
 */
data class DeviceConfig(
    val pushToken: String? = null,
    val pushChannel: String? = null
)
