/*
 * Splits text into chunks framed with a checksum id, index and total, and parses framed text back;
 * createChunk's header format must stay in step with REGEX.
 */
package com.dalnovo.shared.util.qrcode

import java.util.zip.CRC32

object MultiQRCode {

    private fun createChunk(id:String , index: Int , totalItems: Int, content: String): String {
        return "<qr_${id}/$index/${totalItems}>$content"
    }

    /**
     * runCatching turns an index or total too big for Int into null; data may span newlines.
     */
    private val REGEX = Regex("^<qr_(?<id>[a-z0-9]+)/(?<index>\\d+)/(?<total>\\d+)>(?<data>[\\s\\S]+)$")
    fun getMultiQRCodeInfo(qrText:String): MultiQRCodeInfo?{
        return runCatching {
            REGEX.matchEntire(qrText)?.let {
                MultiQRCodeInfo(
                    id = it.groups["id"]!!.value,
                    totalItems = it.groups["total"]!!.value.toInt(),
                    index = it.groups["index"]!!.value.toInt(),
                    data = it.groups["data"]!!.value,
                )
            }
        }.getOrNull()
    }

    /**
     * Base-36 CRC32, last four characters.
     */
    private fun createId(string: String): String {
        return CRC32()
            .apply { update(string.toByteArray()) }
            .value
            .toString(36)
            .takeLast(4)
    }

    /**
     * 1300 characters at size 600 give zero-based headers 0/3, 1/3, 2/3 carrying 600, 600 and 100
     * characters.
     */
    fun createMultiQRCode(content:String,textLength:Int):List<String>{
        val chunks = content.chunked(
            size = textLength
        )
        val id = createId(content)
        return chunks.mapIndexed { index: Int, chunk: String ->
            createChunk(
                id,
                index = index,
                totalItems = chunks.size,
                content = chunk
            )
        }
    }
}
