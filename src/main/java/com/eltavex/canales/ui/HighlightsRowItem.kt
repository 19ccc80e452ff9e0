/*
 * Draws the highlight at the given index of a list inside a lazy list item, picking the card from
 * the highlight's subtype and wiring the caller's callbacks to it. A match reports itself as shown
 * from here, while a promo is handed the onShown callback to use itself.
 */
package com.eltavex.canales.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.Highlight
import com.eltavex.canales.data.Promo
import com.eltavex.canales.data.Provider
import com.eltavex.canales.data.SportEvent

// Renders one highlight: a match as an event card, a title as a promo card.
@Composable
fun LazyItemScope.HighlightsRowItem(
    index: Int,
    items: List<Highlight>,
    onShown: (String, String, String?, Boolean?) -> Unit,
    watchNames: (SportEvent) -> List<String>,
    onOpenEvent: (SportEvent) -> Unit,
    language: AppLanguage,
    onOpenPromo: (Promo) -> Unit,
    providersById: Map<String, Provider>
) {
    // The index must lie within items, or the lookup throws before anything is drawn.
    when (val h = items[index]) {
                                is Highlight.Match -> {
                                    // Keyed on the event id, so onShown fires once when the item
                                    // enters composition and again only if the id changes. For
                                    // example, event 42 sends "event:42" with kind "event" and
                                    // both optional arguments null.
                                    LaunchedEffect(h.event.id) { onShown("event:${h.event.id}", "event", null, null) }
                                    EventCard(h.event, h.live, false, watchNames(h.event), false, onFocusHandled = {}, onClick = { onOpenEvent(h.event) })
                                }
                                is Highlight.Title -> {
                                    val ph = h.promo
                                    // If the promo has no provider id, or the id is missing from
                                    // the map, prov is null.
                                    val prov = ph.provider?.let(providersById::get)
                                    PromoCard(ph, prov, language, onClick = { onOpenPromo(ph) }, onShown = onShown)
                                }
                            }
}
