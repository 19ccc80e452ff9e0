/*
 * Builds search results and event listings from a catalog, an events feed and promos. The query is
 * lowercased, stripped of accents and split into terms. Events, promos and channels match when
 * every term is a substring of their combined text. Countries and categories match only when a
 * whole title phrase appears among the terms. Events are kept only if unfinished and watchable in
 * the given country. Matching events are split into live and upcoming lists. When no channel
 * matches directly, the matched sections can supply the channel list instead.
 */
package com.eltavex.canales.data

import java.text.Normalizer

/**
 * Measured on the terms joined without spaces, so "a b" counts as length 2 and passes.
 */
const val MIN_SEARCH_LENGTH = 2

private const val MAX_CHANNELS = 30
private const val MAX_UPCOMING = 20

// Words that carry no meaning of their own in a section query.
private val FILLER_WORDS = setOf(
    "canal", "canales", "channel", "channels", "canais", "tv", "television", "televisao", "en", "vivo", "live",
    "ao", "de", "del", "la", "el", "los", "las", "of", "from", "in", "the", "do", "da", "dos", "das", "ver",
    "watch", "assistir",
)
/**
 * NFD splits a letter such as "é" into "e" plus a nonspacing mark, and this pattern removes that
 * mark.
 */
private val DIACRITICS = Regex("\\p{Mn}+")
private val SPACES = Regex("\\s+")

// Lowercases and strips combining marks so accented and plain spellings match.
fun String.normalizedForSearch(): String =
    Normalizer.normalize(lowercase(), Normalizer.Form.NFD)
        .replace(DIACRITICS, "")

// Whether the name's words appear in the terms as one consecutive run.
private fun containsPhrase(terms: List<String>, name: String): Boolean {
    val words = name.normalizedForSearch().split(SPACES).filter { it.isNotEmpty() }
    if (words.isEmpty()) return false
    // The range is empty when the name has more words than the query, so the result is false. For
    // example, terms [ver, costa, rica] match "Costa Rica" at index 1.
    return (0..terms.size - words.size).any { index ->
        terms.subList(index, index + words.size) == words
    }
}

