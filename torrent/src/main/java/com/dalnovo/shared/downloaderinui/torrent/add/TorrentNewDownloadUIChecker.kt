package com.dalnovo.shared.downloaderinui.torrent.add

import com.dalnovo.shared.downloaderinui.LinkCheckerFactory
import com.dalnovo.shared.downloaderinui.torrent.TorrentLinkChecker
import com.dalnovo.shared.util.DownloadSystem
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadCredentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Checks a new torrent download: its link is checked in [scope] as soon as this is made.
 */
class TorrentNewDownloadUIChecker(
    initialCredentials: TorrentDownloadCredentials,
    linkCheckerFactory: LinkCheckerFactory<TorrentDownloadCredentials, TorrentLinkChecker>,
    initialFolder: String,
    initialName: String,
    downloadSystem: DownloadSystem,
    scope: CoroutineScope,
) {
    val linkChecker = linkCheckerFactory.createLinkChecker(initialCredentials)
    val folder = MutableStateFlow(initialFolder)
    val name = MutableStateFlow(initialName)

    /** True once the metadata is resolved, with a name that no download has in this folder. */
    val canAdd: StateFlow<Boolean> = combine(
        linkChecker.metadata, folder, name, downloadSystem.downloads,
    ) { metadata, folder, name, _ ->
        metadata != null && name.isNotBlank() && downloadSystem.getDownloadItemByFolderAndName(folder, name) == null
    }.stateIn(scope, SharingStarted.Eagerly, false)

    init {
        scope.launch { linkChecker.check() }
    }
}
