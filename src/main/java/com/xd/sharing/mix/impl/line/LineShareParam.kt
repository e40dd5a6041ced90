/*
 * Holds the LINE share inputs: the base AbsShareParam fields plus an optional link url. It is
 * created through Builder or restored from a Parcel via CREATOR. The Parcel constructor must read
 * the base fields and then linkUrl in the same order that writeToParcel writes them.
 * Builder.readFrom copies an existing param's fields, including the link, into a builder so that a
 * modified copy can be built.
 */
package com.xd.sharing.mix.impl.line

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

/**
 * Line 分享内容，用于提供Share SDK组装请求参数的代码.
 * <p/>
 * 只能通过Builder方式初始化
 *
 */
class LineShareParam : AbsShareParam<LineShareParam, LineShareParam.Builder> {

    /**
     * LineShareImpl combines this with the content text when no image is available, placing the
     * link after the text.
     */
    val linkUrl: String?

    private constructor(builder: Builder) : super(builder) {
        linkUrl = builder.linkUrl
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LineShareParam> = object : Parcelable.Creator<LineShareParam> {
            override fun createFromParcel(source: Parcel): LineShareParam {
                return LineShareParam(source)
            }

            override fun newArray(size: Int): Array<LineShareParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(source: Parcel) : super(source) {
        // Read after the base fields to match the order in writeToParcel.
        linkUrl = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(linkUrl)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.Line
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder : AbsShareParam.Builder<LineShareParam, Builder>() {
        /**
         * Copied into the param when build runs; setLinkUrl and readFrom both write it.
         */
        internal var linkUrl: String? = null

        /**
         * 设置链接地址
         */
        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        override fun build(): LineShareParam {
            return LineShareParam(this)
        }

        override fun readFrom(model: LineShareParam?): Builder {
            // A null model leaves the builder unchanged; otherwise the base fields are copied
            // first, then linkUrl through setLinkUrl.
            return if (model == null) {
                this
            } else super.readFrom(model).setLinkUrl(model.linkUrl)
        }
    }

}
