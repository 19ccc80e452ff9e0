package com.eltavex.canales.ui

// Maps a lazy-list index to the key of the item at that index.
class SearchTitleKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
