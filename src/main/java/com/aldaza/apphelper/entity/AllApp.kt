package com.aldaza.apphelper.entity

/**
 * 所有app
 */
data class AllApp(
    val apkUrl: List<String>,
    val channelID: List<String>,
    val iconUrl: String,
    val imgUrl: String,
    val isHot: Boolean,
    val packageName: String,
    val sort: Int,
    val title: String,
    val type: String,
    val version: Int
)
