/*
 * Binds one promo to a callback and calls it with that promo when invoked.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Promo

/** Opens a promo. */
internal class PromoOpenAction(
    private val onOpenPromo: (Promo) -> Unit,
    private val promo: Promo,
) : () -> Unit {
    override fun invoke() = onOpenPromo(promo)
}
