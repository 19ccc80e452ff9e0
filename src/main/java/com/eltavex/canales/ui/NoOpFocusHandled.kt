package com.eltavex.canales.ui

// Focus-handled callback that does nothing.
object NoOpFocusHandled : () -> Unit {
    /**
     * One shared instance serves every caller that needs an inert callback.
     */
    override fun invoke() {}
}
