package com.eltavex.canales.ui

/** Stable identity for each item in the Live Now list. */
class LiveNowKeyFnAlt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; the key follows the item, not its position.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
