/*
 * Immutable record pairing a class name, initialization and method strings, string parameters and
 * an on/off flag.
 */
package com.aldaza.apphelper.entity

data class AutoStart(
    val className: String,
    val initialization: String,
    val method: String,
    val onOff: Boolean,
    val paramsList: List<String>
)
