/*
 * Read-only set of image paths and info text for a hotel display.
 */
package com.aldaza.apphelper.entity

data class HotelConfig(
    val backgroundImg: String,
    val bannerImg: String,
    val info: String,
    val infoImg: String
)
