package com.eltavex.canales.ui

/** Item types let Compose reuse composed nodes of the same kind. */
class LiveNowContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The content type comes from the item stored at this index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
