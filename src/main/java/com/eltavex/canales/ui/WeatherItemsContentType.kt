/*
 * Maps a lazy-list index to the content type the caller gives the AssistantDay at that position.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.AssistantDay

internal class WeatherItemsContentType(private val contentType: (item: AssistantDay) -> Any?, private val items: List<AssistantDay>):
    (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
