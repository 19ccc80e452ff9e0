/*
 * Maps a lazy-list index to the caller's key for the event at that position.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

internal class EventPillItemsKey(private val key: (item: SportEvent) -> Any, private val items: List<SportEvent>): (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
