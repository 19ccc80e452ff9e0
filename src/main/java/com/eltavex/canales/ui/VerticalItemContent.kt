/*
 * Renders one entry of a vertical-video row as a 9:16 cropped thumbnail tile with the video title
 * under it. The list, channel and play callback are fixed at construction. A lazy list item calls
 * invoke once per index, so the index must lie within items. A click reports the channel and the
 * item's index, not the video object, to onPlay.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import coil3.compose.AsyncImage

import com.eltavex.canales.data.VerticalChannel
import com.eltavex.canales.data.VerticalVideo

class VerticalItemContent(
    private val items: List<VerticalVideo>,
    private val onPlay: (VerticalChannel, Int) -> Unit,
    private val channel: VerticalChannel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The click lambda is remembered with onPlay, channel and index as keys, so recompositions
        // reuse one instance until one of them changes. For index 2 it calls onPlay(channel, 2).
        val onClick = remember(onPlay, channel, index) { { onPlay(channel, index) } }
        // A fixed 132 dp width combined with the 9:16 ratio below makes the tile about 234.7 dp
        // tall (132 × 16 / 9).
        Column(modifier = Modifier.width(132.dp)) {
            // The focused container color equals the unfocused one, so focus shows only through
            // the 1.04 scale and the border.
            Surface(
                onClick = onClick,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(9f / 16f)
                        .onTap { onClick() },
                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
                colors =
                    ClickableSurfaceDefaults.colors(
                        containerColor = Brand.SurfaceHigh,
                        focusedContainerColor = Brand.SurfaceHigh,
                    ),
                scale = ClickableSurfaceDefaults.scale(focusedScale = 1.04f),
                border = brandSurfaceBorder(),
            ) {
                // Crop fills the whole tile and trims thumbnails whose ratio is not 9:16. There is
                // no content description, since the title is shown as text below.
                AsyncImage(
                    model = item.thumbnailUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            val text = item.title
            val labelMedium = MaterialTheme.typography.labelMedium
            // Titles longer than three lines are cut off with an ellipsis.
            Text(
                text = text,
                modifier = Modifier.padding(top = 6.dp),
                color = Color.White.copy(alpha = 0.85f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = labelMedium,
            )
        }
    }
}
