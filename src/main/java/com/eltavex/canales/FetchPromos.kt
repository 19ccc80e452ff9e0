package com.eltavex.canales

import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.PromoRepository

/**
 * The list type is non-null. The result comes straight from fetchRemote and is not filtered.
 */
suspend fun fetchPromos(repository: PromoRepository): List<Promo> =
    repository.fetchRemote()
