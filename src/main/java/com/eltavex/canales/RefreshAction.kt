/*
 * Wraps a manual refresh as a no-argument function that the UI can hold and call. Invoking it
 * starts a coroutine in the given scope that runs refresh with every repository and state this
 * class holds. The caller gets control back at once, and the work is done inside refresh.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.AppRelease
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.ChannelRepository
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.EventsRepository
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.PromoRepository
import com.eltavex.canales.data.UpdateRepository
import com.eltavex.canales.ui.UpdateState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Refresco manual: delega en `refresh` con todo el estado de la pantalla. */
private class RefreshAction(
    private val scope: CoroutineScope,
    private val refreshing: MutableState<Boolean>,
    private val activity: MainActivity,
    private val catalog: MutableState<Catalog>,
    private val channelRepository: ChannelRepository,
    private val eventsRepository: EventsRepository,
    private val updateRepository: UpdateRepository,
    private val promoRepository: PromoRepository,
    private val language: AppLanguage,
    private val promos: MutableState<List<Promo>>,
    private val events: MutableState<EventsFeed>,
    private val eventsFetchedAt: MutableState<Long>,
    private val release: MutableState<AppRelease?>,
    private val updateState: MutableState<UpdateState>,
    private val downloadedApk: MutableState<File?>,
    private val updateVisible: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Every call launches its own coroutine and returns without waiting. This class keeps no
     * record of a refresh already in progress.
     */
    override fun invoke() {
        // The refresh lives only as long as the given scope, so cancelling that scope also cancels
        // a refresh still running.
        scope.launch {
            // The arguments are positional. Here refreshing comes after eventsFetchedAt, which
            // differs from the constructor order, so it must follow refresh's parameter order.
            refresh(
                activity,
                catalog, channelRepository, eventsRepository, updateRepository, promoRepository, language,
                promos, events, eventsFetchedAt, refreshing, release, updateState, downloadedApk, updateVisible,
            )
        }
    }
}
