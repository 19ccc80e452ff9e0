/*
 * Draws one lazy-list row: the question at the given index becomes a Pill, and clicking it passes
 * that question to onAsk.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AskPillItemContent(private val items: List<String>, private val onAsk: (String) -> Unit): @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope, index: Int) {
    val question = items.get(index)
    Pill(text = question, onClick = { onAsk(question) })
  }
}
