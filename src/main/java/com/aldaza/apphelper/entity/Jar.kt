/*
 * Immutable description of a jar: name, url, md5, class, method, parameter strings and an on/off
 * flag.
 */
package com.aldaza.apphelper.entity

data class Jar(
    val className: String,
    val initialization: String,
    val jarName: String,
    val md5: String,
    val method: String,
    val onOff: Boolean,
    val paramsList: List<String>,
    val url: String
)
