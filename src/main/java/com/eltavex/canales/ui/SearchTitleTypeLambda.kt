/*
 * Turns a content-type function on titles into one on list indices by looking up the title at each
 * index.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

internal class SearchTitleTypeLambda(
  private val contentType: (TitleItem) -> Any?,
  private val items: List<TitleItem>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
