/*
 * Groups three lists of entries: AllApp, BannerHotApp and SharCodeApp records.
 */
package com.aldaza.apphelper.entity

data class AppMarketConfig(
    val allApps: List<AllApp>,
    val bannerHotApps: List<BannerHotApp>,
    val sharCodeApps: List<SharCodeApp>
)
