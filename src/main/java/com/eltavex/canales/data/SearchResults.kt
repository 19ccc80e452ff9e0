package com.eltavex.canales.data

/**
 * Resultados de búsqueda agregados: eventos en vivo, próximos, canales, destacados y secciones.
 */
data class SearchResults(
    val live: List<SportEvent>,
    val upcoming: List<SportEvent>,
    val channels: List<Channel>,
    val featured: List<Promo>,
    val sections: List<SectionHit> = emptyList(),
) {
    /**
     * True only when all five lists are empty; sections counts too, though it defaults to empty.
     */
    val isEmpty: Boolean
        get() = live.isEmpty() && upcoming.isEmpty() && channels.isEmpty() && featured.isEmpty() && sections.isEmpty()
}
