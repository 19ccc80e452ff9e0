/*
 * Holds one composable lambda that draws a search hint string; its type matches the content
 * parameter of LazyListScope.item.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.eltavex.canales.R

internal object SearchScreenLines {
  /**
   * The 48 dp side padding and 0.6 alpha white inset and mute the hint, matching the titles lines.
   */
  internal val hint: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.search_hint_long),
        modifier = Modifier.padding(horizontal = 48.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.bodyMedium)
  }
}
