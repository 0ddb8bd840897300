/*
 * Chooses between one QR string and framed chunks by content length.
 */
package com.dalnovo.shared.util.qrcode

object QRCodeCreator {

    const val SINGLE_QR_DEFAULT_SIZE = 700
    const val MULTI_QR_DEFAULT_CHUNK_SIZE = 600
    const val MULTI_QR_DELAY_MILLIS = 100L

    fun createQRCode(
        content: String,
        maxSingleQRCodeLength: Int = SINGLE_QR_DEFAULT_SIZE,
        maxMultiQRCodeLength: Int = MULTI_QR_DEFAULT_CHUNK_SIZE,
    ): CreatedQRCode {
        // With the defaults, content of exactly 700 characters stays Single; 701 is split into
        // 600-character chunks.
        return if (content.length <= maxSingleQRCodeLength) {
            CreatedQRCode.Single(content)
        } else {
            CreatedQRCode.Multiple(MultiQRCode.createMultiQRCode(content, maxMultiQRCodeLength))
        }
    }
}
