package com.eltavex.canales.ui

// Default content type for lazy items: none.
object LiveNowRowNullContentType : (Any?) -> Any? {
    /**
     * Returns null for any item, giving every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
