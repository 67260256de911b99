/*
 * Immutable record for one banner entry, with icon, image, package, text, version and switch
 * fields.
 */
package com.aldaza.apphelper.entity

/**
 * apkUrl and channelID are separate lists, and nothing here ties their lengths or indexes
 * together.
 */
data class BannerHotApp(
    val apkUrl: List<String>,
    val channelID: List<String>,
    val iconUrl: String,
    val imgUrl: String,
    val must_switch: Int,
    val must_switch_id: Int,
    val packageName: String,
    val slogan: String,
    val sort: Int,
    val title: String,
    val version: Int,
    val wordImg: String
)
