package com.eltavex.canales.ui

/** Stable identity for each item in the Live Now list. */
class LiveNowKeyFn(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The key is computed from the item itself, not its index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
