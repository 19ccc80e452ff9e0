package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.eltavex.canales.data.SportEvent

internal class SearchEventItem(
  private val items: List<SportEvent>,
  private val watchNames: (SportEvent) -> List<String>,
  private val onOpenEvent: (SportEvent) -> Unit,
) {
  @Composable
  operator fun invoke(
    stickyHeaderScope: LazyItemScope,
    index: Int,
  ) {
    val event: SportEvent
    val watch: List<String>
    event = items[index]
    // watchNames runs again each time this item recomposes.
    watch = watchNames(event)
    // Only the last lambda calls onOpenEvent; the earlier empty lambda does nothing.
    EventCard(event, false, false, watch, false, {
    }) {
      onOpenEvent(event)
    }
  }
}
