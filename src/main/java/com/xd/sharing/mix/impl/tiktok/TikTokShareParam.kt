/*
 * Holds TikTok share settings: the base AbsShareParam fields plus an optional videoUrl, built
 * through Builder and carried across a Parcel. Reading and writing the Parcel both handle the base
 * fields first and videoUrl last, so the two orders must stay matched.
 */
package com.xd.sharing.mix.impl.tiktok

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * TikTok  share params
 */
class TikTokShareParam : AbsShareParam<TikTokShareParam, TikTokShareParam.Builder> {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TikTokShareParam> =
            object : Parcelable.Creator<TikTokShareParam> {
                override fun createFromParcel(source: Parcel): TikTokShareParam {
                    return TikTokShareParam(source)
                }

                override fun newArray(size: Int): Array<TikTokShareParam?> {
                    return arrayOfNulls<TikTokShareParam>(size)
                }
            }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
    }

    /**
     * Reads the base fields through super before videoUrl, the same order writeToParcel writes
     * them.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
    }

    override fun getPlatform(): SharePlatformType = SharePlatformType.TikTok

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    /**
     * TikTok  share params builder
     */
    class Builder : AbsShareParam.Builder<TikTokShareParam, Builder>() {
        internal var videoUrl: String? = null
        fun setVideoUrl(videoPath: String?): Builder {
            videoUrl = videoPath
            return this
        }

        override fun build(): TikTokShareParam {
            return TikTokShareParam(this)
        }

        override fun readFrom(model: TikTokShareParam?): Builder {
            // A null model leaves the builder unchanged; otherwise super.readFrom copies the base
            // fields and videoUrl is copied after them.
            return if (model == null) this else super.readFrom(model).setVideoUrl(model.videoUrl)
        }
    }

}
