package com.aldaza.apphelper.entity

/**
 * Holds mutable update settings: a version code number, a growable URL list, force and on/off
 * flags, and notes.
 */
data class Update(
    var codeNumber: Int,
    var downloadUrls: MutableList<String>,//apk包下载地址
    var isforce: Boolean,
    var onOff: Boolean,
    var versionExplain: String,//版本说明
)
