/*
 * Pairs a Marquee with a StartupPic as one read-only value.
 */
package com.aldaza.apphelper.entity

data class AdsConfig(
    val marquee: Marquee,
    val startupPic: StartupPic
)
