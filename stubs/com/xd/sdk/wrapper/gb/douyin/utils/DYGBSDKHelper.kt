// Stand-in for the Douyin game-box wrapper SDK: not served by any registry. It keeps the game's
// state (created, initialised with a channel, the game activity) and logs the reports it gets.
package com.xd.sdk.wrapper.gb.douyin.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback

object DYGBSDKHelper {
    private var created = false
    private var channel: String? = null

    @JvmStatic
    fun onCreate(context: Context) {
        created = true
    }

    @JvmStatic
    fun init(activity: Activity, channel: String?, callback: IInitResultCallback) {
        this.channel = channel
        callback.onResult(
            if (created) Result.success(true) else Result.failure(IllegalStateException("onCreate not called"))
        )
    }

    @JvmStatic
    fun setGameActivity(activity: Activity) {
    }

    @JvmStatic
    fun onRegister(id: String) = Log.i("DYGBSDKHelper", "register $id ($channel)")

    @JvmStatic
    fun onLogin(id: String) = Log.i("DYGBSDKHelper", "login $id ($channel)")

    @JvmStatic
    fun onGameActive() = Log.i("DYGBSDKHelper", "game active ($channel)")
}
