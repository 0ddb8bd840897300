/*
 * Runs the library as a download manager would, for each link given (a .torrent path or URL, or a
 * magnet); it plays the caller's part, and the engine's through the TorrentEngine stand-in.
 */
package com.dalnovo.example

import com.dalnovo.shared.downloaderinui.BasicDownloadItem
import com.dalnovo.shared.downloaderinui.edit.DownloadConflictDetector
import com.dalnovo.shared.downloaderinui.torrent.TorrentDownloaderInUi
import com.dalnovo.shared.util.DownloadSystem
import com.dalnovo.shared.util.SizeAndSpeedUnitProvider
import com.dalnovo.shared.util.qrcode.MultiQRCode
import com.dalnovo.shared.util.qrcode.QRCodeCreator
import ir.amirab.downloader.downloaditem.DownloadJobStatus
import ir.amirab.downloader.downloaditem.torrent.*
import ir.amirab.downloader.monitor.ProcessingDownloadItemFactoryInputs
import ir.amirab.downloader.monitor.RangeBasedProcessingDownloadItemState
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*

private suspend fun StateFlow<Boolean>.settled() = withTimeoutOrNull(2000) { first { it } } ?: false

/**
 * Round-trips a long text through QR codes, then takes each command-line argument through the
 * steps of a torrent download: check, add, status report and edit. With no arguments, only the QR
 * step runs.
 */
fun main(args: Array<String>) = runBlocking {
    val text = "a long text to share from one device to another; ".repeat(30)
    val codes = QRCodeCreator.createQRCode(text).asList()
    // mapNotNull drops any code whose header cannot be read. Sorting by index puts the chunks back
    // in order before their data parts are joined.
    val readBack = codes.mapNotNull { MultiQRCode.getMultiQRCodeInfo(it) }.sortedBy { it.index }.joinToString("") { it.data }
    println("QR code: ${codes.size} codes for ${text.length} chars, read back whole: ${readBack == text}")

    // The same engine goes to the downloader and later to the job, so the job reads the status
    // that reportStatus stores under the item's id.
    val engine = TorrentEngine()
    val torrents = TorrentDownloaderInUi(TorrentDownloader(engine), SizeAndSpeedUnitProvider())
    val downloadSystem = DownloadSystem()
    // Link checks and the eagerly shared checker flows run in this scope. The cancel at the end
    // stops them.
    val scope = CoroutineScope(Dispatchers.Default)
    for (link in args) {
        println("\n${torrents.name.getString()} link $link")
        if (!torrents.supportsThisLink(link)) {
            println("  unsupported")
            continue
        }
        // The name is left empty, so the name can be filled from the metadata below.
        val inputs = torrents.createNewDownloadInputs(torrents.createMinimumCredentials(link), "downloads", "", downloadSystem, scope)
        val checker = inputs.newDownloadUiChecker
        // Waits up to 10 s for the first non-null metadata. An unreadable link keeps metadata
        // null, so it times out and takes the branch below.
        val metadata = withTimeoutOrNull(10_000) { checker.linkChecker.metadata.first { it != null } }
        if (metadata == null) {
            println("  could not be read")
            continue
        }
        // the user takes the torrent's own name when none was given
        if (checker.name.value.isBlank()) checker.name.value = metadata.name.orEmpty()
        // canAdd is computed in another coroutine and starts at false, so settled waits up to 2 s
        // for it to turn true. A false here means it did not turn true in time.
        println("  new download: ${checker.name.value}, ${inputs.sizeText}, hash ${metadata.infoHash}, canAdd ${checker.canAdd.settled()}")

        // contentLength is the metadata size, which is -1 for a magnet without xl. There is no
        // speed limit (0) and no checksum.
        val basic = BasicDownloadItem("downloads", checker.name.value, metadata.size, 0, null)
        val item = torrents.createBareDownloadItem(checker.linkChecker.credentials.value, basic)
        // Replaces the bare item's id (-1) with the next one, so the first added link gets 1. This
        // must come before reportStatus and the job, which both look up the status by that id.
        downloadSystem.addDownload(item)
        // A size of -1 becomes 0, so the reported file never has a negative size or downloaded
        // count.
        val size = metadata.size.coerceAtLeast(0)
        // Reports half of the file as downloaded: a size of 1000 gives 500.
        engine.reportStatus(item.id, TorrentTaskStatus(listOf(TorrentFileStatus(item.name, size, size / 2)), peers = 3, uploadRate = 2048))
        val job = TorrentDownloadJob(item, engine).apply { status.value = DownloadJobStatus.Downloading }
        // Uses a speed of 4096 bytes per second. The cast holds only when the torrent downloader
        // builds range-based states.
        val state = torrents.createProcessingDownloadItemState(ProcessingDownloadItemFactoryInputs(job, 4096, false))
            as RangeBasedProcessingDownloadItemState
        println("  added as download ${item.id}: ${state.parts}")
        state.details.forEach { (key, value) -> println("    $key: $value") }

        // The one item serves as both the current and the edited item. The conflict detector sees
        // the download that was just added.
        val edit = torrents.createEditDownloadInputs(MutableStateFlow(item), MutableStateFlow(item), DownloadConflictDetector(downloadSystem), scope)
        edit.setName("renamed ${item.name}")
        // Only the name differs and the link is the same, so canEdit turns true unless another
        // download already has this folder and name.
        println("  rename to '${edit.editedDownloadItemFlow.value.name}': canEdit ${edit.canEdit.settled()}")
    }
    scope.cancel()
}
