/*
 * Draws one title entry of a lazy list by index as a PosterCard, and a click on it passes that
 * title to onOpenTitle.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.eltavex.canales.data.TitleItem

internal class SearchTitleItem(
  private val items: List<TitleItem>,
  private val onOpenTitle: (TitleItem) -> Unit,
) {
  @Composable
  operator fun invoke(
    stickyHeaderScope: LazyItemScope,
    index: Int,
  ) {
    val item: TitleItem
    // An index outside items throws.
    item = items[index]
    PosterCard(item) {
      onOpenTitle(item)
    }
  }
}
