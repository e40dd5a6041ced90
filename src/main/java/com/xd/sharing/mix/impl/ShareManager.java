/*
 * Process-wide singleton that holds the state of one share at a time. share() stores the caller's
 * callback, writes the param's image and link-thumb bytes to fixed cache files, and opens
 * ShareActivity with the param. The page builds the platform implementation through createShare.
 * That implementation reads the cache paths through the getters. onShareResult then hands the
 * single result to the stored callback and resets the state.
 */
package com.xd.sharing.mix.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xd.sharing.mix.base.AbsShare;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.AbsShareParam;
import com.xd.sharing.mix.base.SharePlatformType;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.callback.InternalCallback;
import com.xd.sharing.mix.impl.qq.QQShareParam;
import com.xd.sharing.mix.impl.wx.WeChatShareParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 分享入口：把参数交给分享页 {@link ShareActivity}，由它按平台创建分享实现并把结果交回这里。
 * Image data and link thumb data are not parcelled; they are written to cache files here, and the
 * platform shares read those files' paths.
 */
public class ShareManager {

    public static final ShareManager instance = new ShareManager();

    /**
     * volatile, so a write from any thread is seen by ShareActivity.onResume.
     */
    private volatile boolean shouldCancelShareOnResume = false;
    /**
     * Null when the param had no such bytes or the file could not be written. Both paths are
     * replaced on every share, so they describe only the latest one.
     */
    private String internalCacheImageDataFilePath;
    private String internalCacheThumbDataFilePath;
    private InternalCallback shareCallback;

    public static ShareManager getInstance() {
        return instance;
    }

    private ShareManager() {
    }

    /**
     * Starts a share; the callback gets exactly one result.
     */
    public void share(Activity activity, ISharePlatformParam shareParam, InternalCallback callback) {
        // Only one callback is kept; starting a share replaces any earlier one.
        shareCallback = callback;
        // Cleared first, so a flag left by an earlier share cannot cancel this one on the page's
        // first resume.
        shouldCancelShareOnResume = false;
        // Only AbsShareParam subclasses carry image bytes, and only the QQ and WeChat params carry
        // link-thumb bytes.
        byte[] imageData = shareParam instanceof AbsShareParam ? ((AbsShareParam<?, ?>) shareParam).getImageData() : null;
        byte[] thumbData = null;
        if (shareParam instanceof QQShareParam) {
            thumbData = ((QQShareParam) shareParam).getLinkThumbData();
        } else if (shareParam instanceof WeChatShareParam) {
            thumbData = ((WeChatShareParam) shareParam).getLinkThumbData();
        }
        // Written before the page starts, because the parcelled param that reaches it has no image
        // bytes. The fixed names mean each share overwrites the previous share's files.
        internalCacheImageDataFilePath = writeCacheFile(activity, "share_image_data", imageData);
        internalCacheThumbDataFilePath = writeCacheFile(activity, "share_thumb_data", thumbData);

        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_SHARE_PARAM, shareParam);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 各平台的分享实现，按类名注册：只打进包里的平台可用。
     */
    private static final Map<SharePlatformType, String> SHARE_IMPLS = new EnumMap<>(SharePlatformType.class);

    static {
        // Each class is looked up by name only when a share is created, so an implementation that
        // is not in the app makes createShare return null.
        SHARE_IMPLS.put(SharePlatformType.DouYin, "com.xd.sharing.mix.impl.douyin.DouYinShareImpl");
        SHARE_IMPLS.put(SharePlatformType.Facebook, "com.xd.sharing.mix.impl.facebook.FacebookShareImpl");
        SHARE_IMPLS.put(SharePlatformType.Instagram, "com.xd.sharing.mix.impl.ins.InstagramShareImpl");
        SHARE_IMPLS.put(SharePlatformType.Line, "com.xd.sharing.mix.impl.line.LineShareImpl");
        SHARE_IMPLS.put(SharePlatformType.QQ, "com.xd.sharing.mix.impl.qq.QQShareImpl");
        SHARE_IMPLS.put(SharePlatformType.TapTap, "com.xd.sharing.mix.impl.taptap.TapTapShareImpl");
        SHARE_IMPLS.put(SharePlatformType.TikTok, "com.xd.sharing.mix.impl.tiktok.TikTokShareImpl");
        SHARE_IMPLS.put(SharePlatformType.Weibo, "com.xd.sharing.mix.impl.sina.WeiboShareImpl");
        SHARE_IMPLS.put(SharePlatformType.XHS, "com.xd.sharing.mix.impl.xhs.XhsShareImpl");
    }

    /**
     * A new share of the platform's implementation; null for a platform that has none here.
     */
    AbsShare createShare(SharePlatformType platform) {
        // A null platform, or one with no entry, returns null without any reflection.
        String className = platform == null ? null : SHARE_IMPLS.get(platform);
        if (className == null) {
            return null;
        }
        try {
            // A missing class, a missing or inaccessible no-argument constructor, or a constructor
            // that throws all end as ReflectiveOperationException, and so as null.
            return (AbsShare) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Hands the result to the share's callback once; later results of the same share are dropped.
     */
    void onShareResult(ShareResult result) {
        // The callback is read and cleared before it is called, so a second result, whether from
        // inside the callback or from the page, finds null and is dropped.
        InternalCallback callback = shareCallback;
        shareCallback = null;
        shouldCancelShareOnResume = false;
        if (callback != null) {
            callback.onShareResult(result);
        }
    }

    public boolean getShouldCancelShareOnResume() {
        return shouldCancelShareOnResume;
    }

    public void setShouldCancelShareOnResume(boolean shouldCancelShareOnResume) {
        this.shouldCancelShareOnResume = shouldCancelShareOnResume;
    }

    public String getInternalCacheImageDataFilePath() {
        return internalCacheImageDataFilePath;
    }

    public String getInternalCacheThumbDataFilePath() {
        return internalCacheThumbDataFilePath;
    }

    /**
     * Returns the absolute path, or null for null or empty data, a directory that cannot be made,
     * or a failed write. Example: 0 bytes gives null and no file, while 3 bytes are written to
     * <cacheDir>/xd_share/<name> and that path is returned.
     */
    private static String writeCacheFile(Context context, String name, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "xd_share");
        File file = new File(dir, name);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // FileOutputStream truncates an existing file of the same name, so bytes from an earlier,
        // longer image never trail the new ones.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
