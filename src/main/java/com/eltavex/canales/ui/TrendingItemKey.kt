/*
 * Key provider adapting a key function of index and item to an index-only lambda.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.TitleItem

internal class TrendingItemKey(
    val key: (Int, TitleItem) -> Any,
    val items: List<TitleItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
