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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.title

/** A classic film's card: poster, title and year. Takes the focus when [focusRequested]. */
@Composable
fun ClassicCard(
    classic: Classic,
    language: AppLanguage,
    focusRequested: Boolean,
    onFocusRequestHandled: () -> Unit,
    onOpen: () -> Unit,
) {
    val requester = rememberFocusRequest(focusRequested, onFocusRequestHandled)
    Surface(
        onClick = onOpen,
        modifier = Modifier.width(200.dp).height(120.dp).focusRequester(requester).onTap { onOpen() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Brand.SurfaceHigh, contentColor = Color.White, focusedContainerColor = Brand.Blue, focusedContentColor = Color.White),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f),
        border = brandSurfaceBorder(),
    ) {
        classic.posterUrl?.let { AsyncImage(model = it, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()) }
        Box(Modifier.fillMaxSize().padding(12.dp)) {
            Column(Modifier.align(Alignment.BottomStart)) {
                Text(classic.title(language), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                classic.year?.let { Text("$it", style = MaterialTheme.typography.labelSmall) }
            }
        }
    }
}

/** A duration as "m:ss", or "h:mm:ss" from one hour. */
fun formatDuration(millis: Long): String {
    val total = millis.coerceAtLeast(0) / 1000
    val (h, m, s) = Triple(total / 3600, total % 3600 / 60, total % 60)
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
