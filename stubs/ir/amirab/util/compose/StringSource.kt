/*
 * Stand-in for the downloader library's ir.amirab.util.compose, written from its callers in this
 * project: a text that the UI shows.
 */
package ir.amirab.util.compose

fun interface StringSource {
    fun getString(): String
}

fun String.asStringSource(): StringSource = StringSource { this }
