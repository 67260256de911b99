package com.aldaza.apphelper.entity

/**
 * Holds exactly four fixed MovieItem slots plus a background image string and an open flag.
 */
data class StandardModel(
    val backgroundImgs: String,
    val App1: MovieItem,
    val App2: MovieItem,
    val App3: MovieItem,
    val App4: MovieItem,
    val isOpen: Boolean,
)
