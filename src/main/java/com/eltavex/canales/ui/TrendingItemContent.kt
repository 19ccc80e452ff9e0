/*
 * Renders one poster of a trending row as a lazy-list item, giving it a 1-based rank and an open
 * callback that carries the row and that rank.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.eltavex.canales.data.TitleItem
import com.eltavex.canales.data.TrendingRow

internal class TrendingItemContent(
    val items: List<TitleItem>,
    val focusRequestId: String?,
    val rowIndex: Int,
    val onFocusRequestHandled: () -> Unit,
    val onOpenTitle: (TitleItem, TrendingRow, Int) -> Unit,
    val row: TrendingRow,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // Solo el primer póster de la primera fila pide el foco inicial
        val requestFocus = focusRequestId == FOCUS_FIRST && rowIndex == 0 && index == 0
        // Remembered so PosterCard keeps the same click lambda until the callback, item, row or
        // index change; index 2 opens with rank 3.
        val open = remember(onOpenTitle, item, row, index) {
            { onOpenTitle(item, row, index + 1) }
        }
        PosterCard(
            item = item,
            rank = index + 1,
            requestFocus = requestFocus,
            onFocusRequestHandled = onFocusRequestHandled,
            onClick = open,
        )
    }
}
