/*
 * Stand-in for the downloader library's torrent link rules, written from their callers here.
 */
package ir.amirab.downloader.downloaditem.torrent

import java.net.URLDecoder

object TorrentLinks {
    /** A magnet with `xt=urn:btih:`, or a link or path ending in `.torrent`. */
    fun isTorrentLink(link: String): Boolean {
        val trimmed = link.trim()
        return magnetInfoHash(trimmed) != null ||
            trimmed.substringBefore('?').endsWith(".torrent", ignoreCase = true)
    }

    /** The URL-decoded `dn` of a magnet, else null. */
    fun magnetDisplayName(link: String): String? = magnetParameter(link.trim(), "dn")

    /** The text after `urn:btih:` in a magnet's `xt`, null when it has none. */
    internal fun magnetInfoHash(link: String): String? =
        magnetParameter(link, "xt")?.takeIf { it.startsWith(BTIH, ignoreCase = true) }?.substring(BTIH.length)

    private const val BTIH = "urn:btih:"

    internal fun magnetParameter(link: String, name: String): String? {
        if (!link.startsWith("magnet:?", ignoreCase = true)) return null
        return link.substringAfter('?').split('&')
            .firstOrNull { it.substringBefore('=') == name }
            ?.substringAfter('=', "")
            ?.let { URLDecoder.decode(it, Charsets.UTF_8) }
    }
}
