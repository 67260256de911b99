/*
 * Holds background and market image strings, an open flag, and a replaceable, mutable list of
 * MovieItem entries.
 */
package com.aldaza.apphelper.entity

data class RecreationModel(
    val backgroundImgs: String,
    val isOpen: Boolean,
    val appMarketImgs: String,
    var appsList: MutableList<MovieItem>
)
