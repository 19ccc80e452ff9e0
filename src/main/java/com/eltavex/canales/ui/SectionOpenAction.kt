/*
 * No-argument action that sends its stored SectionHit to onOpenSection each time it is invoked.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.SectionHit

/** Opens a section card's destination. */
internal class SectionOpenAction(
    private val onOpenSection: (SectionHit) -> Unit,
    private val hit: SectionHit,
) : () -> Unit {
    override fun invoke() = onOpenSection(hit)
}
