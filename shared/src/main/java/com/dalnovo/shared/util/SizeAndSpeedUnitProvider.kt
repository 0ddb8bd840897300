package com.dalnovo.shared.util

import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Locale

enum class SizeUnit(val base: Long, val symbols: List<String>) {
    Binary(1024, listOf("B", "KiB", "MiB", "GiB", "TiB")),
    Decimal(1000, listOf("B", "kB", "MB", "GB", "TB")),
}

/** The units that the user chose for sizes and for speeds. */
class SizeAndSpeedUnitProvider(
    sizeUnit: SizeUnit = SizeUnit.Binary,
    speedUnit: SizeUnit = SizeUnit.Binary,
) {
    val sizeUnit = MutableStateFlow(sizeUnit)
    val speedUnit = MutableStateFlow(speedUnit)
}

/** [bytes] in the largest symbol of [unit] that it reaches; null when negative. */
fun convertPositiveBytesToHumanReadable(bytes: Long, unit: SizeUnit): String? {
    if (bytes < 0) return null
    var value = bytes.toDouble()
    var index = 0
    while (value >= unit.base && index < unit.symbols.lastIndex) {
        value /= unit.base
        index++
    }
    return if (index == 0) "$bytes B" else "%.2f %s".format(Locale.ROOT, value, unit.symbols[index])
}

/** This many bytes per second in [unit]; a negative speed reads as 0. */
fun Long.convertPositiveSpeedToHumanReadable(unit: SizeUnit): String =
    "${convertPositiveBytesToHumanReadable(coerceAtLeast(0), unit)}/s"
