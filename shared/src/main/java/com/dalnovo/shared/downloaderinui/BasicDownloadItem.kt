package com.dalnovo.shared.downloaderinui

/**
 * What every new download has, whatever its downloader: a downloader turns it and its own
 * credentials into a bare item.
 */
data class BasicDownloadItem(
    val folder: String,
    val name: String,
    val contentLength: Long,
    val speedLimit: Long,
    val fileChecksum: String?,
)
