/*
 * Carries the Instagram share inputs: the base AbsShareParam fields plus an optional video url. It
 * is built through Builder or restored from a Parcel via CREATOR. writeToParcel writes the base
 * fields before videoUrl, and the Parcel constructor reads them back in that same order, so the
 * two must change together.
 */
package com.xd.sharing.mix.impl.ins

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Instagram 分享内容，用于提供Share SDK组装请求参数的代码.
 * <p/>
 * 只能通过Builder方式初始化
 *
 */
class InstagramShareParam : AbsShareParam<InstagramShareParam, InstagramShareParam.Builder> {

    /**
     * When null or empty, InstagramShareImpl falls back to the image url and then to the cached
     * image.
     */
    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<InstagramShareParam> = object : Parcelable.Creator<InstagramShareParam> {
            override fun createFromParcel(parcel: Parcel): InstagramShareParam {
                return InstagramShareParam(parcel)
            }

            override fun newArray(size: Int): Array<InstagramShareParam?> {
                return arrayOfNulls(size)
            }
        }

    }

    constructor(source: Parcel) : super(source) {
        // Read after the base fields, mirroring the write order in writeToParcel.
        videoUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    /**
     * InstagramShareImpl.checkValid uses this to choose which app's installation to check.
     */
    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Instagram
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<InstagramShareParam, Builder>() {

        /**
         * Copied into the param by the private constructor when build runs; setting it again after
         * build does not change params already built.
         */
        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        override fun build(): InstagramShareParam {
            return InstagramShareParam(this)
        }

    }

}
