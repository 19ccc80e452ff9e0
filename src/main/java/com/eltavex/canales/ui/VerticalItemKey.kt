/*
 * Turns a key function of (index, video) into a key lookup that takes only the index, over a fixed
 * list.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.VerticalVideo

class VerticalItemKey(
    private val key: (Int, VerticalVideo) -> Any?,
    private val items: List<VerticalVideo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
