/*
 * Turns a per-classic key function into a lookup by list index.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Classic

internal fun classicsItemKey(
    items: List<Classic>,
    key: (Classic) -> Any
): (Int) -> Any {
    return { index ->
        key(items[index])
    }
}
