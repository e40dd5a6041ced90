/*
 * Holds an XHS share request: the video URL and note title, on top of inherited fields such as the
 * image URL and content text that XhsShareImpl reads. It is built through the chained Builder and
 * copied back into a builder by readFrom. It passes between components as a Parcelable through
 * CREATOR.
 */
package com.xd.sharing.mix.impl.xhs

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class XhsShareParam : AbsShareParam<XhsShareParam, XhsShareParam.Builder> {
    val videoUrl: String?

    val title: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        title = builder.title
    }

    /**
     * Reads base fields via super, then videoUrl before title, matching writeToParcel. Both sides
     * must keep this order.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        title = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(title)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.XHS
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Mutable collector whose fields are read once by the private constructor in build().
     */
    class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {
        internal var videoUrl: String? = null

        internal var title: String? = null

        fun setVideoUrl(videoPath: String?): Builder {
            videoUrl = videoPath
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        override fun build(): XhsShareParam {
            return XhsShareParam(this)
        }

        /**
         * Copies base fields, then videoUrl and title from model. A null model leaves the builder
         * unchanged.
         */
        override fun readFrom(model: XhsShareParam?): Builder {
            return if (model != null) {
                super.readFrom(model).setVideoUrl(model.videoUrl).setTitle(model.title)
            } else {
                this
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XhsShareParam> = object : Parcelable.Creator<XhsShareParam> {
            override fun createFromParcel(source: Parcel): XhsShareParam {
                return XhsShareParam(source)
            }

            override fun newArray(size: Int): Array<XhsShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
