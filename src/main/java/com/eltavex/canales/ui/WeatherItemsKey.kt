/*
 * Maps a lazy-list index to the caller's key for the AssistantDay at that position.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.AssistantDay

internal class WeatherItemsKey(private val key: (item: AssistantDay) -> Any, private val items: List<AssistantDay>):
    (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
