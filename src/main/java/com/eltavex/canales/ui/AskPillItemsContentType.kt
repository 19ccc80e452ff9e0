/*
 * Maps a lazy-list index to the content type of the question stored there.
 */
package com.eltavex.canales.ui

internal class AskPillItemsContentType(private val contentType: (item: String) -> Any?, private val items: List<String>): (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
