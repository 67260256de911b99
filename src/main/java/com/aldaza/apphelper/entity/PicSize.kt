/*
 * Image size in pixels; MovieItem defaults to 420 wide, 638 high.
 */
package com.aldaza.apphelper.entity

data class PicSize(
    val wide: Int,      //图片宽
    val height: Int     //图片高
)
