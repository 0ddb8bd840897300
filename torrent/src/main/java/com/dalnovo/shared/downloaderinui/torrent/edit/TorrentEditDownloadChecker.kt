/*
 * Decides whether an edit of a torrent download may be applied. It combines the current item, the
 * edited item and the link checker's metadata into one flag, which is recomputed whenever any of
 * them changes.
 */
package com.dalnovo.shared.downloaderinui.torrent.edit

import com.dalnovo.shared.downloaderinui.DownloadSize
import com.dalnovo.shared.downloaderinui.edit.DownloadConflictDetector
import com.dalnovo.shared.downloaderinui.edit.EditDownloadChecker
import com.dalnovo.shared.downloaderinui.torrent.TorrentLinkChecker
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadCredentials
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadItem
import ir.amirab.downloader.downloaditem.torrent.TorrentMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The base class holds the flows, link checker, conflict detector and scope. This class only
 * supplies canEdit.
 */
class TorrentEditDownloadChecker(
    currentDownloadItem: MutableStateFlow<TorrentDownloadItem>,
    editedDownloadItem: MutableStateFlow<TorrentDownloadItem>,
    linkChecker: TorrentLinkChecker,
    conflictDetector: DownloadConflictDetector,
    scope: CoroutineScope,
) : EditDownloadChecker<TorrentDownloadItem, TorrentDownloadCredentials, TorrentMetadata, DownloadSize.Bytes, TorrentLinkChecker>(
    currentDownloadItem, editedDownloadItem, linkChecker, conflictDetector, scope,
) {
    /**
     * True when the edited item differs, has a name that no other download has there, and an
     * edited link resolves to a torrent of the current size when that is known.
     */
    override val canEdit: StateFlow<Boolean> = combine(
        currentDownloadItem, editedDownloadItem, linkChecker.metadata,
    ) { current, edited, metadata ->
        val linkFits = edited.link == current.link ||
            metadata != null && (current.contentLength <= 0 || metadata.size == current.contentLength)
        // Take a current item with contentLength 1000 and link A. Editing the link to B keeps
        // linkFits false until B's metadata arrives, then true only if its size is 1000. A
        // contentLength of 0 or -1 accepts any resolved size. Equality is data-class equality, so
        // setting the old name back gives false. The flag starts at false, before the first
        // combination.
        edited != current && edited.name.isNotBlank() && linkFits &&
            !conflictDetector.checkAlreadyExists(current, edited)
    }.stateIn(scope, SharingStarted.Eagerly, false)
}
