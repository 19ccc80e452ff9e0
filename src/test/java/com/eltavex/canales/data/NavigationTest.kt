/*
 * Unit tests for how a Catalog turns a navigation key, a chosen area, favourites and labels into
 * rows of channels, plus its validity checks, play order, areas and NavKey ids. One fixture
 * catalog serves every test: Chile channels in two categories, US channels with and without a New
 * York or Miami area, and channels from FR and XX, which are not in the countries list. RowLabels
 * supplies distinct titles, so an assertion can tell which label built a row.
 */
package com.eltavex.canales.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationTest {

    /**
     * Builds a channel whose name is its id in upper case, setting only the fields the rows are
     * built from.
     */
    private fun channel(
        id: String,
        country: String = "CL",
        category: String = "noticias",
        language: String = "es",
        market: String? = null,
        state: String? = null,
        youtube: String? = null,
    ) = Channel(
        id = id, name = id.uppercase(), section = "s", category = category, country = country,
        language = language, market = market, state = state, youtubeChannelId = youtube, officialSite = "",
    )

    /**
     * cl2 scores 10 and cl1 5, so cl2 leads its row unless it is off air.
     */
    private val catalog = Catalog(
        version = 1,
        countries = listOf(Country("CL", "Chile", "🇨🇱"), Country("US", "Estados Unidos", "🇺🇸"), Country("*", "Internacional", "🌐")),
        categories = listOf(Category("noticias", title = "Noticias"), Category("deportes", title = "Deportes")),
        sections = emptyList(),
        channels = listOf(
            channel("cl1"),
            channel("cl2"),
            channel("cl3", category = "deportes"),
            channel("us-en", country = "US", language = "en"),
            channel("us-es", country = "US"),
            channel("ny-en", country = "US", language = "en", market = "New York", state = "NY"),
            channel("ny-es", country = "US", market = "New York", state = "NY"),
            channel("mia", country = "US", market = "Miami"),
            channel("fr", country = "FR", language = "fr"),
            channel("int-es", country = "XX"),
        ),
        popularity = mapOf("cl2" to 10, "cl1" to 5),
        classics = emptyList(),
    )

    private val labels = RowLabels("Favs", "News ES", "News other", { "Local $it" }, { l, m -> "Local $l $m" }, "es")

    private fun List<ChannelRow>.ids() = map { row -> row.section.id to row.channels.map { it.id } }

    @Test
    fun countryRowsPutLocalFirstThenCategoriesByPopularityWithOffAirLast() {
        // Off-air cl2 drops behind cl1 despite its higher popularity; without offAir it comes
        // first.
        val rows = catalog.rowsFor(NavKey.Country("CL"), null, emptyList(), labels, offAir = setOf("cl2"))
        assertEquals(listOf("CL-noticias" to listOf("cl1", "cl2"), "CL-deportes" to listOf("cl3")), rows.ids())
        assertEquals(listOf("cl2", "cl1"), catalog.rowsFor(NavKey.Country("CL"), null, emptyList(), labels).first().channels.map { it.id })

        // With area NY the local rows hold the New York channels; the Miami channel appears in no
        // row.
        val us = catalog.rowsFor(NavKey.Country("US"), "NY", emptyList(), labels)
        // Two languages in the market: one local row per language, the interface language first.
        assertEquals(listOf("local-es", "local-en", "US-noticias"), us.map { it.section.id })
        assertEquals("Local es NY", us.first().section.title)
        assertTrue(us.none { row -> row.channels.any { it.id == "mia" } })
    }

    @Test
    fun internationalNewsSplitsSpanishFromOtherLanguages() {
        // Both channels outside the countries list appear here, split into Spanish and other
        // languages.
        val rows = catalog.rowsFor(NavKey.Country(INTERNATIONAL), null, emptyList(), labels)
        assertEquals(listOf("*-noticias-es" to listOf("int-es"), "*-noticias-otros" to listOf("fr")), rows.ids())
        assertEquals("News ES", rows.first().section.title)
    }

    @Test
    fun newsCategorySplitsByLanguageAndCountryWithTheInterfaceLanguageFirst() {
        // With English as the interface language, the Miami local row comes first, then English
        // news, then the other language-country rows.
        val rows = catalog.rowsFor(NavKey.Category("noticias"), "Miami", emptyList(), labels.copy(language = "en"))
        assertEquals(
            listOf("local", "noticias-en-US", "noticias-es-CL", "noticias-es-US", "noticias-es-*", "noticias-fr-*"),
            rows.map { it.section.id },
        )
        assertEquals("local" to listOf("mia"), rows.ids().first())
        assertEquals("Local Miami", rows.first().section.title)
    }

    @Test
    fun favoritesFollowTheirOwnOrderAndIgnoreTheMarket() {
        // Favourites keep the given order, ny-es stays although the area is Miami, and the unknown
        // id is dropped.
        val rows = catalog.rowsFor(NavKey.Favorites, "Miami", listOf("ny-es", "gone", "cl1"), labels)
        assertEquals(listOf("favoritos" to listOf("ny-es", "cl1")), rows.ids())
        assertTrue(catalog.rowsFor(NavKey.Favorites, null, emptyList(), labels).isEmpty())
        assertTrue(catalog.rowsFor(NavKey.Events, null, listOf("cl1"), labels).isEmpty())
    }

    @Test
    fun validityAndLocalNewsFollowTheCatalog() {
        assertTrue(catalog.isValid(NavKey.Country("CL")))
        assertFalse(catalog.isValid(NavKey.Country("AR")))
        assertFalse(catalog.isValid(NavKey.Category("cine")))
        // Classics is invalid because this catalog has no classics; Events is valid without any
        // catalog data.
        assertFalse(catalog.isValid(NavKey.Classics))
        assertTrue(catalog.isValid(NavKey.Events))
        assertTrue(catalog.hasLocalNews(NavKey.Country("US")))
        // Only US has channels with a market, so Chile has no local news.
        assertFalse(catalog.hasLocalNews(NavKey.Country("CL")))
        assertTrue(catalog.hasLocalNews(NavKey.Category("noticias")))
    }

    @Test
    fun playOrderKeepsTheFirstAppearanceOfEachChannel() {
        val a = channel("a")
        val b = channel("b")
        val rows = listOf(ChannelRow(Section("1", "1"), listOf(a, b)), ChannelRow(Section("2", "2"), listOf(b, channel("c"))))
        // b appears in both rows but is played once, at its first place.
        assertEquals(listOf("a", "b", "c"), rows.playOrder().map { it.id })
    }

    @Test
    fun areasAreStatesOrMarketsAndOldMarketsMapToTheirState() {
        assertEquals("NY", catalog.channels.first { it.id == "ny-es" }.area)
        assertEquals("Miami", catalog.channels.first { it.id == "mia" }.area)
        assertNull(catalog.channels.first { it.id == "cl1" }.area)
        // A state without a market gives no area.
        assertNull(channel("x", state = "NY").area)
        assertEquals(listOf("NY", "Miami"), markets(catalog))
        // markets lists the areas in catalog order, and stateOfMarket maps the market that has a
        // state.
        assertEquals(mapOf("New York" to "NY"), stateOfMarket(catalog))
    }

    @Test
    fun navKeysRoundTripThroughTheirIds() {
        listOf(NavKey.Country("CL"), NavKey.Category("noticias"), NavKey.Trending, NavKey.Events, NavKey.Classics, NavKey.Favorites, NavKey.Search)
            .forEach { assertEquals(it, NavKey.parse(it.id)) }
        // Unknown and null ids parse to null.
        assertNull(NavKey.parse("radio"))
        assertNull(NavKey.parse(null))
    }
}
