/*
 * Stand-in for the downloader library's download credentials, items and jobs, written from their
 * callers here.
 */
package ir.amirab.downloader.downloaditem

/** Where a download comes from; [copy] gives an equal copy of the same type. */
interface IDownloadCredentials {
    val link: String
    val downloadPage: String?
    fun copy(): IDownloadCredentials
}

/** [id] is -1 until the download system adds the item. */
interface IDownloadItem : IDownloadCredentials {
    var id: Long
    val folder: String
    val name: String
    val contentLength: Long
    val dateAdded: Long
    val startTime: Long?
    val completeTime: Long?
    val speedLimit: Long
    val fileChecksum: String?
}

interface DownloadJob {
    val downloadItem: IDownloadItem
}

sealed interface DownloadJobStatus {
    sealed interface IsActive : DownloadJobStatus
    data object Downloading : IsActive
    data object Paused : DownloadJobStatus
}
