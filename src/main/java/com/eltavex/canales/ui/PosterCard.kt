/*
 * Shows artwork cards: the image fills the card, an optional label sits at the top, and the title
 * and year sit at the foot. PosterCard fixes the size at 160 by 240 dp, turns the rank into the
 * label, and takes its focus requester from rememberFocusRequest. That means the card grabs focus
 * once when requestFocus becomes true and then reports it through onFocusRequestHandled.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.eltavex.canales.data.TitleItem

/**
 * A film or series poster with its title and year, and its [rank] (1-based) when given. Takes the
 * focus when [requestFocus], then reports it.
 */
@Composable
fun PosterCard(
    item: TitleItem,
    rank: Int? = null,
    requestFocus: Boolean = false,
    onFocusRequestHandled: () -> Unit = {},
    onClick: () -> Unit,
) {
    // The rank becomes the label with a hash in front, so rank 3 shows "#3"; a null rank shows no
    // label.
    ArtworkCard(item.poster, item.title, item.year, 160.dp, 240.dp, rememberFocusRequest(requestFocus, onFocusRequestHandled), onClick, rank?.let { "#$it" })
}

/** A focusable card of artwork with a title and year at its foot and an optional top label. */
@Composable
internal fun ArtworkCard(
    image: String?,
    title: String,
    year: Int?,
    width: Dp,
    height: Dp,
    requester: FocusRequester,
    onClick: () -> Unit,
    topLabel: String? = null,
) {
    // onClick serves both the Surface's own click and the onTap modifier. The focusRequester
    // modifier is what ties this card to the requester passed in.
    Surface(
        onClick = onClick,
        modifier = Modifier.width(width).height(height).focusRequester(requester).onTap { onClick() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Brand.SurfaceHigh, contentColor = Color.White, focusedContainerColor = Brand.Blue, focusedContentColor = Color.White),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f),
        border = brandSurfaceBorder(),
    ) {
        // Cropped to fill the whole card; with no image the container colour shows through.
        image?.let { AsyncImage(model = it, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()) }
        // Drawn after the image, so the 10 dp padded text layer sits on top of the artwork.
        Box(Modifier.fillMaxSize().padding(10.dp)) {
            topLabel?.let { Text(it, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.TopStart)) }
            Column(Modifier.align(Alignment.BottomStart)) {
                // Up to two lines with an ellipsis, so the year line below always stays inside the
                // card.
                Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Printed as a bare number such as "2019"; a null year leaves the line out.
                year?.let { Text("$it", style = MaterialTheme.typography.labelSmall) }
            }
        }
    }
}
