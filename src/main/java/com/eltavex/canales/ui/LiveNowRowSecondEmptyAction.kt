/*
 * A single shared no-argument action whose call has no effect.
 */
package com.eltavex.canales.ui

private object LiveNowRowSecondEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
