/*
 * Tests how the torrent UI layer sits between links and a torrent engine: which links it accepts,
 * how it turns them into items, metadata and add or edit checks, and how engine status becomes
 * progress parts and detail rows. Every test shares one engine, one wrapper, a magnet link and a
 * two-file torrent written to a temporary file. Checks on reactive inputs wait on state flows with
 * a timeout, because those values settle on the shared background scope rather than at once.
 */
package com.dalnovo.shared.downloaderinui.torrent

import com.dalnovo.shared.downloaderinui.BasicDownloadItem
import com.dalnovo.shared.downloaderinui.edit.DownloadConflictDetector
import com.dalnovo.shared.util.DownloadSystem
import com.dalnovo.shared.util.SizeAndSpeedUnitProvider
import com.dampcake.bencode.Bencode
import ir.amirab.downloader.downloaditem.DownloadJobStatus
import ir.amirab.downloader.downloaditem.torrent.*
import ir.amirab.downloader.monitor.ProcessingDownloadItemFactoryInputs
import ir.amirab.downloader.monitor.RangeBasedProcessingDownloadItemState
import ir.amirab.downloader.part.PartDownloadStatus.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import java.io.File
import kotlin.test.*

class TorrentDownloaderInUiTest {
    private val engine = TorrentEngine()
    private val torrents = TorrentDownloaderInUi(TorrentDownloader(engine), SizeAndSpeedUnitProvider())
    // Runs the input flows for the new-download and edit tests; it is cancelled after each test so
    // no collectors outlive it.
    private val scope = CoroutineScope(Dispatchers.Default)
    private val hash = "0123456789abcdef0123456789abcdef01234567"
    private val magnet = "magnet:?xt=urn:btih:$hash&dn=My%20Film&xl=2048"
    private val info = mapOf("name" to "pack", "piece length" to 16384L, "files" to listOf(
        mapOf("length" to 300L, "path" to listOf("a.bin")), mapOf("length" to 700L, "path" to listOf("b.bin")),
    ))
    // Writes a real bencoded torrent with files of 300 and 700 bytes, so resolving it must read
    // and parse the file from disk.
    private val torrentFile = File.createTempFile("pack", ".torrent").apply {
        deleteOnExit()
        writeBytes(Bencode().encode(mapOf("announce" to "udp://tracker", "info" to info)))
    }

    // Fails the test after ten seconds if the flow never matches, instead of suspending forever.
    private suspend fun <T> StateFlow<T>.await(predicate: (T) -> Boolean) = withTimeout(10_000) { first(predicate) }

    // The default size of 2048 equals the magnet's xl value, which the edit test relies on when it
    // compares sizes.
    private fun item(name: String, size: Long = 2048) =
        torrents.createBareDownloadItem(TorrentDownloadCredentials(magnet), BasicDownloadItem("d", name, size, 5, "sha1:ab"))

    @AfterTest
    fun stop() = scope.cancel()

    @Test
    fun torrentLinksAndCredentialsAreTakenOnlyWithAnEngine() {
        // Only the HTML link is refused; a local torrent file path is supported like a magnet.
        assertEquals(listOf(true, true, false), listOf(magnet, torrentFile.path, "https://example.com/a.html").map(torrents::supportsThisLink))
        // Without an engine even a valid magnet is refused.
        assertFalse(TorrentDownloaderInUi(TorrentDownloader(null), SizeAndSpeedUnitProvider()).supportsThisLink(magnet))
        // Surrounding spaces and the newline are trimmed from the link.
        val credentials = torrents.createMinimumCredentials("  $magnet\n")
        assertEquals(magnet, credentials.link)
        assertTrue(torrents.acceptDownloadCredentials(credentials))
    }

    @Test
    fun bareItemTakesTheBasicItem() {
        // The added date is zeroed so the comparison does not depend on it; the bare item has id
        // -1 and copies name, size, speed limit and checksum from the basic item.
        assertEquals(TorrentDownloadItem(-1, "d", "n", magnet, null, 10, speedLimit = 5, fileChecksum = "sha1:ab"),
            item("n", size = 10).copy(dateAdded = 0))
    }

    @Test
    fun linkCheckerResolvesATorrentFileAMagnetAndNothingElse(): Unit = runBlocking {
        suspend fun resolved(link: String) = torrents.createLinkChecker(TorrentDownloadCredentials(link)).apply { check() }.metadata.value
        // Size 1000 is the sum of both file lengths, and the name comes from the info name.
        assertEquals(TorrentMetadata("7c3f6d01cb6e328172cd86d50f95c1a06cdd989a", "pack", 1000), resolved(torrentFile.path))
        // The magnet gives its hash, the decoded display name and the xl size of 2048.
        assertEquals(TorrentMetadata(hash, "My Film", 2048), resolved(magnet))
        // A path that does not exist resolves to no metadata rather than throwing.
        assertNull(resolved(torrentFile.path + ".missing"))
    }

