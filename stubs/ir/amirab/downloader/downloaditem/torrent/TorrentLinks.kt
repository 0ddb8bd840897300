/*
 * Stand-in for the downloader library's torrent link rules, written from their callers here.
 */
package ir.amirab.downloader.downloaditem.torrent

import java.net.URLDecoder

object TorrentLinks {
    /** A magnet with `xt=urn:btih:`, or a link or path ending in `.torrent`. */
    fun isTorrentLink(link: String): Boolean {
        val trimmed = link.trim()
        return magnetParameter(trimmed, "xt")?.startsWith("urn:btih:", ignoreCase = true) == true ||
            trimmed.substringBefore('?').endsWith(".torrent", ignoreCase = true)
    }

    /** The URL-decoded `dn` of a magnet, else null. */
    fun magnetDisplayName(link: String): String? = magnetParameter(link.trim(), "dn")

    internal fun magnetParameter(link: String, name: String): String? {
        if (!link.startsWith("magnet:?", ignoreCase = true)) return null
        return link.substringAfter('?').split('&')
            .firstOrNull { it.substringBefore('=') == name }
            ?.substringAfter('=', "")
            ?.let { URLDecoder.decode(it, Charsets.UTF_8) }
    }
}
