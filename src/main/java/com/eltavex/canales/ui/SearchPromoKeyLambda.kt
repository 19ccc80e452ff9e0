/*
 * Turns a key function on promos into one on list indices by looking up the promo in items.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Promo

internal class SearchPromoKeyLambda(
  private val key: (Promo) -> Any,
  private val items: List<Promo>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
