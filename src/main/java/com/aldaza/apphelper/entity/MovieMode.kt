package com.aldaza.apphelper.entity

/**
 * Movie list entry; isOpen can be toggled later while the movie list stays fixed.
 */
data class MovieMode(
    var isOpen: Boolean,        //影视开关 true 打开，false 关闭
    val movies: List<MovieItem>,    //影视列表
)
