/*
 * Maps a list index to the key of that list's item.
 */
package com.eltavex.canales.ui

class LiveNowRowItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
