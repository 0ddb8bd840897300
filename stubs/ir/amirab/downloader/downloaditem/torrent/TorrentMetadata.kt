/*
 * Stand-in for the downloader library's torrent metadata resolver, written from its callers in
 * this project; it reads .torrent files and magnet links for real.
 */
package ir.amirab.downloader.downloaditem.torrent

import com.dampcake.bencode.Bencode
import com.dampcake.bencode.Type
import java.io.File
import java.net.URI
import java.nio.ByteBuffer
import java.security.MessageDigest

/** [size] is the total of all files, or -1 when a magnet gives none. */
data class TorrentMetadata(
    val infoHash: String,
    val name: String?,
    val size: Long,
)

class TorrentMetadataResolver {
    private val bencode = Bencode(true)

    /** The metadata of a magnet link or a .torrent file (path or URL), or null when unreadable. */
    fun resolve(link: String): TorrentMetadata? = runCatching {
        val trimmed = link.trim()
        if (trimmed.startsWith("magnet:?", ignoreCase = true)) {
            fromMagnet(trimmed)
        } else {
            val bytes = if (trimmed.contains("://")) URI(trimmed).toURL().readBytes() else File(trimmed).readBytes()
            fromTorrentFile(bytes)
        }
    }.getOrNull()

    private fun fromMagnet(link: String): TorrentMetadata? {
        val hash = TorrentLinks.magnetInfoHash(link)?.takeIf { it.isNotBlank() } ?: return null
        return TorrentMetadata(
            infoHash = hash,
            name = TorrentLinks.magnetDisplayName(link),
            size = TorrentLinks.magnetParameter(link, "xl")?.toLongOrNull() ?: -1,
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun fromTorrentFile(bytes: ByteArray): TorrentMetadata {
        val info = bencode.decode(bytes, Type.DICTIONARY)["info"] as Map<String, Any>
        val files = info["files"] as List<Map<String, Any>>?
        val size = files?.sumOf { it["length"] as Long } ?: info["length"] as Long
        val hash = MessageDigest.getInstance("SHA-1").digest(bencode.encode(info))
        return TorrentMetadata(
            infoHash = hash.joinToString("") { "%02x".format(it) },
            name = (info["name"] as ByteBuffer?)?.let { Charsets.UTF_8.decode(it).toString() },
            size = size,
        )
    }
}
