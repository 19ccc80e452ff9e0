package com.eltavex.canales.ui

// Default content type for list items: none.
object SearchTitleNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every title item receives null.
     */
    override fun invoke(index: Any?): Nothing? = null
}
