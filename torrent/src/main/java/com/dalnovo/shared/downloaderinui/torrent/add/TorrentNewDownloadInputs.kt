package com.dalnovo.shared.downloaderinui.torrent.add

import com.dalnovo.shared.util.SizeAndSpeedUnitProvider

/**
 * The new-download checker with the resolved size as text.
 */
class TorrentNewDownloadInputs(
    val newDownloadUiChecker: TorrentNewDownloadUIChecker,
    private val sizeAndSpeedUnitProvider: SizeAndSpeedUnitProvider,
) {
    val sizeText: String?
        get() = newDownloadUiChecker.linkChecker.sizeText(sizeAndSpeedUnitProvider)
}
