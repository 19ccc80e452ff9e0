/*
 * Suspends to fetch the remote promo list, returning the repository's nullable result.
 */
package com.eltavex.canales

import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.PromoRepository

suspend fun fetchPromos(repository: PromoRepository): List<Promo>? =
    repository.fetchRemote()
