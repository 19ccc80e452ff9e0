/*
 * Keys each vertical video by its id and ignores its index.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.VerticalVideo

internal val VerticalVideoKey: (Int, VerticalVideo) -> Any = { _, it -> it.id }
