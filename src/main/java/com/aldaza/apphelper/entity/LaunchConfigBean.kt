/*
 * Groups seven config sections; only recreationModel, standardModel and userConfig can be replaced
 * after construction.
 */
package com.aldaza.apphelper.entity

data class LaunchConfigBean(
    val hotelMode: HotelMode,
    val launcherConfig: LauncherConfig,
    val movieMode: MovieMode,
    val wallpaperModel: WallpaperModel,
    var recreationModel: RecreationModel,
    var standardModel: StandardModel,
    var userConfig: UserConfig
)
