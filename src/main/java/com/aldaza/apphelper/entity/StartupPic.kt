/*
 * Holds a picture whose StartTime and showTime stay plain strings, not numeric or time types.
 */
package com.aldaza.apphelper.entity

data class StartupPic(
    val StartTime: String,
    val pic: String,
    val showTime: String,
)
