/*
 * Draws one channel entry of a lazy list by index with ChannelCard, flagging it as a favorite when
 * its id is in favorites and passing a callback that reports the channel to onChannelClick.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.eltavex.canales.data.Channel

internal class SearchChannelItem(
  private val items: List<Channel>,
  private val onChannelClick: (Channel) -> Unit,
  private val favorites: List<String>,
) {
  @Composable
  operator fun invoke(
    stickyHeaderScope: LazyItemScope,
    index: Int,
  ) {
    val channel: Channel
    // An index outside items throws.
    channel = items[index]
    // The size and trailing optional arguments keep their defaults.
    ChannelCard(channel, false, {
    }, {
      onChannelClick(channel)
    }, isFavorite = channel.id in favorites)
  }
}
