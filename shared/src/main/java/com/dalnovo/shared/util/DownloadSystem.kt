package com.dalnovo.shared.util

import ir.amirab.downloader.downloaditem.IDownloadItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** The downloads added so far. */
class DownloadSystem {
    private val _downloads = MutableStateFlow<List<IDownloadItem>>(emptyList())
    val downloads: StateFlow<List<IDownloadItem>> = _downloads.asStateFlow()
    private var lastId = 0L

    /** Gives [item] the next id (bare items come with -1) and keeps it; returns that id. */
    @Synchronized
    fun addDownload(item: IDownloadItem): Long {
        item.id = ++lastId
        _downloads.update { it + item }
        return item.id
    }

    fun getDownloadItemByFolderAndName(folder: String, name: String): IDownloadItem? =
        downloads.value.firstOrNull { it.folder == folder && it.name == name }
}
