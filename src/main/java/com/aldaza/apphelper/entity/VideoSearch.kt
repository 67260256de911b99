package com.aldaza.apphelper.entity

/**
 * Video search section of the launcher config; the app reads none of its keys.
 */
class VideoSearch
