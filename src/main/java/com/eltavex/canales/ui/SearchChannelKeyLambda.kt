/*
 * Turns a key function on channels into one on list indices by looking up the channel in items.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Channel

internal class SearchChannelKeyLambda(
  private val key: (Channel) -> Any,
  private val items: List<Channel>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
