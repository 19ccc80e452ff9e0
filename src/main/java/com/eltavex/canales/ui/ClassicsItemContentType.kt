/*
 * Adapts a per-classic content type function to the index-based form lazy lists take.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Classic

internal fun classicsItemContentType(
    items: List<Classic>,
    contentType: (Classic) -> Any?
): (Int) -> Any? {
    return { index ->
        contentType(items[index])
    }
}
