/*
 * Ignores the given channel and always returns null, whatever channel is passed.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Channel

internal object SearchChannelNullLambda : Function1<Channel, Nothing?> {
  override fun invoke(channel: Channel): Nothing? = null
}
