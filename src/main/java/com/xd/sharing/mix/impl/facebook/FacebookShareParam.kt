/*
 * Holds Facebook-specific share inputs, a video path and a link URL with its summary, on top of
 * the base share params. Instances are built through a fluent Builder and passed between
 * components as a Parcelable. The parcel constructor reads the three strings in the order
 * writeToParcel writes them, each after the base class's fields, so any new field must go at the
 * same position in both.
 */
package com.xd.sharing.mix.impl.facebook

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class FacebookShareParam : AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {

    val videoUrl: String?
    val linkUrl: String?
    val linkSummary: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        linkUrl = builder.linkUrl
        linkSummary = builder.linkSummary
    }

    /**
     * These reads come after super so the base fields are consumed first; reordering them would
     * put the strings into the wrong fields.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        linkUrl = source.readString()
        linkSummary = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(linkUrl)
        dest.writeString(linkSummary)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Facebook
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<FacebookShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        fun setVideoUrl(videoPath: String?): Builder {
            this.videoUrl = videoPath
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        override fun build(): FacebookShareParam {
            return FacebookShareParam(this)
        }

        /**
         * A null model returns this builder unchanged; otherwise base fields are copied first,
         * then the three Facebook fields, overwriting any values already set.
         */
        override fun readFrom(model: FacebookShareParam?): Builder {
            return if (model == null) {
                this
            } else super.readFrom(model)
                .setVideoUrl(model.videoUrl)
                .setLinkUrl(model.linkUrl)
                .setLinkSummary(model.linkSummary)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareParam> =
            object : Parcelable.Creator<FacebookShareParam> {
                override fun createFromParcel(parcel: Parcel): FacebookShareParam {
                    return FacebookShareParam(parcel)
                }

                override fun newArray(size: Int): Array<FacebookShareParam?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
