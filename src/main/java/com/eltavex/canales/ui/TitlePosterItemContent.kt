/*
 * Draws one lazy-list row as a PosterCard for the title at the given index; clicking the card
 * passes that title to onOpenTitle.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.eltavex.canales.data.TitleItem

internal class TitlePosterItemContent(private val items: List<TitleItem>, private val onOpenTitle: (TitleItem) -> Unit):
    @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope, index: Int) {
    val item = items.get(index)
    PosterCard(item = item, onClick = { onOpenTitle(item) })
  }
}
