package com.eltavex.canales.ui

// Default content type for list items: none.
object SearchEventNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every event item receives null.
     */
    override fun invoke(index: Any?): Nothing? = null
}
