package com.eltavex.canales.ui

// Default content type for list items: none.
object SearchSectionNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item receives the same null value.
     */
    override fun invoke(it: Any?): Nothing? = null
}
