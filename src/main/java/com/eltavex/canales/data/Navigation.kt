package com.eltavex.canales.data

import java.util.Locale

/**
 * Qué filas de canales muestra cada entrada del menú lateral.
 */

/** Pseudo-país de los canales cuyo país no está en el catálogo. */
const val INTERNATIONAL = "*"

/** Categoría de noticias: al elegirla en el menú lateral se subdivide además
 *  por idioma. */
const val NEWS_CATEGORY = "noticias"

/** Idiomas principales de noticias en orden de prioridad para ordenar los
 *  subgrupos. El idioma de la UI se pone siempre primero dinámicamente. */
private val NEWS_LANGUAGE_ORDER = listOf("es", "en", "pt")

/** En qué grupo del menú de países cae este canal. */
fun Catalog.navCountryOf(channel: Channel): String =
    if (channel.country in countries.map { it.code }) channel.country else INTERNATIONAL

/** Si una entrada del menú refiere a una categoría o país que existe en el catálogo. */
fun Catalog.isValid(key: NavKey): Boolean = when (key) {
    NavKey.Classics -> classics.isNotEmpty()
    NavKey.Search, NavKey.Trending, NavKey.Events, NavKey.Favorites -> true
    is NavKey.Category -> categories.any { it.id == key.categoryId }
    is NavKey.Country -> countries.any { it.code == key.code }
}

/**
 * Filas de una entrada del menú.
 *
 * Las locales (las que tienen mercado) van primero. El resto se agrupa por
 * categoría al elegir un país, o por país al elegir una categoría; en
 * "Noticias", además por idioma.
 */
fun Catalog.rowsFor(
    key: NavKey,
    market: String?,
    favorites: List<String>,
    labels: RowLabels,
    offAir: Set<String> = emptySet()
): List<ChannelRow> {
    // false sorts before true, so off-air channels go last; popularity is negated to sort
    // descending, and a missing entry counts as 0. sortedWith is stable, so ties keep catalog
    // order.
    val behavior = compareBy<Channel>(
        // Los caídos al final.
        { it.id in offAir },
        // Más populares primero; en empate se mantiene el orden original.
        { -(popularity[it.id] ?: 0) }
    )

    fun build(id: String, title: String, channels: List<Channel>): ChannelRow? {
        // Returning null lets mapNotNull and listOfNotNull drop it, so no entry ever shows an
        // empty row.
        if (channels.isEmpty()) return null
        return ChannelRow(Section(id, title), channels.sortedWith(behavior))
    }

    /**
     * Bloque de filas de noticias LOCALES.
     *
     * Con un solo idioma sale una única fila titulada por el mercado; con
     * varios, una fila por idioma: primero el de la interfaz y el resto en
     * orden alfabético.
     */
    fun localRows(channels: List<Channel>): List<ChannelRow> {
        val byLanguage = channels.groupBy { it.language }
        // Un solo idioma → la fila titula por mercado
        if (byLanguage.size < 2) return listOfNotNull(build("local", labels.localNews(market.orEmpty()), channels))

        // Idioma de la interfaz primero, el resto en orden alfabético.
        val order = byLanguage.keys.sortedWith(
            compareBy<String>(
                { it != labels.language },
                { it }
            )
        )
        // Keys come from byLanguage itself, so getValue always finds them.
        return order.mapNotNull { language ->
            build("local-$language", labels.localNewsIn(language, market.orEmpty()), byLanguage.getValue(language))
        }
    }

    // Channels without an area show in every market. With a null market, only channels with a null
    // area pass.
    val inMarket = channels.filter { it.area == null || it.area == market }

    // Classics, Search, Trending and Events get no rows here.
    return when (key) {
        NavKey.Favorites -> {
            // En el orden de la lista de favoritos
            val byId = channels.associateBy { it.id }
            // Uses the whole catalog, not inMarket, so favorites ignore the market filter. Ids not
            // in the catalog are dropped; a repeated id repeats the channel.
            val added = favorites.mapNotNull { byId[it] }
            if (added.isEmpty()) emptyList() else listOf(ChannelRow(Section("favoritos", labels.favorites), added))
        }

        is NavKey.Category -> {
            val all = inMarket.filter { it.category == key.categoryId }
            val local = all.filter { it.market != null }
            val national = all.filter { it.market == null }

            if (key.categoryId != NEWS_CATEGORY) {
                // navCountryOf gives INTERNATIONAL to channels whose country is outside the
                // catalog; they only get a row if the catalog lists a country with that code.
                localRows(local) + countries.mapNotNull { country ->
                    build("${key.categoryId}-${country.code}", "${country.flag}  ${country.title}",
                        national.filter { navCountryOf(it) == country.code })
                }
            } else {
                // Noticias por idioma y país: primero las locales, luego una
                // fila por idioma y país, con el idioma de la interfaz primero.
                val languageCategories = national.map { it.language }.distinct().sortedWith(
                    compareBy<String>(
                        { it != labels.language },
                        { NEWS_LANGUAGE_ORDER.indexOf(it).takeIf { i -> i >= 0 } ?: NEWS_LANGUAGE_ORDER.size },
                        { it }
                    )
                )

                localRows(local) + languageCategories.flatMap { language ->
                    countries.mapNotNull { country ->
                        val compositeId = "${key.categoryId}-$language-${country.code}"
                        val title = "${country.flag}  ${country.title} · ${languageName(language, labels.language)}"
                        val channels = national.filter { it.language == language && navCountryOf(it) == country.code }
                        build(compositeId, title, channels)
                    }
                }
            }
        }

        is NavKey.Country -> {
            val atCountry = inMarket.filter { navCountryOf(it) == key.code }
            val local = atCountry.filter { it.market != null }
            val national = atCountry.filter { it.market == null }

            localRows(local) + categories.flatMap { cat ->
                val inCategory = national.filter { it.category == cat.id }
                when {
                    // Only the INTERNATIONAL pseudo-country splits news into Spanish and other;
                    // every other country gets one row per category.
                    key.code == INTERNATIONAL && cat.id == NEWS_CATEGORY -> {
                        // Noticias: separar por idioma.
                        val (es, rest) = inCategory.partition { it.language == "es" }
                        listOfNotNull(
                            build("${key.code}-${cat.id}-es", labels.newsSpanish, es),
                            build("${key.code}-${cat.id}-otros", labels.newsOther, rest)
                        )
                    }
                    else -> listOfNotNull(build("${key.code}-${cat.id}", cat.title, inCategory))
                }
            }
        }
        else -> emptyList()
    }
}

