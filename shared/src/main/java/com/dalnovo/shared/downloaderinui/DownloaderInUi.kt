/*
 * Declares what one downloader supplies to the download UI: link recognition, minimal credentials,
 * bare items, processing states and the inputs for new downloads. Through the two factory
 * interfaces it extends, it also supplies its link and edit checkers. The type parameters make the
 * credential, metadata, size, link checker and item types of one downloader agree across the
 * new-download and edit paths.
 */
package com.dalnovo.shared.downloaderinui

import com.dalnovo.shared.downloaderinui.edit.EditDownloadCheckerFactory
import com.dalnovo.shared.util.DownloadSystem
import ir.amirab.downloader.downloaditem.IDownloadCredentials
import ir.amirab.downloader.downloaditem.IDownloadItem
import ir.amirab.downloader.monitor.ProcessingDownloadItemFactoryInputs
import ir.amirab.downloader.monitor.ProcessingDownloadItemState
import ir.amirab.util.compose.StringSource
import kotlinx.coroutines.CoroutineScope

/**
 * Adapts one downloader to the download UI; it is the factory of its own link and edit checkers.
 */
abstract class DownloaderInUi<
    Cred : IDownloadCredentials,
    Meta,
    Size : DownloadSize,
    LinkChecker,
    Item : IDownloadItem,
    NewUiChecker,
    NewInputs,
    TDownloader,
    >(val downloader: TDownloader) :
    LinkCheckerFactory<Cred, LinkChecker>,
    EditDownloadCheckerFactory<Item, Cred, Meta, Size, LinkChecker> {
    abstract val name: StringSource

    abstract fun newDownloadUiChecker(
        initialCredentials: Cred,
        initialFolder: String,
        initialName: String,
        downloadSystem: DownloadSystem,
        scope: CoroutineScope,
    ): NewUiChecker

    /**
     * Takes credentials of any downloader, while supportsThisLink judges only the raw link text.
     */
    abstract fun acceptDownloadCredentials(item: IDownloadCredentials): Boolean

    abstract fun supportsThisLink(link: String): Boolean

    abstract fun createMinimumCredentials(link: String): Cred

    /**
     * The item comes back with id -1 until DownloadSystem.addDownload gives it one.
     */
    abstract fun createBareDownloadItem(credentials: Cred, basicDownloadItem: BasicDownloadItem): Item

    abstract fun createProcessingDownloadItemState(props: ProcessingDownloadItemFactoryInputs): ProcessingDownloadItemState

    abstract fun createNewDownloadInputs(
        initialCredentials: Cred,
        initialFolder: String,
        initialName: String,
        downloadSystem: DownloadSystem,
        scope: CoroutineScope,
    ): NewInputs
}

/** Makes the link checker of a downloader for the credentials it is given. */
interface LinkCheckerFactory<Cred, LinkChecker> {
    /**
     * The edit inputs start this checker from the current item's credentials.
     */
    fun createLinkChecker(initialCredentials: Cred): LinkChecker
}
