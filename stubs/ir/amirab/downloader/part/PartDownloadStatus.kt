/*
 * Stand-in for the downloader library's part status, written from its callers in this project.
 */
package ir.amirab.downloader.part

enum class PartDownloadStatus {
    IDLE,
    Connecting,
    ReceivingData,
    Completed,
}
