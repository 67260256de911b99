/*
 * Four launcher parts; only the fivePlusApps list can be reassigned.
 */
package com.aldaza.apphelper.entity

data class LauncherConfig(
    val adsConfig: AdsConfig,
    val basicConfig: BasicConfig,
    var fivePlusApps: List<FivePlusApp>,
    val videoSearch: VideoSearch
)
