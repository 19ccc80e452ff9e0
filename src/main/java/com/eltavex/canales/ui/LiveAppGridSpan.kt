/*
 * Adapts a per-LiveApp span function to the grid's index-based form. It passes the span scope
 * through and reads items[index], so an index past the list throws.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LiveAppGridSpan(
  private val span: Function2<LazyGridItemSpanScope, LiveApp, GridItemSpan>,
  private val items: List<LiveApp>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span.invoke(scope,items[index])
}
