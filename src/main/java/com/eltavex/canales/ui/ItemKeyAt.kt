/*
 * Turns an item-based key function into an index-based one through items.
 */
package com.eltavex.canales.ui

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
