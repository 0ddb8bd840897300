/*
 * Wraps QR output as one string or an ordered list of chunk strings, with accessors that read both
 * cases as a list.
 */
package com.dalnovo.shared.util.qrcode

import androidx.compose.runtime.Immutable

@Immutable
sealed interface CreatedQRCode{

    @Immutable
    data class Single(val item:String):CreatedQRCode

    @Immutable
    data class Multiple(val items:List<String>):CreatedQRCode

    /**
     * Throws NoSuchElementException for a Multiple with an empty list.
     */
    fun firstItem():String{
        return when(this){
            is Multiple -> items.first()
            is Single -> item
        }
    }

    fun asList():List<String>{
        return when(this){
            is Multiple -> items
            is Single -> listOf(item)
        }
    }

    fun getFull():String{
        return asList().joinToString("")
    }
}
