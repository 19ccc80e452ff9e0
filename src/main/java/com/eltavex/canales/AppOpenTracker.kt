/*
 * Sends one "app_open" analytics event made from the device properties plus a snapshot of the
 * screen's local state. Each state value is read only when the tracker is invoked, so the event
 * shows the state at that moment and not at construction time.
 */
package com.eltavex.canales

import androidx.compose.runtime.MutableState
import com.eltavex.canales.data.Analytics
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Catalog
import com.eltavex.canales.data.LanguagePreference
import com.eltavex.canales.data.NavKey

/** Analítica de apertura: cada abrir de la app, con el snapshot del estado
 *  local. */
private class AppOpenTracker(
    private val language: AppLanguage,
    private val activity: MainActivity,
    private val market: MutableState<String>,
    private val favorites: MutableState<List<String>>,
    private val favoriteCompetitions: MutableState<List<String>>,
    private val favoriteWatchCountries: MutableState<List<String>>,
    private val watchCountry: MutableState<String>,
    private val captionsEnabled: MutableState<Boolean>,
    private val catalog: MutableState<Catalog>,
    private val nav: MutableState<NavKey>,
) {
    /**
     * Favorite lists go out as whole lists, while the catalog is reduced to its channel count.
     * "language_chosen" is true only when LanguagePreference.get returns a non-null value for this
     * activity.
     */
    operator fun invoke() {
        // The two maps are merged with Map plus, so if deviceProps returns one of these keys, the
        // value from the state map wins.
        Analytics.track(
            "app_open",
            props = Analytics.deviceProps() +
                mapOf(
                    "market" to market.value,
                    "favorites" to favorites.value,
                    "favorite_competitions" to favoriteCompetitions.value,
                    "favorite_watch_countries" to favoriteWatchCountries.value,
                    "watch_country" to watchCountry.value,
                    "captions" to captionsEnabled.value,
                    "channels" to catalog.value.channels.size,
                    "nav" to nav.value.id,
                    "language" to language.tag,
                    // ¿eligió idioma a mano?
                    "language_chosen" to (LanguagePreference.get(activity) != null),
                ),
        )
    }
}
