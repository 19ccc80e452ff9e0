/*
 * Draws a clickable weather card whose width is derived from the header reserve it must fit into,
 * so page headers and the card agree on space. The card shows the report's symbol and temperature,
 * the place, and one warning line per alert, and a click calls onPick.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.eltavex.canales.data.WeatherReport
import com.eltavex.canales.data.temperatureText
import com.eltavex.canales.data.weatherEmoji

/** Room kept at the right of page headers for the home screen's weather card. */
val weatherReserve = 240.dp

/** The weather card: symbol, temperature, place and active alerts; a click picks the place. */
@Composable
fun WeatherBadge(report: WeatherReport, label: String?, onPick: () -> Unit, modifier: Modifier = Modifier) {
    // Padding comes before width, so the 32.dp end padding plus the 208.dp card (240 - 32) fills
    // exactly the 240.dp reserve; on focus the card grows to 1.03x and swaps to the higher surface
    // color.
    Surface(
        onClick = onPick,
        modifier = modifier.padding(top = 24.dp, end = 32.dp).width(weatherReserve - 32.dp).onTap { onPick() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(14.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Brand.Surface, contentColor = Color.White, focusedContainerColor = Brand.SurfaceHigh, focusedContentColor = Color.White),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
        border = brandSurfaceBorder(),
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            // Two spaces separate symbol and temperature, giving text such as "☀️  24°C".
            Text("${weatherEmoji(report.symbol)}  ${report.temperatureText()}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            // An empty place name falls back to the label, and a null label to an empty line; long
            // names end in an ellipsis on one line.
            Text(report.place.name.ifEmpty { label.orEmpty() }, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // One line per alert, using the event when the headline is null, cut to two lines; no
            // alerts add no lines.
            report.alerts.forEach { alert ->
                Text("⚠️ " + (alert.headline ?: alert.event), style = MaterialTheme.typography.labelSmall, color = Brand.Orange, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
