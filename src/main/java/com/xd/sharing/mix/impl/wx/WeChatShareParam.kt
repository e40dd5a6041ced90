/*
 * Holds the immutable WeChat share settings on top of the fields kept by AbsShareParam: the target
 * scene, plus a link URL, title, summary, thumbnail URI and raw thumbnail bytes. Values are set
 * through the chained Builder and copied once by the private constructor when build() is called.
 * readFrom copies an instance back into a builder. Instances travel as Parcelables through
 * CREATOR, but the thumbnail bytes are left out of the parcel, so a parceled copy carries only the
 * other fields.
 */
package com.xd.sharing.mix.impl.wx

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class WeChatShareParam : AbsShareParam<WeChatShareParam, WeChatShareParam.Builder> {
    object WeChatScene {
        /**
         * 分享到聊天界面（默认）
         */
        const val SESSION = 0

        /**
         * 分享到朋友圈
         */
        const val TIMELINE = 1
    }

    /**
     * One of the WeChatScene constants. A builder that never sets it gives 0, which is SESSION.
     */
    val sceneType: Int

    val linkUrl: String?

    val linkTitle: String?

    val linkSummary: String?

    val linkThumbUri: String?

    val linkThumbData: ByteArray?

    private constructor(builder: Builder) : super(builder) {
        // Reassigning a builder field after build() does not change this instance, but the
        // thumbnail array is shared by reference, not copied.
        sceneType = builder.sceneType
        linkUrl = builder.linkUrl
        linkTitle = builder.linkTitle
        linkSummary = builder.linkSummary
        linkThumbUri = builder.linkThumbUri
        linkThumbData = builder.linkThumbData
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields via super, then sceneType and
     * the four strings. Changing one side without the other misaligns every later field.
     */
    constructor(source: Parcel) : super(source) {
        sceneType = source.readInt()
        linkUrl = source.readString()
        linkTitle = source.readString()
        linkSummary = source.readString()
        linkThumbUri = source.readString()
        // After a parcel round trip, linkThumbUri is the only thumbnail source left.
        linkThumbData = null // ByteArray 不写入 Parcel
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // super must write first because the Parcel constructor reads the base fields before the
        // ones below.
        super.writeToParcel(dest, flags)
        dest.writeInt(sceneType)
        dest.writeString(linkUrl)
        dest.writeString(linkTitle)
        dest.writeString(linkSummary)
        dest.writeString(linkThumbUri)
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.WeChat
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Mutable, chained collector for the fields above. Each setter returns the same builder, so
     * calls can be chained before build().
     */
    class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {
        internal var sceneType: Int = 0

        internal var linkUrl: String? = null

        internal var linkTitle: String? = null

        internal var linkSummary: String? = null

        internal var linkThumbUri: String? = null

        internal var linkThumbData: ByteArray? = null

        fun setSceneType(scene: Int): Builder {
            sceneType = scene
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(title: String?): Builder {
            linkTitle = title
            return this
        }

        fun setLinkSummary(summary: String?): Builder {
            linkSummary = summary
            return this
        }

        fun setLinkThumbUri(thumbUri: String?): Builder {
            linkThumbUri = thumbUri
            return this
        }

        fun setLinkThumbData(thumbData: ByteArray?): Builder {
            linkThumbData = thumbData
            return this
        }

        override fun build(): WeChatShareParam {
            return WeChatShareParam(this)
        }

        /**
         * Copies the base fields through super, then every WeChat field from model, sharing its
         * thumbnail array. A null model leaves the builder as it is.
         */
        override fun readFrom(model: WeChatShareParam?): Builder {
            return if (model != null) {
                super.readFrom(model)
                    .setSceneType(model.sceneType)
                    .setLinkUrl(model.linkUrl)
                    .setLinkTitle(model.linkTitle)
                    .setLinkSummary(model.linkSummary)
                    .setLinkThumbUri(model.linkThumbUri)
                    .setLinkThumbData(model.linkThumbData)
            } else {
                this
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeChatShareParam> = object : Parcelable.Creator<WeChatShareParam> {
            override fun createFromParcel(source: Parcel): WeChatShareParam {
                return WeChatShareParam(source)
            }

            override fun newArray(size: Int): Array<WeChatShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
