package com.dalnovo.shared.downloaderinui

/**
 * How a downloader measures what it fetches; torrents count in [Bytes].
 */
sealed interface DownloadSize {
    data class Bytes(val bytes: Long) : DownloadSize
}
