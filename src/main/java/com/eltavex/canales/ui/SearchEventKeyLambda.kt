/*
 * Turns a key function on sport events into one on list indices by looking up the event in items.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SportEvent

internal class SearchEventKeyLambda(
  private val key: (SportEvent) -> Any,
  private val items: List<SportEvent>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
