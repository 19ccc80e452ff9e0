package com.eltavex.canales.ui

import com.eltavex.canales.data.AirChannel

/** Grid item key: hands the index and the channel at it to [key]. */
internal class AirGridItemKey(
    private val key: (Int, AirChannel) -> Any,
    private val items: List<AirChannel>,
) : (Int) -> Any {
    /**
     * Keys must be unique in the grid; duplicates make it throw.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
