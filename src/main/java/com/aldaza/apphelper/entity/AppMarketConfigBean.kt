/*
 * Wraps a single AppMarketConfig as its only property, adding nothing else.
 */
package com.aldaza.apphelper.entity

data class AppMarketConfigBean(
    val appMarketConfig: AppMarketConfig
)
