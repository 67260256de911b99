/*
 * Immutable configuration record grouping text fields, image strings, several string lists and
 * KeyCodeJumpToList entries.
 */
package com.aldaza.apphelper.entity

/**
 * Only lockModel_switch has a default (false), so every other field must be passed when
 * constructing; generated equality compares all fields, lists included.
 */
data class BasicConfig(
    val QRcode: String,
    val SettingApps: List<String>,
    val autoCleanWhiteList: List<String>,
    val keyCodeJumpToList: List<KeyCodeJumpToList>,
    val fileApps: List<String>,
    val icp: String,
    val logoPic: String,
    val networkApps: List<String>,
    val phone: String,
    val projection: List<String>,
    val setupMode: Int,
    val lockModel_switch: Boolean = false,
    val subTitle: String,
    val website: String
)
