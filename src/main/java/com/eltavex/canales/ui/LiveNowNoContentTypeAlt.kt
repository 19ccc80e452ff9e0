/*
 * Content-type function returning null for every item.
 */
package com.eltavex.canales.ui

object LiveNowNoContentTypeAlt : (Any?) -> Any? {
    /**
     * So every item shares one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
