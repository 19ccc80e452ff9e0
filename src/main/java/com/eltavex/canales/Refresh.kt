/*
 * Reloads the channel catalog, events, promos and latest release in parallel, stores each non-null
 * result in its Compose state, and clears the refreshing flag. It then shows one toast about
 * channel and app-version news, logs an analytics event and passes the release to offerUpdate. A
 * null load leaves its state unchanged.
 */
package com.eltavex.canales

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.AppRelease
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.ChannelRepository
import com.eltavex.canales.data.EventsFeed
import com.eltavex.canales.data.EventsRepository
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.PromoRepository
import com.eltavex.canales.data.UpdateRepository
import com.eltavex.canales.data.localized
import com.eltavex.canales.ui.UpdateState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.refresh(
    activity: MainActivity,
    catalogDelegate: MutableState<Catalog>,
    channelRepository: ChannelRepository,
    eventsRepository: EventsRepository,
    updateRepository: UpdateRepository,
    promoRepository: PromoRepository,
    language: AppLanguage,
    promosDelegate: MutableState<List<Promo>>,
    eventsDelegate: MutableState<EventsFeed>,
    eventsFetchedAtDelegate: MutableState<Long>,
    refreshingDelegate: MutableState<Boolean>,
    releaseDelegate: MutableState<AppRelease?>,
    updateStateDelegate: MutableState<UpdateState>,
    downloadedApkDelegate: MutableState<File?>,
    updateVisibleDelegate: MutableState<Boolean>
) {
    // The channel count is taken before loading, so the count after the catalog is applied gives
    // the number of new channels.
    val before = catalogDelegate.value.channels.size
    // All four loads start at once, and the awaits below only set the order in which their results
    // are applied.
    val catalogDeferred = async { channelRepository.load() }
    val eventsDeferred = async { eventsRepository.load() }
    val releaseDeferred = async { updateRepository.latest() }
    val promosDeferred = async { promoRepository.load() }
    val catalog = catalogDeferred.await()
    // The catalog and events are localized to the current language before they are stored.
    if (catalog != null) catalogDelegate.value = catalog.localized(language)
    promosDeferred.await()?.let { promosDelegate.value = it }
    val events = eventsDeferred.await()
    if (events != null) {
        eventsDelegate.value = events.localized(language)
        eventsFetchedAtDelegate.value = System.currentTimeMillis()
    }
    // The flag is cleared before the release is awaited, so the refresh indicator can stop while
    // the update check is still running.
    refreshingDelegate.value = false
    // Offline only when neither the catalog nor the events could be fetched
    val offline = catalogDeferred.await() == null && eventsDeferred.await() == null
    // With 40 channels before and 43 after, this gives 3 and the plural message. A failed catalog
    // load gives 0, and a shrinking catalog gives a negative number; both fall through to the
    // total-count message.
    val added = catalogDelegate.value.channels.size - before
    val messages = listOfNotNull(
        when {
            offline -> activity.getString(R.string.refresh_offline)
            added == 1 -> activity.getString(R.string.refresh_one_new)
            added > 1 -> activity.getString(R.string.refresh_new, added)
            else -> activity.getString(R.string.refresh_total, catalogDelegate.value.channels.size)
        },
        releaseDeferred.await()?.let {
            if (it.isNewer()) activity.getString(R.string.refresh_app_new, it.versionName)
            else activity.getString(R.string.refresh_app_current, "0.6.6")
        }
    )
    Toast.makeText(
        activity,
        messages.joinToString("\n"),
        Toast.LENGTH_LONG
    ).show()
    Analytics.track(
        "refresh",
        props = mapOf(
            "ok" to !offline,
            "channels" to catalogDelegate.value.channels.size,
            "events" to eventsDelegate.value.events.size
        )
    )
    // Awaiting the same Deferred again returns its stored result without making another request.
    offerUpdate(releaseDelegate, updateStateDelegate, downloadedApkDelegate, updateVisibleDelegate, releaseDeferred.await())
}
