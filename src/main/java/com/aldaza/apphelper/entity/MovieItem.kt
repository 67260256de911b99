package com.aldaza.apphelper.entity

/**
 * Apk url and channel id are lists; picture size falls back to 420 by 638 when not set.
 */
data class MovieItem(
    val apkUrl: List<String>, //影视apk地址
    val channelID: List<String>,//频道名称
    val iconUrl: String, //电影图标
    val imgUrl: String, //电影浮动框图片
    val packageName: String,  //apk包名
    val playUrl: String, //电影播放的action或者http
    val sort: Int,  //数字，排序从小到大
    val title: String, //电影的名称。
    val version: String,//apk的版本号，没有的话默认传 1
    var picSize:PicSize = PicSize(420,638), //img 尺寸，没有返回 默认值，
    var lock_switch:Int,//0不加锁，1加锁
    var isMenu: Boolean,   //是否是菜单
    var iconOperation:Int, //图标操作，0默认， 1，反色
    var option:Int,     //选项  1，显示更多， 2，显示二级菜单
)
