/*
 * Holds immutable Weibo share parameters: a video URL and three super-group fields added to the
 * common fields from AbsShareParam. Instances are created with newBuilder, the setters and build,
 * or restored from a Parcel through CREATOR. writeToParcel and the Parcel constructor must keep
 * one field order: base fields first, then videoUrl, superGroupName, superGroupSection and
 * superGroupExtras.
 */
package com.xd.sharing.mix.impl.sina

import android.os.Parcel
import android.os.Parcelable

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class WeiboShareParam : AbsShareParam<WeiboShareParam, WeiboShareParam.Builder> {

    val videoUrl: String?

    val superGroupName: String?
    val superGroupSection: String?
    val superGroupExtras: String?

    private constructor(builder: Builder) : super(builder) {
        videoUrl = builder.videoUrl
        superGroupName = builder.superGroupName
        superGroupSection = builder.superGroupSection
        superGroupExtras = builder.superGroupExtras
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any reordering would shift
     * every later value.
     */
    constructor(source: Parcel) : super(source) {
        videoUrl = source.readString()
        superGroupName = source.readString()
        superGroupSection = source.readString()
        superGroupExtras = source.readString()
    }

    override fun getPlatform(): SharePlatformType = SharePlatformType.Weibo

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The base class writes its fields first, matching the super(source) call in the Parcel
        // constructor.
        super.writeToParcel(dest, flags)
        dest.writeString(videoUrl)
        dest.writeString(superGroupName)
        dest.writeString(superGroupSection)
        dest.writeString(superGroupExtras)
    }

    override fun describeContents(): Int = 0

    /**
     * The fields are internal so the private WeiboShareParam constructor can copy them directly.
     */
    class Builder : AbsShareParam.Builder<WeiboShareParam, Builder>() {

        internal var videoUrl: String? = null

        internal var superGroupName: String? = null
        internal var superGroupSection: String? = null
        internal var superGroupExtras: String? = null

        /**
         * 视频地址
         */
        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        /**
         * 微博超话名称
         */
        fun setSuperGroupName(superGroupName: String?): Builder {
            this.superGroupName = superGroupName
            return this
        }

        /**
         * 子版块
         */
        fun setSuperGroupSection(superGroupSection: String?): Builder {
            this.superGroupSection = superGroupSection
            return this
        }

        /**
         * 自定义信息
         */
        fun setSuperGroupExtras(superGroupExtras: String?): Builder {
            this.superGroupExtras = superGroupExtras
            return this
        }

        override fun build(): WeiboShareParam = WeiboShareParam(this)

        override fun readFrom(model: WeiboShareParam?): Builder {
            // A null model leaves the builder unchanged. Otherwise the base fields are copied
            // through super, then the four Weibo fields.
            return if (model == null) this
            else super.readFrom(model)
                .setVideoUrl(model.videoUrl)
                .setSuperGroupName(model.superGroupName)
                .setSuperGroupSection(model.superGroupSection)
                .setSuperGroupExtras(model.superGroupExtras)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<WeiboShareParam> {

            override fun createFromParcel(parcel: Parcel): WeiboShareParam {
                return WeiboShareParam(parcel)
            }

            override fun newArray(size: Int): Array<WeiboShareParam?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
