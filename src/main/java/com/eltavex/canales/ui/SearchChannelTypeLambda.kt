/*
 * Turns a content-type function on channels into one on list indices by looking up the channel at
 * each index.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Channel

internal class SearchChannelTypeLambda(
  private val contentType: (Channel) -> Any?,
  private val items: List<Channel>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
