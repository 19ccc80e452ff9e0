/*
 * Binds a title item to its open callback as a no-argument handler.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

class OpenTitleAction(
    private val onOpenTitle: (TitleItem) -> Unit,
    private val item: TitleItem,
) : () -> Unit {
    override fun invoke() = onOpenTitle(item)
}
