/*
 * A single shared no-argument action that does nothing when called.
 */
package com.eltavex.canales.ui

private object LiveNowRowEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
