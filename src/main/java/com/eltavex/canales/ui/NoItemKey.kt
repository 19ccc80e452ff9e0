/*
 * Key function that returns null for every item, whatever the item is.
 */
package com.eltavex.canales.ui

object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
