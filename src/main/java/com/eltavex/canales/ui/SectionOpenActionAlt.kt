/*
 * Holds a SectionHit and forwards it to onOpenSection every time it is invoked, taking no
 * arguments.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SectionHit

/** Opens a section card's destination. */
internal class SectionOpenActionAlt(
    private val onOpenSection: (SectionHit) -> Unit,
    private val hit: SectionHit,
) : () -> Unit {
    override fun invoke() = onOpenSection(hit)
}
