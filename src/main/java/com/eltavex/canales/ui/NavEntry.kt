/*
 * One navigation entry: key, icon and label text, with an optional header that defaults to null.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.NavKey

data class NavEntry(
    val key: NavKey,
    val icon: String,
    val label: String,
    val header: String? = null,
)
