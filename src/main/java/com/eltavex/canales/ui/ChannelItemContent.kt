/*
 * Renders one channel's section of a lazy list: a header row with an optional circular logo and
 * the channel name, then a horizontally scrolling row of that channel's videos. The channel is
 * looked up by index in the list held by the instance. The video row's content comes from
 * ChannelVideosRow, which gets the same onPlay callback so every video can report back which
 * channel and position was chosen.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.eltavex.canales.data.VerticalChannel

class ChannelItemContent(
    private val items: List<VerticalChannel>,
    private val onPlay: (VerticalChannel, Int) -> Unit
) {
  @Composable
  operator fun invoke(
      scope: LazyItemScope,
      index: Int
  ) {
    // items.get throws IndexOutOfBoundsException for an index outside the list, so callers must
    // pass an index within items.
    val channel = items.get(index);
    Row(
      modifier = Modifier.padding(start = Dp(48f), top = Dp(18f), bottom = Dp(10f)),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // With no logo, the spacer is skipped as well, so the name starts right at the 48 dp start
      // padding.
      if (channel.logoUrl != null) {
        AsyncImage(
          model = channel.logoUrl,
          contentDescription = null,
          modifier = Modifier.size(28.dp).clip(CircleShape)
        );
        Spacer(modifier = Modifier.width(10.dp));
      }
      Text(
        text = channel.name,
        color = Color.White,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
      );
    };
    // Keying remember on channel and onPlay keeps the same content lambda across recompositions
    // until either of them changes.
    LazyRow(
      contentPadding = PaddingValues(horizontal = 48.dp),
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      content = remember(channel, onPlay) { ChannelVideosRow(channel, onPlay) }
    );
  }
}
