package com.eltavex.canales.ui

/** Action that does nothing. */
internal object SectionEmptyAction : () -> Unit {
    /**
     * One shared instance serves every caller that needs a no-op click.
     */
    override fun invoke() = Unit
}
