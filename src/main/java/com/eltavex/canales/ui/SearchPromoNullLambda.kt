/*
 * Ignores the given promo and always returns null, whatever promo is passed.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Promo

internal object SearchPromoNullLambda : Function1<Promo, Nothing?> {
  override fun invoke(promo: Promo): Nothing? = null
}
