/*
 * Describes one app entry with APK and image URLs, channel IDs, title, slogan, sort value and
 * integer version.
 */
package com.aldaza.apphelper.entity

data class App(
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
