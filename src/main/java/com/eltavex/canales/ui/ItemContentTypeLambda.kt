/*
 * Turns a per-item content-type function into an index-based one by looking up the item at that
 * index.
 */
package com.eltavex.canales.ui

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index));
  }
}
