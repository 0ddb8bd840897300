package com.dalnovo.shared.downloaderinui.edit

import com.dalnovo.shared.downloaderinui.DownloadSize
import ir.amirab.downloader.downloaditem.IDownloadCredentials
import ir.amirab.downloader.downloaditem.IDownloadItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Says whether the edited item may replace the current one; each downloader gives the rules. */
abstract class EditDownloadChecker<Item : IDownloadItem, Cred : IDownloadCredentials, Meta, Size : DownloadSize, LinkChecker>(
    val currentDownloadItem: MutableStateFlow<Item>,
    val editedDownloadItem: MutableStateFlow<Item>,
    val linkChecker: LinkChecker,
    val conflictDetector: DownloadConflictDetector,
    val scope: CoroutineScope,
) {
    abstract val canEdit: StateFlow<Boolean>
}

/** Makes the edit checker of a downloader over the current and the edited item. */
interface EditDownloadCheckerFactory<Item : IDownloadItem, Cred : IDownloadCredentials, Meta, Size : DownloadSize, LinkChecker> {
    fun createEditDownloadChecker(
        currentDownloadItem: MutableStateFlow<Item>,
        editedDownloadItem: MutableStateFlow<Item>,
        linkChecker: LinkChecker,
        conflictDetector: DownloadConflictDetector,
        scope: CoroutineScope,
    ): EditDownloadChecker<Item, Cred, Meta, Size, LinkChecker>
}
