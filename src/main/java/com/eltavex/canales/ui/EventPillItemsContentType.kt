/*
 * Maps a lazy-list index to the content type the caller assigns to the event there.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

internal class EventPillItemsContentType(private val contentType: (item: SportEvent) -> Any?, private val items: List<SportEvent>): (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
