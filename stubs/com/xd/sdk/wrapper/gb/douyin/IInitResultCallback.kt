// Stand-in for the Douyin game-box wrapper SDK's init callback (see DYGBSDKHelper).
package com.xd.sdk.wrapper.gb.douyin

interface IInitResultCallback {
    fun onResult(result: Result<Boolean>)
}
