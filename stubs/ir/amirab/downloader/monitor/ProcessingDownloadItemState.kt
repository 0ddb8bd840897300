/*
 * Stand-in for the downloader library's processing-state types, written from their callers here.
 */
package ir.amirab.downloader.monitor

import ir.amirab.downloader.downloaditem.DownloadJob
import ir.amirab.downloader.downloaditem.DownloadJobStatus
import ir.amirab.downloader.part.PartDownloadStatus

data class ProcessingDownloadItemFactoryInputs(
    val downloadJob: DownloadJob,
    val speed: Long,
    val isWaiting: Boolean,
)

interface ProcessingDownloadItemState {
    val id: Long
}

data class RangeBasedProcessingDownloadItemState(
    override val id: Long,
    val folder: String,
    val name: String,
    val link: String,
    val length: Long,
    val displayName: String,
    val added: Long,
    val started: Long,
    val completed: Long,
    val jobStatus: DownloadJobStatus,
    val downloadSpeed: Long,
    val parts: List<UiRangedPart>,
    val isDownloading: Boolean,
    val waitingInQueue: Boolean,
    val details: List<Pair<String, String>>,
) : ProcessingDownloadItemState

data class UiRangedPart(
    val id: Long,
    val status: PartDownloadStatus,
    val downloaded: Long,
    val progress: Int?,
    val size: Long?,
    val portion: Float,
)
