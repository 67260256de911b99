/*
 * Pairs a read-only list of App entries with a single sharCode string.
 */
package com.aldaza.apphelper.entity

data class SharCodeApp(
    val appList: List<App>,
    val sharCode: String
)
