/*
 * Turns an item-based content-type lambda into an index-based one by reading items at that index.
 */
package com.eltavex.canales.ui

private class ChannelRowsItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
