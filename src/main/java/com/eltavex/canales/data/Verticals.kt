package com.eltavex.canales.data

/**
 * Solo los canales con vídeos: primero los del idioma de la app, luego
 * es → pt → en, y los de cualquier otro idioma al final.
 */
fun VerticalsFeed.ordered(language: AppLanguage): List<VerticalChannel> {
    // Stable sort: unlisted languages rank orden.size, so they come last, and feed order is kept
    // within each rank.
    val orden = listOf(language.tag, "es", "pt", "en")
    return channels
        .filter { it.videos.isNotEmpty() }
        .sortedWith(compareBy { canal -> orden.indexOf(canal.language).let { i -> if (i < 0) orden.size else i } })
}
