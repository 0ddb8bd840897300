/*
 * Holds the state of an edit form for a torrent download. setName changes only the edited item.
 * setLink changes the link checker's credentials and the edited item, then restarts the check, so
 * the metadata follows the newest link. The properties are made in order, the link checker before
 * the edit checker, and then init starts the first check using both.
 */
package com.dalnovo.shared.downloaderinui.torrent.edit

import com.dalnovo.shared.downloaderinui.CredentialAndItemMapper
import com.dalnovo.shared.downloaderinui.DownloadSize
import com.dalnovo.shared.downloaderinui.LinkCheckerFactory
import com.dalnovo.shared.downloaderinui.edit.DownloadConflictDetector
import com.dalnovo.shared.downloaderinui.edit.EditDownloadCheckerFactory
import com.dalnovo.shared.downloaderinui.torrent.TorrentLinkChecker
import com.dalnovo.shared.util.SizeAndSpeedUnitProvider
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadCredentials
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadItem
import ir.amirab.downloader.downloaditem.torrent.TorrentMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Edits a torrent download: a new name or link goes through the mapper into the edited item, and
 * a new link is checked again.
 */
class TorrentEditDownloadInputs(
    val currentDownloadItemFlow: MutableStateFlow<TorrentDownloadItem>,
    val editedDownloadItemFlow: MutableStateFlow<TorrentDownloadItem>,
    private val credentialAndItemMapper: CredentialAndItemMapper<TorrentDownloadCredentials, TorrentDownloadItem>,
    conflictDetector: DownloadConflictDetector,
    linkCheckerFactory: LinkCheckerFactory<TorrentDownloadCredentials, TorrentLinkChecker>,
    editDownloadCheckerFactory: EditDownloadCheckerFactory<TorrentDownloadItem, TorrentDownloadCredentials, TorrentMetadata, DownloadSize.Bytes, TorrentLinkChecker>,
    private val scope: CoroutineScope,
    private val sizeAndSpeedUnitProvider: SizeAndSpeedUnitProvider,
) {
    /**
     * Starts from the current item's credentials, so the first check resolves the saved link.
     */
    val linkChecker = linkCheckerFactory.createLinkChecker(
        credentialAndItemMapper.itemToCredentials(currentDownloadItemFlow.value),
    )
    /**
     * Shares linkChecker, so canEdit sees the metadata of whichever link setLink set last.
     */
    val editDownloadChecker = editDownloadCheckerFactory.createEditDownloadChecker(
        currentDownloadItemFlow, editedDownloadItemFlow, linkChecker, conflictDetector, scope,
    )
    val canEdit get() = editDownloadChecker.canEdit

    val sizeText: String?
        get() = linkChecker.sizeText(sizeAndSpeedUnitProvider)

    /**
     * Cancelling the previous check keeps an older link's result from arriving after a newer link
     * is set.
     */
    private var checkJob: Job? = null

    init {
        // Runs after the property initializers above, since Kotlin runs them and init blocks in
        // order of appearance.
        checkLink()
    }

    fun setName(name: String) {
        // The link stays the same, so canEdit treats the link as unchanged and skips the size
        // rule.
        editedDownloadItemFlow.update { credentialAndItemMapper.itemWithEditedName(it, name) }
    }

    fun setLink(link: String) {
        // Builds on the checker's credentials, which already hold any earlier edited link and its
        // download page.
        val credentials = credentialAndItemMapper.credentialsWithEditedLink(linkChecker.credentials.value, link)
        // This must be set before the check launches, because check reads credentials.value when
        // it runs.
        linkChecker.credentials.value = credentials
        // Keeps the edited item's link the same as the one being checked.
        editedDownloadItemFlow.update { credentialAndItemMapper.appliedCredentialsToItem(it, credentials) }
        // check first clears the metadata, so canEdit stays false for a changed link until the new
        // link resolves.
        checkLink()
    }

    private fun checkLink() {
        // checkJob is null on the first call from init.
        checkJob?.cancel()
        checkJob = scope.launch { linkChecker.check() }
    }
}
