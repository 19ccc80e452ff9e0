/*
 * Turns a per-highlight key function into an index-based one by reading that item from the
 * captured list.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Highlight

class HighlightsRowItemKey(
    private val key: (item: Highlight) -> Any,
    private val items: List<Highlight>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
