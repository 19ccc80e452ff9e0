/*
 * Draws the promo at a given list index as a PromoCard. It resolves the promo's provider id
 * through providersById, binds the click to onOpenPromo, and passes onShown on unchanged.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.Provider

/** Promo card in the "Live now" row. */
class LiveNowPromoItem(
    private val items: List<Promo>,
    private val language: AppLanguage,
    private val onOpenPromo: (Promo) -> Unit,
    private val onShown: (String, String, String?, Boolean?) -> Unit,
    private val providersById: Map<String, Provider>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val promo = items[index]
        // The provider is null when the promo names none or when its id is missing from
        // providersById.
        PromoCard(
            promo,
            promo.provider?.let(providersById::get),
            language,
            { onOpenPromo(promo) },
            onShown,
        )
    }
}
