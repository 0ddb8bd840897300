/*
 * Plain stand-in for the BitTorrent engine: it joins no swarm; it keeps the live status reported
 * for each task id and hands it to the jobs.
 */
package ir.amirab.downloader.downloaditem.torrent

import java.util.concurrent.ConcurrentHashMap

class TorrentEngine {
    private val statuses = ConcurrentHashMap<Long, TorrentTaskStatus>()

    fun reportStatus(taskId: Long, status: TorrentTaskStatus) {
        statuses[taskId] = status
    }

    fun liveStatus(taskId: Long): TorrentTaskStatus? = statuses[taskId]
}

/** A swarm count is -1 when the tracker gave none. */
data class TorrentTaskStatus(
    val files: List<TorrentFileStatus>,
    val peers: Int = 0,
    val seeds: Int = 0,
    val swarmSeeds: Int = -1,
    val swarmPeers: Int = -1,
    val piecesTotal: Int = 0,
    val piecesDone: Int = 0,
    val pieceLength: Int = 0,
    val piecesInProgress: Int = 0,
    val uploadRate: Long = 0,
)

data class TorrentFileStatus(
    val path: String,
    val size: Long,
    val downloaded: Long,
)
