package com.aldaza.apphelper.entity

/**
 * Groups autostart entries, the jar list, an Update and an AppMarketUpdate into one read-only
 * config value.
 */
data class UserConfig(
    val autoStart: List<AutoStart>,
    val jarList: List<Jar>,
    val update: Update,
    val appMarketUpdate: AppMarketUpdate
)
