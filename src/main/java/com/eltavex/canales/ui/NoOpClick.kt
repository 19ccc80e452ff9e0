package com.eltavex.canales.ui

// Click handler that does nothing.
object NoOpClick : () -> Unit {
    /**
     * Returns Unit explicitly, which behaves the same as an empty body.
     */
    override fun invoke() = Unit
}
