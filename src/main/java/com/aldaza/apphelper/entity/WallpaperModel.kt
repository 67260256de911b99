package com.aldaza.apphelper.entity

/**
 * Wallpaper section of the launch config; the app reads none of its keys.
 */
class WallpaperModel
