/*
 * Maps a lazy-list index to the content type the caller assigns to the title there.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

internal class TitlePosterItemsContentType(private val contentType: (item: TitleItem) -> Any?, private val items: List<TitleItem>):
    (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
