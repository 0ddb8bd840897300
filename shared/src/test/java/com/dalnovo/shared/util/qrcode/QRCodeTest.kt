/*
 * Checks the QR splitter. 700 characters stay one code, while longer text becomes chunks whose
 * headers carry an id, an index and a total, and the parser reads those headers back. It also
 * checks how both result kinds give their items and their full text.
 */
package com.dalnovo.shared.util.qrcode

import kotlin.test.*

class QRCodeTest {
    // 701 characters, one more than the text that stays a single code.
    private val longText = "x".repeat(700) + "y"

    @Test
    fun contentAtTheLimitStaysOneCodeAndLongerIsChunkedWithHeaders() {
        assertEquals(CreatedQRCode.Single("x".repeat(700)), QRCodeCreator.createQRCode("x".repeat(700)))
        val items = QRCodeCreator.createQRCode(longText).asList()
        assertEquals(2, items.size)
        // The header holds the id, index 0 and total 2, followed by the first 600 characters.
        assertTrue(Regex("<qr_[a-z0-9]+/0/2>x{600}").matches(items[0]))
        // The second chunk holds the remaining 101 characters.
        assertTrue(Regex("<qr_[a-z0-9]+/1/2>x{100}y").matches(items[1]))
    }

    @Test
    fun headerIsReadBackAndNonHeadersGiveNull() {
        val (first, second) = QRCodeCreator.createQRCode(longText).asList().map { MultiQRCode.getMultiQRCodeInfo(it)!! }
        // The parsed second chunk keeps the shared id, total 2, index 1 and the data after its
        // header.
        assertEquals(MultiQRCodeInfo(first.id, 2, 1, "x".repeat(100) + "y"), second)
        assertNull(MultiQRCode.getMultiQRCodeInfo("plain text"))
        // A header with no data after it also gives null.
        assertNull(MultiQRCode.getMultiQRCodeInfo("<qr_ab12/0/2>"))
    }

    @Test
    fun firstItemAsListAndFullOnBothKinds() {
        val single = CreatedQRCode.Single("one")
        // For a single code, the first item and the full text are both the content itself.
        assertEquals(listOf("one", "one"), listOf(single.firstItem(), single.getFull()))
        assertEquals(listOf("one"), single.asList())
        val multiple = CreatedQRCode.Multiple(listOf("<qr_a/0/2>ab", "<qr_a/1/2>cd"))
        assertEquals("<qr_a/0/2>ab", multiple.firstItem())
        assertEquals(multiple.items, multiple.asList())
        // getFull joins the items with their headers kept.
        assertEquals("<qr_a/0/2>ab<qr_a/1/2>cd", multiple.getFull())
    }
}
