/*
 * Binds a channel to its click callback as a no-argument handler.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Channel

class OpenChannelAction(
    private val onChannelClick: (Channel) -> Unit,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() = onChannelClick(channel)
}