private fun languageName(code: String, inLanguage: String): String {
    var name = Locale.forLanguageTag(code)
        .getDisplayLanguage(Locale.forLanguageTag(inLanguage))
    if (name.isNotEmpty()) {
        // Some locales give the language name in lowercase, so only the first letter is
        // capitalized.
        name = name.substring(0, 1).uppercase() + name.substring(1)
    }
    // An empty display name falls back to the code in capitals.
    return name.ifEmpty { code.uppercase() }
}

/** ¿Tiene este país o categoría canales locales (con mercado)? */
fun Catalog.hasLocalNews(key: NavKey): Boolean = when (key) {
    is NavKey.Country -> channels.any { it.market != null && navCountryOf(it) == key.code }
    is NavKey.Category -> channels.any { it.market != null && it.category == key.categoryId }
    else -> false
}

/** Áreas con noticias locales (estado o mercado de cada canal local), sin repetir. */
fun markets(catalog: Catalog): List<String> = catalog.channels.mapNotNull { it.area }.distinct()

/** Mercado (ciudad) → estado al que pertenece ahora, para los canales locales que traen ambos. */
fun stateOfMarket(catalog: Catalog): Map<String, String> =
    catalog.channels.mapNotNull { c -> c.market?.let { m -> c.state?.let { m to it } } }.toMap()

/** Canales cuyo canal de YouTube figura fuera del aire en el feed de live-status. */
suspend fun offlineChannelIds(catalog: Catalog): Set<String> =
    LiveStatusFeed.liveByChannel()?.let { live ->
        catalog.channels.filter { it.youtubeChannelId?.let(live::get) == false }.map { it.id }.toSet()
    } ?: emptySet()

/**
 * Orden en que se puede zapear a través de estas filas: el de primera
 * aparición en las filas. Sin duplicados: un canal que aparece en varias
 * filas solo cuenta una vez en el salto de canal.
 */
fun List<ChannelRow>.playOrder(): List<Channel> {
    val seen = HashSet<String>()
    // HashSet.add returns false for an id already seen, so filter keeps only the first appearance
    // of each channel, following row order.
    return flatMap { it.channels }.filter { seen.add(it.id) }
}
