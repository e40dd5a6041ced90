/*
 * Keys for ShareManager's implementation map and for the installed-app package table.
 */
package com.xd.sharing.mix.base

/**
 * The platforms a share can go to; each param class names its own.
 */
enum class SharePlatformType {
    DouYin,
    Facebook,
    Instagram,
    Line,
    QQ,
    TapTap,
    TikTok,
    WeChat,
    Weibo,
    XHS
}
