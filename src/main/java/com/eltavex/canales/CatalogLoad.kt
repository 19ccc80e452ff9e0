/*
 * Fetches the remote channel catalog once, localizes it for the given language and stores it in
 * the shared catalog state.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.ChannelRepository
import com.eltavex.canales.data.localized

private suspend fun catalogLoad(
    channelRepository: ChannelRepository,
    language: AppLanguage,
    catalog: MutableState<Catalog>,
) {
    // A null fetch leaves the current catalog as it is.
    channelRepository.fetchRemote()?.let {
        setCatalog(catalog, it.localized(language))
    }
}
