/*
 * Helpers shared by the platform shares. getMediaUri turns a path, file uri or content uri into a
 * content uri that another app can read, and fileUri does the FileProvider lookup for local files.
 * isAppInstalled asks PackageManager whether any listed package of a platform is present.
 */
package com.xd.sharing.mix.util

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import com.xd.sharing.mix.base.SharePlatformType
import java.io.File

object ShareInternalUtility {

    /**
     * Packages of the platform apps that a share opens.
     */
    private val platformPackages = mapOf(
        SharePlatformType.DouYin to listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"),
        SharePlatformType.Facebook to listOf("com.facebook.katana"),
        SharePlatformType.Instagram to listOf("com.instagram.android"),
        SharePlatformType.Line to listOf("jp.naver.line.android"),
        SharePlatformType.TikTok to listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")
    )

    /**
     * Gives a content uri that another app can read: a content uri is taken as it is, a local file
     * (path or file uri) is served through the app's "<package>.fileprovider". Each content uri is
     * handed to grantPermission first. Returns null for an empty path, a missing file, or a file
     * that the provider does not serve.
     */
    @JvmStatic
    @JvmOverloads
    fun getMediaUri(context: Context, mediaPath: String?, grantPermission: ((Uri) -> Unit)? = null): Uri? {
        if (mediaPath.isNullOrEmpty()) {
            return null
        }
        val parsed = Uri.parse(mediaPath)
        val contentUri = when (parsed.scheme) {
            ContentResolver.SCHEME_CONTENT -> parsed
            ContentResolver.SCHEME_FILE -> parsed.path?.let { fileUri(context, File(it)) }
            null -> fileUri(context, File(mediaPath))
            else -> null
        }
        // A grant that throws is swallowed by runCatching, so the uri is returned either way.
        contentUri?.let { uri -> grantPermission?.let { runCatching { it(uri) } } }
        return contentUri
    }

    @JvmStatic
    fun isAppInstalled(context: Context, platform: SharePlatformType): Boolean {
        // A platform is installed when any one of its packages is found. A platform with no entry
        // in the table, such as QQ, always gives false.
        return platformPackages[platform].orEmpty().any {
            try {
                context.packageManager.getPackageInfo(it, 0) != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    private fun fileUri(context: Context, file: File): Uri? {
        // isFile is false for a missing path and for a directory, so both return null before the
        // provider is asked.
        if (!file.isFile) {
            return null
        }
        return try {
            // getUriForFile throws IllegalArgumentException for a file outside the paths the
            // provider serves.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}

/**
 * Same as [ShareInternalUtility.getMediaUri] without a permission grant.
 */
fun getMediaUri(context: Context, mediaPath: String): Uri? = ShareInternalUtility.getMediaUri(context, mediaPath)
