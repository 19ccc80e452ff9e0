package com.eltavex.canales.ui

import com.eltavex.canales.data.SectionHit

// Maps a lazy-list index to the key of the item at that index.
class SearchSectionKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<SectionHit>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
