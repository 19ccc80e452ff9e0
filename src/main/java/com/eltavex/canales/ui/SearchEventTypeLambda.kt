/*
 * Turns a content-type function on sport events into one on list indices by looking up the event
 * at each index.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

internal class SearchEventTypeLambda(
  private val contentType: (SportEvent) -> Any?,
  private val items: List<SportEvent>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