fun search(
    query: String,
    catalog: Catalog,
    feed: EventsFeed,
    promos: List<Promo>,
    country: String,
    nowMillis: Long,
    language: AppLanguage,
): SearchResults {
    val terms = query.normalizedForSearch().split(SPACES).filter { it.isNotEmpty() }
    // With too little text, all result lists come back empty.
    if (terms.joinToString("").length < MIN_SEARCH_LENGTH) return SearchResults(emptyList(), emptyList(), emptyList(), emptyList())

    val competitionsById = feed.competitions.associateBy { it.id }

    // An event must be unfinished and have at least one watch option for this country before its
    // text is considered.
    val eventMatches = feed.events.filter { event ->
        if (event.isFinished(nowMillis)) return@filter false
        val channels = event.watch[country]
        if (channels.isNullOrEmpty()) return@filter false

        searchMatches(
            terms,
            event.home,
            event.away,
            event.competition,
            event.competitionId?.let { competitionsById[it] }?.short,
            event.competitionId?.let { competitionsById[it] }?.name,
        )
    }

    // Events that are not live but also not finished become the upcoming list.
    val (liveNow, upcomingNow) = eventMatches.partition { it.isLive(nowMillis) }

    val providerNameFor = feed.providers.associateBy { it.id }
    val countryTitles = catalog.countries.associate { it.code to it.title }
    val categoryTitles = catalog.categories.associate { it.id to it.title }

    val promoMatches = promos.filter { promo ->
        if (!promo.countries.isNullOrEmpty() && country !in promo.countries) return@filter false
        // Both the localized and the base title are searched, so a query in either language
        // matches.
        searchMatches(
            terms,
            promo.title(language),
            promo.title,
            promo.subtitle(language),
            promo.provider?.let(providerNameFor::get)?.name,
        )
    }

    // Countries and categories are matched by whole phrases of their titles.
    val matchedCountries = catalog.countries.filter { node -> (listOf(node.title) + node.titles.values).any { containsPhrase(terms, it) } }
    val matchedCategories = catalog.categories.filter { node -> (listOf(node.title) + node.titles.values).any { containsPhrase(terms, it) } }
    val nodeMatches = (
        matchedCountries.map { node -> SectionHit(NavKey.Country(node.code), "${node.flag}  ${node.title}") } +
            matchedCategories.map { node -> SectionHit(NavKey.Category(node.id), "${node.icon}  ${node.title}") }
        )

    // Country and category titles are part of a channel's text, so a country name alone can match
    // its channels.
    val channelMatches = catalog.channels.filter { channel ->
        searchMatches(
            terms,
            channel.name,
            channel.network,
            channel.market,
            countryTitles[channel.country],
            categoryTitles[channel.category],
        )
    }.ifEmpty {
        // Without a direct channel hit, a query made only of section words (and
        // filler words) lists the channels of the matched sections, most popular first.
        if (nodeMatches.isEmpty()) emptyList()
        else {
            val vocabulary = (matchedCountries.flatMap { listOf(it.title) + it.titles.values } +
                matchedCategories.flatMap { listOf(it.title) + it.titles.values })
                .flatMap { it.normalizedForSearch().split(SPACES) }
                .toSet()
            // For example, "canales de mexico" leaves no extra terms once "canales" and "de" are
            // filler words and "mexico" comes from a matched country title. Adding an unknown word
            // empties the fallback list.
            val extraTerms = terms.filter { it !in FILLER_WORDS && it !in vocabulary }

            if (extraTerms.any()) emptyList()
            else catalog.channels.filter { channel ->
                (matchedCountries.isEmpty() || matchedCountries.any { it.code == catalog.navCountryOf(channel) }) &&
                    (matchedCategories.isEmpty() || matchedCategories.any { it.id == channel.category })
            }.sortedByDescending { catalog.popularity[it.id] ?: 0 }
        }
    }

    // Live events are ordered latest start first and upcoming events earliest first. Only upcoming
    // events and channels are capped.
    return SearchResults(
        liveNow.sortedByDescending { it.startMillis },
        upcomingNow.sortedBy { it.startMillis }.take(MAX_UPCOMING),
        channelMatches.take(MAX_CHANNELS),
        promoMatches,
        nodeMatches,
    )
}

private fun searchMatches(terms: List<String>, vararg values: String?): Boolean {
    val haystack = values.filterNotNull().joinToString(" ").normalizedForSearch()
    // Each term is checked on its own as a substring, in any order. For example, "mad" matches
    // "Madrid".
    return terms.all { it in haystack }
}

// Every watchable event airing right now, latest kickoff first.
fun liveNow(
    feed: EventsFeed,
    country: String,
    nowMillis: Long,
): List<SportEvent> {
    val live = feed.events.filter { it.isLive(nowMillis) && !it.watch[country].isNullOrEmpty() }
    return live.sortedByDescending { it.startMillis }
}

// The next watchable events, earliest kickoff first.
fun upcomingEvents(
    feed: EventsFeed,
    country: String,
    nowMillis: Long,
    limit: Int = 10,
): List<SportEvent> {
    // Live events are excluded here, so this list never overlaps with liveNow.
    val upcoming = feed.events.filter {
        !it.isFinished(nowMillis) && !it.isLive(nowMillis) && !it.watch[country].isNullOrEmpty()
    }
    return upcoming.sortedBy { it.startMillis }.take(limit)
}

// Display names for the services an event can be watched on in a country, in
// listing order: the provider's name, else the channel's name, else the option's label.
fun SportEvent.watchNames(
    country: String,
    providers: Map<String, Provider>,
    channelNames: Map<String, String>,
): List<String> {
    // A country with no watch options yields an empty list.
    val watch = this.watch[country].orEmpty()
    // An option with no resolvable name and no label is dropped. distinct removes repeats, such as
    // two options from the same provider.
    return watch.mapNotNull { option ->
        option.provider?.let { providers[it]?.name }
            ?: option.channel?.let { channelNames[it] }
            ?: option.label
    }.distinct()
}
