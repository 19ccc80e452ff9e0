/*
 * Fetches remote promos once and stores them in the shared promo list. A null result keeps the
 * current list.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.PromoRepository

private suspend fun promosLoad(
    promoRepository: PromoRepository,
    promos: MutableState<List<Promo>>,
) {
    promoRepository.fetchRemote()?.let { setPromos(promos, it) }
}
