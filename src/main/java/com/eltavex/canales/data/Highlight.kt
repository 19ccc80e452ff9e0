package com.eltavex.canales.data

/** Destacado de la agenda: un partido o un título promocional. */
sealed interface Highlight {
    /** Partido destacado; `live` indica si está en directo. */
    data class Match(val event: SportEvent, val live: Boolean) : Highlight

    /** Título promocional. */
    data class Title(val promo: Promo) : Highlight
}
