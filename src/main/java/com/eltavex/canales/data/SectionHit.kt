package com.eltavex.canales.data

/** A search hit that opens a country or category section. */
data class SectionHit(val key: NavKey, val label: String)
