/*
 * Turns a per-highlight content type function into the index-based form by reading the item from
 * the captured list.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Highlight

class HighlightsRowItemContentType(
    private val contentType: (item: Highlight) -> Any?,
    private val items: List<Highlight>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
