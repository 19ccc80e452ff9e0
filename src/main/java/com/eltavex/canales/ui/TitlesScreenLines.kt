/*
 * Supplies two composable lambdas typed as lazy list item content, each a white Text with 48 dp
 * side padding, differing only in string, opacity and type style.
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

internal object TitlesScreenLines {
  /**
   * Uses 0.6 alpha and titleMedium, so it reads more prominently than the source line.
   */
  internal val empty: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.trending_empty),
        modifier = Modifier.padding(horizontal = 48.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.titleMedium)
  }

  /**
   * Lowest emphasis of these lines: 0.4 alpha white with the labelSmall style.
   */
  internal val source: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.titles_source),
        modifier = Modifier.padding(horizontal = 48.dp),
        color = Color.White.copy(alpha = 0.4f),
        style = MaterialTheme.typography.labelSmall)
  }
}
