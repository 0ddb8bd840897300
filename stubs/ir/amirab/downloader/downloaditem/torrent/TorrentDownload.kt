/*
 * Stand-in for the downloader library's torrent credentials, item, job and downloader, written
 * from their callers here.
 */
package ir.amirab.downloader.downloaditem.torrent

import ir.amirab.downloader.downloaditem.DownloadJob
import ir.amirab.downloader.downloaditem.DownloadJobStatus
import ir.amirab.downloader.downloaditem.IDownloadCredentials
import ir.amirab.downloader.downloaditem.IDownloadItem
import kotlinx.coroutines.flow.MutableStateFlow

interface ITorrentCredentials : IDownloadCredentials

data class TorrentDownloadCredentials(
    override val link: String,
    override val downloadPage: String? = null,
) : ITorrentCredentials {
    override fun copy(): IDownloadCredentials = copy(link = link)
}

data class TorrentDownloadItem(
    override var id: Long,
    override val folder: String,
    override val name: String,
    override val link: String,
    override val downloadPage: String? = null,
    override val contentLength: Long = -1,
    override val dateAdded: Long = 0,
    override val startTime: Long? = null,
    override val completeTime: Long? = null,
    override val speedLimit: Long = 0,
    override val fileChecksum: String? = null,
) : IDownloadItem {
    override fun copy(): IDownloadCredentials = copy(id = id)

    /** This item with the link and download page of [credentials]. */
    fun withCredentials(credentials: TorrentDownloadCredentials): TorrentDownloadItem =
        copy(link = credentials.link, downloadPage = credentials.downloadPage)

    companion object {
        fun createWithCredentials(
            credentials: TorrentDownloadCredentials,
            id: Long,
            folder: String,
            name: String,
            size: Long,
            speedLimit: Long,
            fileChecksum: String?,
        ) = TorrentDownloadItem(
            id, folder, name, credentials.link, credentials.downloadPage, size, System.currentTimeMillis(),
            speedLimit = speedLimit, fileChecksum = fileChecksum,
        )
    }
}

/** A task of [engine]; its live status is the one the engine holds for the item's id. */
class TorrentDownloadJob(
    override val downloadItem: TorrentDownloadItem,
    private val engine: TorrentEngine,
) : DownloadJob {
    val status = MutableStateFlow<DownloadJobStatus>(DownloadJobStatus.Paused)

    val downloadedSize: Long
        get() = liveStatus()?.files?.sumOf { it.downloaded } ?: 0L

    fun liveStatus(): TorrentTaskStatus? = engine.liveStatus(downloadItem.id)
}

/** [engine] is null when the BitTorrent engine could not be loaded. */
class TorrentDownloader(val engine: TorrentEngine?) {
    val metadataResolver = TorrentMetadataResolver()
}
