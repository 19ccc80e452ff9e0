package com.eltavex.canales.ui

// Default content type for lazy items: none.
object HighlightsRowNullContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
