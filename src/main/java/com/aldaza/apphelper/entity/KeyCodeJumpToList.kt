/*
 * Pairs a package name with an integer key code; data-class equality compares both.
 */
package com.aldaza.apphelper.entity

data class KeyCodeJumpToList(
    val packageName: String,
    val keyCode: Int
)
