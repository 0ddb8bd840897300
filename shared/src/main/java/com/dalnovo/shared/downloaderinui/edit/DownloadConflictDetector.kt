package com.dalnovo.shared.downloaderinui.edit

import com.dalnovo.shared.util.DownloadSystem
import ir.amirab.downloader.downloaditem.IDownloadItem

class DownloadConflictDetector(private val downloadSystem: DownloadSystem) {
    /** Whether another download than [current] (another id) has the folder and name of [edited]. */
    fun checkAlreadyExists(current: IDownloadItem, edited: IDownloadItem): Boolean {
        val found = downloadSystem.getDownloadItemByFolderAndName(edited.folder, edited.name)
        return found != null && found.id != current.id
    }
}
