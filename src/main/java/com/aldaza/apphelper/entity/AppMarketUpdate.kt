package com.aldaza.apphelper.entity

/**
 * Fields are var, so callers may change update details after construction.
 */
data class AppMarketUpdate(
    var codeNumber: Int, // 新版本号
    var downloadUrls: MutableList<String>, // 下载地址列表
    var isforce: Boolean, //  是否强制更新
    var onOff: Boolean, //   更新开关
    var versionExplain: String //   版本更新描述
)
