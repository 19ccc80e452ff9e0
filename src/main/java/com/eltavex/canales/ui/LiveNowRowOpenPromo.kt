/*
 * A no-argument action that passes the promo fixed at construction to the open callback.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Promo

private class LiveNowRowOpenPromo(
    private val onOpenPromo: (Promo) -> Unit,
    private val promo: Promo
) : () -> Unit {
    override fun invoke() {
                                onOpenPromo(promo)
                            }
}
