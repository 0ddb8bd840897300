/*
 * Converts between torrent download items and their credentials for editing: it reads link and
 * download page out of an item, applies edited credentials to a copy of an item, and renames items
 * or swaps the link in credentials.
 */
package com.dalnovo.shared.downloaderinui.torrent

import com.dalnovo.shared.downloaderinui.CredentialAndItemMapper
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadCredentials
import ir.amirab.downloader.downloaditem.torrent.TorrentDownloadItem

/**
 * Torrent variant of [CredentialAndItemMapper].
 */
class TorrentItemToCredentialMapper : CredentialAndItemMapper<TorrentDownloadCredentials, TorrentDownloadItem> {
    override fun itemToCredentials(item: TorrentDownloadItem): TorrentDownloadCredentials =
        TorrentDownloadCredentials(item.link, item.downloadPage)

    /**
     * The item is first copied through its IDownloadCredentials copy, then cast back to
     * TorrentDownloadItem, which throws if that copy is another type, before withCredentials is
     * applied.
     */
    override fun appliedCredentialsToItem(
        item: TorrentDownloadItem,
        credentials: TorrentDownloadCredentials,
    ): TorrentDownloadItem =
        (item.copy() as TorrentDownloadItem).withCredentials(credentials)

    override fun itemWithEditedName(item: TorrentDownloadItem, name: String): TorrentDownloadItem =
        item.copy(name = name)

    override fun credentialsWithEditedLink(
        credentials: TorrentDownloadCredentials,
        link: String,
    ): TorrentDownloadCredentials =
        credentials.copy(link = link)
}
