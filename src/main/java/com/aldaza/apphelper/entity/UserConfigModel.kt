package com.aldaza.apphelper.entity

/**
 * Groups the jar list, SharCodeApp entries and a blackList of plain strings into one value.
 */
data class UserConfigModel(
    val jarList: List<Jar>,
    val sharCodeApps: List<SharCodeApp>,
    val blackList: List<String>
)
