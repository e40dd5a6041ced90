/*
 * Carries DouYin share options: the common fields of AbsShareParam plus an optional videoUrl.
 * Instances come from Builder.build or from a Parcel through CREATOR, and Builder.readFrom copies
 * an existing one back into a builder.
 */
package com.xd.sharing.mix.impl.douyin

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class DouYinShareParam : AbsShareParam<DouYinShareParam, DouYinShareParam.Builder> {

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.DouYin
    }

    val videoUrl: String?

    private constructor(builder: Builder) : super(builder) {
        this.videoUrl = builder.videoUrl
    }

    /**
     * Reads in the same order writeToParcel writes, superclass fields first and then videoUrl;
     * changing one side alone shifts every later field.
     */
    constructor(source: Parcel) : super(source) {
        this.videoUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builder to create DouYin share parameters
     */
    class Builder : AbsShareParam.Builder<DouYinShareParam, Builder>() {
        internal var videoUrl: String? = null

        /**
         *
         * 视频地址，设置后优先分享视频
         */
        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        override fun build(): DouYinShareParam {
            return DouYinShareParam(this)
        }

        override fun readFrom(model: DouYinShareParam?): Builder {
            // A null model leaves the builder untouched; otherwise the base fields are copied
            // first and then videoUrl.
            return if (model == null) this else super.readFrom(model).setVideoUrl(model.videoUrl)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DouYinShareParam> = object : Parcelable.Creator<DouYinShareParam> {
            override fun createFromParcel(source: Parcel): DouYinShareParam {
                return DouYinShareParam(source)
            }

            override fun newArray(size: Int): Array<DouYinShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
