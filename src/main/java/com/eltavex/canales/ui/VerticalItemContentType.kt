package com.eltavex.canales.ui

import com.eltavex.canales.data.VerticalVideo

class VerticalItemContentType(private val items: List<VerticalVideo>) : (Int) -> Any? {
    // No content type; the item is still looked up for the index.
    override fun invoke(index: Int): Any? {
        // An index out of range throws here, just as in VerticalItemKey.
        items[index]
        return null
    }
}
