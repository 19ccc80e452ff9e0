/*
 * Turns an item-based key lambda into an index-based one by reading items at that index.
 */
package com.eltavex.canales.ui

private class ChannelRowsItemKey(
    private val key: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
