/*
 * Joins hotel config, rotating images and an open flag, which alone can change.
 */
package com.aldaza.apphelper.entity

data class HotelMode(
    val hotelConfig: HotelConfig,
    var isOpen: Boolean,
    val rotatingImage: List<RotatingImage>
)
