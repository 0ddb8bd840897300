/*
 * Fields parsed from one framed chunk header plus its payload.
 */
package com.dalnovo.shared.util.qrcode

data class MultiQRCodeInfo(
    val id:String,
    val totalItems: Int,
    val index: Int,
    val data: String,
)
