package com.dalnovo.shared.downloaderinui.torrent

import com.dalnovo.shared.util.SizeAndSpeedUnitProvider
import com.dalnovo.shared.util.convertPositiveBytesToHumanReadable
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadCredentials
import ir.amirab.downloader.downloaditem.torrent.TorrentMetadata
import ir.amirab.downloader.downloaditem.torrent.TorrentMetadataResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Resolves [credentials] into [metadata]: null until a check resolves it, or when it cannot.
 */
class TorrentLinkChecker(
    initialCredentials: TorrentDownloadCredentials,
    private val metadataResolver: TorrentMetadataResolver,
) {
    val credentials = MutableStateFlow(initialCredentials)
    private val _metadata = MutableStateFlow<TorrentMetadata?>(null)
    val metadata: StateFlow<TorrentMetadata?> = _metadata.asStateFlow()

    /** Resolves the current link off the caller's thread; a cancelled check sets nothing. */
    suspend fun check() {
        _metadata.value = null
        val link = credentials.value.link
        _metadata.value = withContext(Dispatchers.IO) { metadataResolver.resolve(link) }
    }

    /** The resolved size in the provider's current size unit; null until it is known. */
    fun sizeText(sizeAndSpeedUnitProvider: SizeAndSpeedUnitProvider): String? =
        metadata.value?.let { convertPositiveBytesToHumanReadable(it.size, sizeAndSpeedUnitProvider.sizeUnit.value) }
}
