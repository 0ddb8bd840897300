/*
 * Adapts the torrent downloader to the shared download UI. It decides which links and credentials
 * belong to BitTorrent, builds link, new-download and edit checkers and their input bundles, and
 * turns a running torrent job into the range-based progress state the UI lists.
 * createNewDownloadInputs goes through newDownloadUiChecker, and both that checker and the edit
 * inputs receive this object as their factory. Torrent links are offered only while the
 * downloader's engine is non-null. The size and speed unit provider is shared between the detail
 * rows and the input bundles.
 */
package com.dalnovo.shared.downloaderinui.torrent

import com.dalnovo.shared.downloaderinui.BasicDownloadItem
import com.dalnovo.shared.downloaderinui.DownloadSize
import com.dalnovo.shared.downloaderinui.DownloaderInUi
import com.dalnovo.shared.downloaderinui.edit.DownloadConflictDetector
import com.dalnovo.shared.downloaderinui.edit.EditDownloadChecker
import com.dalnovo.shared.downloaderinui.torrent.add.TorrentNewDownloadInputs
import com.dalnovo.shared.downloaderinui.torrent.add.TorrentNewDownloadUIChecker
import com.dalnovo.shared.downloaderinui.torrent.edit.TorrentEditDownloadChecker
import com.dalnovo.shared.downloaderinui.torrent.edit.TorrentEditDownloadInputs
import com.dalnovo.shared.util.DownloadSystem
import com.dalnovo.shared.util.SizeAndSpeedUnitProvider
import com.dalnovo.shared.util.convertPositiveBytesToHumanReadable
import com.dalnovo.shared.util.convertPositiveSpeedToHumanReadable
import ir.amirab.downloader.downloaditem.DownloadJobStatus
import ir.amirab.downloader.downloaditem.IDownloadCredentials
import ir.amirab.downloader.downloaditem.torrent.ITorrentCredentials
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadCredentials
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadItem
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadJob
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloader
import ir.amirab.downloader.downloaditem.torrent.TorrentLinks
import ir.amirab.downloader.downloaditem.torrent.TorrentMetadata
import ir.amirab.downloader.downloaditem.torrent.TorrentTaskStatus
import ir.amirab.downloader.monitor.ProcessingDownloadItemFactoryInputs
import ir.amirab.downloader.monitor.ProcessingDownloadItemState
import ir.amirab.downloader.monitor.RangeBasedProcessingDownloadItemState
import ir.amirab.downloader.monitor.UiRangedPart
import ir.amirab.downloader.part.PartDownloadStatus
import ir.amirab.util.compose.asStringSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class TorrentDownloaderInUi(
    downloader: TorrentDownloader,
    private val sizeAndSpeedUnitProvider: SizeAndSpeedUnitProvider,
) : DownloaderInUi<
    TorrentDownloadCredentials,
    TorrentMetadata,
    DownloadSize.Bytes,
    TorrentLinkChecker,
    TorrentDownloadItem,
    TorrentNewDownloadUIChecker,
    TorrentNewDownloadInputs,
    TorrentDownloader,
    >(downloader) {
    override val name = "BitTorrent".asStringSource()

    /**
     * Whether the torrent engine loaded, i.e. whether torrent links can be added.
     */
    val isAvailable: Boolean
        get() = downloader.engine != null

    override fun newDownloadUiChecker(
        initialCredentials: TorrentDownloadCredentials,
        initialFolder: String,
        initialName: String,
        downloadSystem: DownloadSystem,
        scope: CoroutineScope,
    ): TorrentNewDownloadUIChecker {
        // This adapter is passed as linkCheckerFactory; an initial name that is only whitespace
        // counts as blank, and a magnet without a display name leaves the name empty.
        return TorrentNewDownloadUIChecker(
            initialCredentials = initialCredentials,
            linkCheckerFactory = this,
            initialFolder = initialFolder,
            initialName = initialName.ifBlank {
                // no name given: default to the display name carried in the magnet link, if any
                TorrentLinks.magnetDisplayName(initialCredentials.link).orEmpty()
            },
            downloadSystem = downloadSystem,
            scope = scope,
        )
    }

    /**
     * Matches by interface, so any ITorrentCredentials implementation is accepted, not only
     * TorrentDownloadCredentials.
     */
    override fun acceptDownloadCredentials(item: IDownloadCredentials) = item is ITorrentCredentials

    override fun supportsThisLink(link: String): Boolean {
        // only offer the torrent provider when its engine is usable
        return isAvailable && TorrentLinks.isTorrentLink(link)
    }

    override fun createMinimumCredentials(link: String): TorrentDownloadCredentials {
        // Only surrounding whitespace is trimmed, so a pasted link with spaces or a trailing
        // newline still yields a usable link; no other validation happens here.
        return TorrentDownloadCredentials(link.trim())
    }

    override fun createBareDownloadItem(
        credentials: TorrentDownloadCredentials,
        basicDownloadItem: BasicDownloadItem
    ): TorrentDownloadItem {
        // The item gets id -1L rather than a real id; folder, name, size, speed limit and checksum
        // are taken unchanged from basicDownloadItem.
        return TorrentDownloadItem.createWithCredentials(
            credentials = credentials,
            id = -1L,
            folder = basicDownloadItem.folder,
            name = basicDownloadItem.name,
            size = basicDownloadItem.contentLength,
            speedLimit = basicDownloadItem.speedLimit,
            fileChecksum = basicDownloadItem.fileChecksum,
        )
    }

    /** Builds the UI state for one live torrent task, computing its transient per-part
     *  progress from the task's live data rather than any stored part list. */
    override fun createProcessingDownloadItemState(
        props: ProcessingDownloadItemFactoryInputs
    ): ProcessingDownloadItemState {
        // Assumes the factory receives only torrent jobs; any other job type makes this cast throw
        // ClassCastException.
        val job = props.downloadJob as TorrentDownloadJob
        val downloadItem = job.downloadItem
        val total = downloadItem.contentLength
        val done = job.downloadedSize
        val jobStatus = job.status.value

        // the status shared by all parts of this task
        val partStatus = when {
            // Completed is chosen only when the size is known (positive) and downloaded bytes
            // reach it; otherwise the job status decides, and Downloading is tested before
            // IsActive so it wins if a status matches both.
            downloadItem.contentLength > 0 && done >= downloadItem.contentLength -> PartDownloadStatus.Completed
            jobStatus is DownloadJobStatus.Downloading -> PartDownloadStatus.ReceivingData
            jobStatus is DownloadJobStatus.IsActive -> PartDownloadStatus.Connecting
            else -> PartDownloadStatus.IDLE
        }

        // per-file progress from the live task status: a row per file for a multi-file
        // torrent (each with its own %, downloaded, size and the share of the whole),
        // otherwise a single whole-torrent row
        val live = job.liveStatus()
        val liveFiles = live?.files
        // Per-file rows need live status, more than one file and a known total; a single-file
        // torrent, missing live data or an unknown size falls back to one whole-torrent row.
        // Example: files of 300 and 700 bytes with total 1000 get portions 0.3 and 0.7.
        val parts: List<UiRangedPart> = if (liveFiles != null && liveFiles.size > 1 && total > 0L) {
            // Ids start at 1 here while the single row uses 0; a file whose downloaded bytes reach
            // its size shows Completed even while the task is still receiving data, and a
            // zero-size file shows 100%.
            liveFiles.mapIndexed { index, file ->
                UiRangedPart(
                    id = index + 1L,
                    status = if (file.downloaded >= file.size) PartDownloadStatus.Completed else partStatus,
                    downloaded = file.downloaded,
                    progress = if (file.size > 0L) (file.downloaded * 100 / file.size).toInt() else 100,
                    size = file.size,
                    portion = file.size.toFloat() / total,
                )
            }
        } else {
            // Integer division rounds down, so 999 of 1000 bytes gives 99; with a total of 0 or
            // less both progress and size stay null.
            val percent = if (total > 0L) (done * 100 / total).toInt() else null
            listOf(
                UiRangedPart(
                    id = 0L,
                    status = partStatus,
                    downloaded = done,
                    progress = percent,
                    size = total.takeIf { it > 0L },
                    portion = 1f,
                )
            )
        }

        // isDownloading is always true here; started and completed become -1 when the item has no
        // time yet, and details are empty when the job has no live status.
        return RangeBasedProcessingDownloadItemState(
            // identity/metadata from the nested torrent item; speed and waiting state
            // come from the inputs, the parts are derived from the task above
            id = downloadItem.id,
            folder = downloadItem.folder,
            name = downloadItem.name,
            link = downloadItem.link,
            length = total,
            displayName = downloadItem.name,
            added = downloadItem.dateAdded,
            started = downloadItem.startTime ?: -1,
            completed = downloadItem.completeTime ?: -1,
            jobStatus = jobStatus,
            downloadSpeed = props.speed,
            parts = parts,
            isDownloading = true,
            waitingInQueue = props.isWaiting,
            details = live?.let { torrentDetails(it) } ?: emptyList(),
        )
    }

    /**
     * Torrent-specific engine details for the info dialog: the swarm and what's being fetched,
     * rendered using the user's size/speed settings.
     */
    private fun torrentDetails(status: TorrentTaskStatus): List<Pair<String, String>> {
        // Units are read from the provider's current values on each call, so the rows follow the
        // settings at the time the state is built.
        val sizeUnit = sizeAndSpeedUnitProvider.sizeUnit.value
        val speedUnit = sizeAndSpeedUnitProvider.speedUnit.value
        // A null result from the converter is shown as a dash.
        fun size(bytes: Long) = convertPositiveBytesToHumanReadable(bytes, sizeUnit) ?: "-"

        return buildList {
            add("Connected peers" to "${status.peers} (${status.seeds} seeds)")
            // The swarm row is added when at least one swarm count is non-negative, and a negative
            // count is then printed as 0.
            if (status.swarmSeeds >= 0 || status.swarmPeers >= 0) {
                add("In the swarm" to "${status.swarmSeeds.coerceAtLeast(0)} seeds, ${status.swarmPeers.coerceAtLeast(0)} peers")
            }
            // Both piece rows need a positive piece total; with 0 pieces they are skipped.
            if (status.piecesTotal > 0) {
                add("Pieces" to "${status.piecesDone} of ${status.piecesTotal} done (${size(status.pieceLength.toLong())} each)")
                add("Downloading now" to "${status.piecesInProgress} pieces")
            }
            add("Upload speed" to status.uploadRate.convertPositiveSpeedToHumanReadable(speedUnit))
            // Every file gets a row, even in a single-file torrent; percent uses integer division,
            // a zero-size file reads 100%, and only the text after the last '/' of the path is
            // shown.
            status.files.forEachIndexed { index, file ->
                val percent = if (file.size > 0) (file.downloaded * 100 / file.size) else 100L
                val name = file.path.substringAfterLast('/')
                add("File ${index + 1}" to "$percent%  ${size(file.downloaded)} of ${size(file.size)}  $name")
            }
        }
    }

    /**
     * Create a link checker that resolves torrent metadata through the
     * downloader's metadata resolver.
     */
    override fun createLinkChecker(initialCredentials: TorrentDownloadCredentials): TorrentLinkChecker {
        return TorrentLinkChecker(
            initialCredentials,
            downloader.metadataResolver,
        )
    }

    override fun createEditDownloadChecker(
        currentDownloadItem: MutableStateFlow<TorrentDownloadItem>,
        editedDownloadItem: MutableStateFlow<TorrentDownloadItem>,
        linkChecker: TorrentLinkChecker,
        conflictDetector: DownloadConflictDetector,
        scope: CoroutineScope,
    ): EditDownloadChecker<
        TorrentDownloadItem,
        TorrentDownloadCredentials,
        TorrentMetadata,
        DownloadSize.Bytes,
        TorrentLinkChecker,
    > {
        // Passes the same current and edited item flows it was given.
        return TorrentEditDownloadChecker(
            currentDownloadItem = currentDownloadItem,
            editedDownloadItem = editedDownloadItem,
            linkChecker = linkChecker,
            conflictDetector = conflictDetector,
            scope = scope,
        )
    }

    /**
     * Create a [TorrentNewDownloadInputs] that bundles the torrent
     * new-download checker with the size/speed unit provider.
     */
    override fun createNewDownloadInputs(
        initialCredentials: TorrentDownloadCredentials,
        initialFolder: String,
        initialName: String,
        downloadSystem: DownloadSystem,
        scope: CoroutineScope,
    ): TorrentNewDownloadInputs = TorrentNewDownloadInputs(
        newDownloadUiChecker = newDownloadUiChecker(
            initialCredentials, initialFolder, initialName, downloadSystem, scope,
        ),
        sizeAndSpeedUnitProvider = sizeAndSpeedUnitProvider,
    )

    /**
     * Not an override; a new TorrentItemToCredentialMapper is created per call, and this adapter
     * serves as both the link-checker and the edit-checker factory.
     */
    fun createEditDownloadInputs(
        currentDownloadItem: MutableStateFlow<TorrentDownloadItem>,
        editedDownloadItem: MutableStateFlow<TorrentDownloadItem>,
        conflictDetector: DownloadConflictDetector,
        scope: CoroutineScope,
    ): TorrentEditDownloadInputs = TorrentEditDownloadInputs(
        currentDownloadItemFlow = currentDownloadItem,
        editedDownloadItemFlow = editedDownloadItem,
        credentialAndItemMapper = TorrentItemToCredentialMapper(),
        conflictDetector = conflictDetector,
        linkCheckerFactory = this,
        editDownloadCheckerFactory = this,
        scope = scope,
        sizeAndSpeedUnitProvider = sizeAndSpeedUnitProvider,
    )
}
