/*
 * Draws a clickable TV surface with a coloured bar on its left edge and a title and subtitle
 * stacked beside it. On focus the whole container takes the accent colour and grows by 3%, so the
 * bar and the background merge.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

/** A focusable two-line option: title and subtitle beside a bar in [accentColor]. */
@Composable
fun OptionButton(
    title: String,
    subtitle: String,
    accentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // onClick is given both to the Surface and to the onTap modifier, so the same handler serves
    // both input paths.
    Surface(
        onClick = onClick,
        modifier = modifier.onTap { onClick() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Brand.SurfaceHigh,
            contentColor = Color.White,
            focusedContainerColor = accentColor,
            focusedContentColor = Color.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
        border = brandSurfaceBorder(),
    ) {
        // IntrinsicSize.Min makes the row as tall as its content needs, which gives the bar's
        // fillMaxHeight a bounded height equal to the text column's. Without it the bar would
        // stretch to the maximum height allowed.
        Row(Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
            // A 6 dp bar in the accent colour; when focused it blends into the container, which
            // turns the same colour.
            Box(Modifier.width(6.dp).fillMaxHeight().background(accentColor))
            Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                // The title keeps to one line and the subtitle to at most two, both ending in an
                // ellipsis, so long text cannot make the button taller.
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(subtitle, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
