package com.eltavex.canales.ui

// Click handler that does nothing.
object NoOpClick6 : () -> Unit {
    /**
     * One shared instance serves every caller that needs an inert click.
     */
    override fun invoke() {}
}
