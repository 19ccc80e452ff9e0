package com.eltavex.canales.ui

import com.eltavex.canales.data.AirChannel

/** Grid item content type: every channel card shares the default (null) type. */
internal class AirGridItemContentType(
    private val items: List<AirChannel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still fails fast for an index outside items.
        items[index]
        return null
    }
}
