/*
 * Supplies a LazyRow's content, with one item per video of the channel, each drawn by
 * VerticalItemContent using its index and the shared onPlay callback.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import com.eltavex.canales.data.VerticalChannel

internal class ChannelVideosRow(
    private val channel: VerticalChannel,
    private val onPlay: (VerticalChannel, Int) -> Unit
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    val videos = channel.videos;
    scope.itemsIndexed(videos, key = VerticalVideoKey) { index, _ ->
      VerticalItemContent(videos, onPlay, channel)(this, index);
    };
  }
}
