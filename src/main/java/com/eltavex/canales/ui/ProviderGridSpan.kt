/*
 * Adapts a per-Provider span function to the grid's index-based form. It forwards the span scope
 * and reads items[index], so an out-of-range index throws.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.eltavex.canales.data.Provider

class ProviderGridSpan(
  private val span: Function2<LazyGridItemSpanScope, Provider, GridItemSpan>,
  private val items: List<Provider>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span.invoke(scope,items[index])
}
