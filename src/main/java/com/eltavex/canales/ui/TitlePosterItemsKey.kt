/*
 * Maps a lazy-list index to the caller's key for the title at that position.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

internal class TitlePosterItemsKey(private val key: (item: TitleItem) -> Any, private val items: List<TitleItem>): (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
