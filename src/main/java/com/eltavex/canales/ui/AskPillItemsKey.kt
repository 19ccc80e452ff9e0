/*
 * Maps a lazy-list index to the caller's key for that question.
 */
package com.eltavex.canales.ui

internal class AskPillItemsKey(private val key: (item: String) -> Any, private val items: List<String>): (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
