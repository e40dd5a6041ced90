/*
 * Holds the TapTap-specific share fields on top of AbsShareParam and carries them between
 * components as a Parcelable. Instances come either from Builder.build, which hands the builder to
 * the private constructor, or from a Parcel through CREATOR. Builder.readFrom copies an existing
 * instance back into a builder so it can be edited and rebuilt. The image URL and content text
 * that the share code reads are defined in the base class.
 */
package com.xd.sharing.mix.impl.taptap

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import com.xd.sharing.mix.base.AbsShareParam
import com.xd.sharing.mix.base.SharePlatformType

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TapTapShareParam : AbsShareParam<TapTapShareParam, TapTapShareParam.Builder> {
    val appId: String?
    val groupLabelId: String?
    val hashtagIds: String?
    val title: String?
    val failUrl: String?

    private constructor(builder: Builder) : super(builder) {
        appId = builder.appId
        groupLabelId = builder.groupLabelId
        hashtagIds = builder.hashtagIds
        title = builder.title
        failUrl = builder.failUrl
    }

    /**
     * Reads the base fields first, then these five in the exact order writeToParcel writes them.
     * Adding, removing or reordering a field on only one side shifts and corrupts every field read
     * after it.
     */
    constructor(source: Parcel) : super(source) {
        appId = source.readString()
        groupLabelId = source.readString()
        hashtagIds = source.readString()
        title = source.readString()
        failUrl = source.readString()
    }

    /**
     * The superclass must write first so that its fields sit ahead of these five, as the Parcel
     * constructor expects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(appId)
        dest.writeString(groupLabelId)
        dest.writeString(hashtagIds)
        dest.writeString(title)
        dest.writeString(failUrl)
    }

    override fun getPlatform(): SharePlatformType = SharePlatformType.TapTap

    override fun describeContents(): Int = 0

    class Builder : AbsShareParam.Builder<TapTapShareParam, Builder>() {
        internal var appId: String? = null
        internal var groupLabelId: String? = null
        internal var hashtagIds: String? = null
        internal var title: String? = null
        internal var failUrl: String? = null

        /**
         * TapTap 的 App ID
         */
        fun setAppId(appId: String?): Builder {
            this.appId = appId
            return this
        }

        /**
         * 帖子所属标签的 ID
         */
        fun setGroupLabelId(groupLabelId: String?): Builder {
            this.groupLabelId = groupLabelId
            return this
        }

        /**
         * 话题 ID
         */
        fun setHashtagIds(hashtagIds: String?): Builder {
            this.hashtagIds = hashtagIds
            return this
        }

        /**
         * 帖子的标题
         */
        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        /**
         * 分享失败时跳转的链接，为空则不传给 TapTap
         */
        fun setFailUrl(failUrl: String?): Builder {
            this.failUrl = failUrl
            return this
        }

        /**
         * A null model leaves the builder untouched. Otherwise the superclass copies the base
         * fields and the setters copy the five TapTap fields.
         */
        override fun readFrom(model: TapTapShareParam?): Builder {
            return model?.run {
                super.readFrom(model)
                    .setAppId(appId)
                    .setGroupLabelId(groupLabelId)
                    .setHashtagIds(hashtagIds)
                    .setTitle(title)
                    .setFailUrl(failUrl)
            } ?: this
        }

        override fun build(): TapTapShareParam = TapTapShareParam(this)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which Android's Parcelable lookup
         * needs.
         */
        @JvmField
        val CREATOR: Creator<TapTapShareParam?> = object : Creator<TapTapShareParam?> {
            override fun createFromParcel(parcel: Parcel): TapTapShareParam? {
                return TapTapShareParam(parcel)
            }

            override fun newArray(size: Int): Array<TapTapShareParam?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * JvmStatic lets Java callers write TapTapShareParam.newBuilder() without going through
         * Companion.
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
