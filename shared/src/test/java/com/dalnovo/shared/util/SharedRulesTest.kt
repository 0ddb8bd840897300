/*
 * Checks two shared rules: size and speed text at the point where the next unit symbol starts, and
 * a conflict counting only when another download has the same folder and name.
 */
package com.dalnovo.shared.util

import com.dalnovo.shared.downloaderinui.edit.DownloadConflictDetector
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadItem
import kotlin.test.*

class SharedRulesTest {
    @Test
    fun sizeTextInBothUnitsAtTheBoundaryAndNullWhenNegative() {
        // 1024 is divided once and gives 1.00 KiB. 1023 stays below the base and prints as whole
        // bytes.
        assertEquals(listOf("1023 B", "1.00 KiB"), listOf(1023L, 1024L).map { convertPositiveBytesToHumanReadable(it, SizeUnit.Binary) })
        assertEquals(listOf("999 B", "1.00 kB"), listOf(999L, 1000L).map { convertPositiveBytesToHumanReadable(it, SizeUnit.Decimal) })
        // 1,500,000 divided by 1000 twice is 1.5, printed with two decimals and /s.
        assertEquals("1.50 MB/s", 1_500_000L.convertPositiveSpeedToHumanReadable(SizeUnit.Decimal))
        assertNull(convertPositiveBytesToHumanReadable(-1, SizeUnit.Binary))
    }

    @Test
    fun conflictOnlyWithAnotherDownloadsFolderAndName() {
        val downloadSystem = DownloadSystem()
        val (first, second) = listOf("a", "b").map { TorrentDownloadItem(-1, "d", it, "$it.torrent") }
        // Ids start at 1 and rise by one with each add.
        assertEquals(listOf(1L, 2L), listOf(downloadSystem.addDownload(first), downloadSystem.addDownload(second)))
        val detector = DownloadConflictDetector(downloadSystem)
        // Same folder and name but the same id, so there is no conflict.
        assertFalse(detector.checkAlreadyExists(first, first.copy(link = "c.torrent")))
        // The name b matches the second download (id 2) in folder d.
        assertTrue(detector.checkAlreadyExists(first, first.copy(name = "b")))
        // A different folder clears the clash with b.
        assertFalse(detector.checkAlreadyExists(first, first.copy(folder = "e", name = "b")))
    }
}
