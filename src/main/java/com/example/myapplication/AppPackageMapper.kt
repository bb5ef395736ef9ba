/*
 * Maps app display names to Android package names in one read-only lookup table; two different
 * keys share the same package value.
 */
package com.example.myapplication

object AppPackageMapper {
    val packageNameMap = mapOf(
        "抖音" to "com.ss.android.ugc.aweme",
        "微信" to "com.tencent.mm",
        "QQ" to "com.tencent.mobileqq",
        "微博" to "com.sina.weibo",
        "快手" to "com.smile.gifmaker",
        "Uki" to "cn.neoclub.uki",
        "视频号" to "com.tencent.mm",
        "Soul" to "cn.soulapp.android",
        "小红书" to "com.xingin.xhs",
        "哔哩哔哩" to "tv.danmaku.bili"

    )
}
