/*
 * Mutable record of one app entry with its download links, images, switch flags and sort order.
 */
package com.aldaza.apphelper.entity

data class FivePlusApp(
    var apkUrl: List<String>,
    var channelID: List<String>,
    var iconUrl: String,
    var imgUrl: String,
    var lock_switch: Int,
    var must_switch: Int,
    var must_switch_id: Int,
    var packageName: String,
    var sort: Int,
    var title: String,
    var version: String
)
