/*
 * Suspends to fetch the remote catalog, returning the repository's nullable result.
 */
package com.eltavex.canales

import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.ChannelRepository

suspend fun fetchCatalog(repository: ChannelRepository): Catalog? =
    repository.fetchRemote()
