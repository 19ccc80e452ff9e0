/*
 * Content-type provider for trending items that always returns null.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

internal class TrendingItemContentType(
    val items: List<TitleItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
