/*
 * Holds QQ-specific share options on top of AbsShareParam and is created only through Builder or
 * from a Parcel. sceneType chooses between chat and Qzone, and the video and link fields feed the
 * share branches. The Parcel constructor has to read fields in exactly the order writeToParcel
 * writes them, after the parent's fields. linkThumbData is not parceled, so a copy that crosses a
 * Parcel has it null.
 */
package com.xd.sharing.mix.impl.qq

import android.os.Parcel
import android.os.Parcelable
import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

class QQShareParam : AbsShareParam<QQShareParam, QQShareParam.Builder> {

    /**
     * Values for sceneType; the share code tests only for SESSION, so any other Int acts as a
     * Qzone share.
     */
    object QQScene {
        const val SESSION = 0
        const val TIMELINE = 1
    }

    override fun getPlatform(): SharePlatformType {
        return SharePlatformType.QQ
    }

    val sceneType: Int
    val videoUrl: String?
    val linkUrl: String?
    val linkTitle: String?
    val linkSummary: String?
    val linkThumbUri: String?
    val linkThumbData: ByteArray?

    private constructor(builder: Builder) : super(builder) {
        this.sceneType = builder.sceneType
        this.videoUrl = builder.videoUrl
        this.linkUrl = builder.linkUrl
        this.linkTitle = builder.linkTitle
        this.linkSummary = builder.linkSummary
        this.linkThumbUri = builder.linkThumbUri
        this.linkThumbData = builder.linkThumbData
    }

    /**
     * Reads in the same order writeToParcel writes, so adding a field means changing both in step.
     */
    constructor(source: Parcel) : super(source) {
        this.sceneType = source.readInt()
        this.videoUrl = source.readString()
        this.linkUrl = source.readString()
        this.linkTitle = source.readString()
        this.linkSummary = source.readString()
        this.linkThumbUri = source.readString()
        this.linkThumbData = null
    }

    /**
     * Exactly six values follow the parent's data, matching the six reads in the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(this.sceneType)
        dest.writeString(this.videoUrl)
        dest.writeString(this.linkUrl)
        dest.writeString(this.linkTitle)
        dest.writeString(this.linkSummary)
        dest.writeString(this.linkThumbUri)
    }

    override fun describeContents(): Int = 0

    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {
        /**
         * Defaults to 0, which equals QQScene.SESSION, so a builder without setSceneType makes a
         * chat share.
         */
        internal var sceneType: Int = 0
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var linkThumbData: ByteArray? = null

        fun setSceneType(scene: Int): Builder = apply {
            sceneType = scene
        }

        fun setVideoUrl(videoPath: String?): Builder = apply {
            videoUrl = videoPath
        }

        fun setLinkUrl(linkUrl: String?): Builder = apply {
            this.linkUrl = linkUrl
        }

        fun setLinkTitle(title: String?): Builder = apply {
            linkTitle = title
        }

        fun setLinkSummary(summary: String?): Builder = apply {
            linkSummary = summary
        }

        fun setLinkThumbUri(uri: String?): Builder = apply {
            linkThumbUri = uri
        }

        fun setLinkThumbData(data: ByteArray?): Builder = apply {
            linkThumbData = data
        }

        override fun build(): QQShareParam {
            return QQShareParam(this)
        }

        /**
         * A null model leaves the builder unchanged; otherwise parent fields are read first, then
         * every QQ field including linkThumbData, which survives this in-memory copy but not a
         * parcel round trip.
         */
        override fun readFrom(model: QQShareParam?): Builder {
            if (model == null) return this
            return super.readFrom(model)
                .setSceneType(model.sceneType)
                .setVideoUrl(model.videoUrl)
                .setLinkUrl(model.linkUrl)
                .setLinkTitle(model.linkTitle)
                .setLinkSummary(model.linkSummary)
                .setLinkThumbUri(model.linkThumbUri)
                .setLinkThumbData(model.linkThumbData)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<QQShareParam> {
            override fun createFromParcel(parcel: Parcel): QQShareParam {
                return QQShareParam(parcel)
            }

            override fun newArray(size: Int): Array<QQShareParam?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

    }

}
