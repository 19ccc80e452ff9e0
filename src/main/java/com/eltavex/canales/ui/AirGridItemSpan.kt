package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.eltavex.canales.data.AirChannel

/** Grid item span: hands the index and the channel at it to [span]. */
internal class AirGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, AirChannel) -> GridItemSpan,
    private val items: List<AirChannel>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Throws if the grid's item count exceeds items.size, so both must come from the same list.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
