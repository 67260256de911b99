/*
 * Marquee text plus its play count, held as a digit string.
 */
package com.aldaza.apphelper.entity

data class Marquee(
    val content: String,   //跑马灯文字
    val playCount: String  //播放的次数，数字
)