    @Test
    fun newDownloadInputsNeedMetadataANameAndAFreePlace(): Unit = runBlocking {
        val downloadSystem = DownloadSystem()
        // The blank name passed here is replaced by the name from the magnet's metadata.
        val inputs = torrents.createNewDownloadInputs(torrents.createMinimumCredentials(magnet), "d", " ", downloadSystem, scope)
        val checker = inputs.newDownloadUiChecker
        assertEquals("My Film", checker.name.value)
        checker.canAdd.await { it }
        // 2048 bytes is shown as 2.00 KiB.
        assertEquals("2.00 KiB", inputs.sizeText)
        checker.name.value = " "
        checker.canAdd.await { !it }
        checker.name.value = "taken"
        checker.canAdd.await { it }
        // Once another download holds the name, adding must become blocked.
        downloadSystem.addDownload(item("taken"))
        checker.canAdd.await { !it }
    }

    @Test
    fun editInputsAllowARenameButNotAnotherDownloadsNameOrAnotherSize(): Unit = runBlocking {
        val downloadSystem = DownloadSystem()
        val current = item("film").also { downloadSystem.addDownload(it) }
        downloadSystem.addDownload(item("other"))
        val edit = torrents.createEditDownloadInputs(
            MutableStateFlow(current), MutableStateFlow(current), DownloadConflictDetector(downloadSystem), scope,
        )
        edit.setName("film 2")
        edit.canEdit.await { it }
        edit.setName("other")
        edit.canEdit.await { !it }
        edit.setName("film 2")
        // A link whose size becomes 4096 no longer matches the item's 2048, so editing must be
        // refused.
        edit.setLink(magnet.replace("xl=2048", "xl=4096"))
        edit.linkChecker.metadata.await { it != null }
        // Gives canEdit time to settle after the metadata arrives, so the false value read next is
        // final.
        delay(300)
        assertFalse(edit.canEdit.value)
        // Changing only the display name keeps the size at 2048, so editing is allowed again.
        edit.setLink(magnet.replace("My%20Film", "Same"))
        edit.canEdit.await { it }
    }

    @Test
    fun processingStateHasOnePartForOneFileAPartPerFileForSeveralAndDetailRows() {
        // The ids 1 and 2 match the ids the engine reports status under.
        val (single, several) = listOf(1L, 2L).map { item("$it", size = 1000).apply { id = it } }
        // 999 of 1000 bytes gives progress 99, and a single file is one part holding the whole
        // portion.
        engine.reportStatus(1, TorrentTaskStatus(listOf(TorrentFileStatus("one", 1000, 999))))
        engine.reportStatus(2, TorrentTaskStatus(
            listOf(TorrentFileStatus("pack/a.bin", 300, 300), TorrentFileStatus("pack/b.bin", 700, 70)),
            peers = 4, seeds = 1, swarmSeeds = 9, piecesTotal = 10, piecesDone = 3, pieceLength = 1024, uploadRate = 2048,
        ))
        fun state(item: TorrentDownloadItem) = torrents.createProcessingDownloadItemState(ProcessingDownloadItemFactoryInputs(
            TorrentDownloadJob(item, engine).apply { status.value = DownloadJobStatus.Downloading }, 10, false,
        )) as RangeBasedProcessingDownloadItemState
        val onePart = state(single).parts.single()
        assertEquals(listOf<Any?>(0L, ReceivingData, 99, 1f), listOf(onePart.id, onePart.status, onePart.progress, onePart.portion))
        val pack = state(several)
        // Portions are 300/1000 and 700/1000; the first file is complete.
        assertEquals(listOf(Completed to 0.3f, ReceivingData to 0.7f), pack.parts.map { it.status to it.portion })
        // The detail rows drop the pack/ prefix from file names, show 70 of 700 as 10%, a piece
        // length of 1024 as 1.00 KiB and an upload rate of 2048 as 2.00 KiB/s.
        assertEquals(listOf(
            "Connected peers" to "4 (1 seeds)",
            "In the swarm" to "9 seeds, 0 peers",
            "Pieces" to "3 of 10 done (1.00 KiB each)",
            "Downloading now" to "0 pieces",
            "Upload speed" to "2.00 KiB/s",
            "File 1" to "100%  300 B of 300 B  a.bin",
            "File 2" to "10%  70 B of 700 B  b.bin",
        ), pack.details)
    }

    @Test
    fun mapperAppliesCredentialsToACopyAndLeavesTheOriginal() {
        val mapper = TorrentItemToCredentialMapper()
        // The download page is carried into the credentials with the link.
        val original = item("film").copy(downloadPage = "https://page")
        val credentials = mapper.itemToCredentials(original)
        assertEquals(TorrentDownloadCredentials(magnet, "https://page"), credentials)
        // The edited link is applied to a copy, while the original still holds the magnet.
        val applied = mapper.appliedCredentialsToItem(original, mapper.credentialsWithEditedLink(credentials, "b.torrent"))
        assertEquals(original.copy(link = "b.torrent"), applied)
        assertEquals(magnet, original.link)
    }
}
