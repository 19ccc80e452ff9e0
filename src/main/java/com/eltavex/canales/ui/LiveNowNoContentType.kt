/*
 * Content-type function that makes every item's type null.
 */
package com.eltavex.canales.ui

object LiveNowNoContentType : (Any?) -> Any? {
    /**
     * So all items share one reusable type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
