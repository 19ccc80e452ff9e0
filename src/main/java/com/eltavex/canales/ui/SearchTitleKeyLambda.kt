/*
 * Turns a key function on titles into one on list indices by looking up the title in items.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

internal class SearchTitleKeyLambda(
  private val key: (TitleItem) -> Any,
  private val items: List<TitleItem>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
