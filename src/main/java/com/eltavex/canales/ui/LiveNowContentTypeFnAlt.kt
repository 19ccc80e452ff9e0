package com.eltavex.canales.ui

/** Item types let Compose reuse composed nodes of the same kind. */
class LiveNowContentTypeFnAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws instead of returning a type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
