/*
 * Immutable record of an image URL with a title and an integer sort value.
 */
package com.aldaza.apphelper.entity

data class BackgroundImg(
    val imgUrl: String,
    val sort: Int,
    val title: String
)
