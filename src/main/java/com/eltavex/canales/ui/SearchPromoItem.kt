/*
 * Draws one promo entry of a lazy list by index with PromoCard. It looks up the promo's provider
 * in providersById, and passes along language, a callback that opens the promo, and onShown as
 * given.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.Provider

internal class SearchPromoItem(
  private val items: List<Promo>,
  private val language: AppLanguage,
  private val onOpenPromo: (Promo) -> Unit,
  private val onShown: (String, String, String?, Boolean?) -> Unit,
  private val providersById: Map<String, Provider>,
) {
  @Composable
  operator fun invoke(
    stickyHeaderScope: LazyItemScope,
    index: Int,
  ) {
    val promo: Promo
    promo = items[index]
    // The provider is null when promo.provider is null or when its id has no entry in
    // providersById.
    PromoCard(promo, promo.provider?.let(providersById::get), language, {
      onOpenPromo(promo)
    }, onShown)
  }
}
