/*
 * Turns a content-type function on promos into one on list indices by looking up the promo at each
 * index.
 */
package com.eltavex.canales.ui

import com.eltavex.canales.data.Promo

internal class SearchPromoTypeLambda(
  private val contentType: (Promo) -> Any?,
  private val items: List<Promo>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
