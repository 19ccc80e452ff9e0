/*
 * Builds the index-based item lambda for a lazy list of classics, drawing each one as a
 * ClassicCard.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Classic
import com.eltavex.canales.data.ClassicRow

internal fun classicsItemContent(
    items: List<Classic>,
    language: AppLanguage,
    focusRequestId: String,
    firstId: String,
    row: ClassicRow,
    allRows: List<ClassicRow>,
    onFocusRequestHandled: () -> Unit,
    onOpen: (Classic) -> Unit
): @Composable LazyItemScope.(Int) -> Unit {
    return { index ->
        val classic = items[index]
        // Focus goes to firstId in the first row under FOCUS_FIRST, or to a matching id only
        // within the first row that contains it, so duplicates in later rows stay unfocused.
        ClassicCard(
            classic = classic,
            language = language,
            focusRequested = focusRequestId == FOCUS_FIRST && classic.id == firstId && row == allRows.first() ||
                focusRequestId == classic.id && row == allRows.first { contentRow ->
                    contentRow.items.any { it.id == classic.id }
                },
            onFocusRequestHandled = onFocusRequestHandled,
            onOpen = remember(onOpen, classic) { { onOpen(classic) } }
        )
    }
}
