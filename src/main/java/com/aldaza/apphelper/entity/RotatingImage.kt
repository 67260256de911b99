/*
 * Holds a named picture with an integer sort key; as a data class it compares by value.
 */
package com.aldaza.apphelper.entity

data class RotatingImage(
    val name: String,
    val pic: String,
    val sort: Int,
)
