/*
 * Turns a per-item key function into an index-based one by reading the item at that index.
 */
package com.eltavex.canales.ui

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return key.invoke(items.get(index));
  }
}
