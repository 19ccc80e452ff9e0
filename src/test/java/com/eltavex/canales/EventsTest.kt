/*
 * Robolectric tests of the events agenda and the home highlights, driven through MainActivity
 * against the feed server. The watch country starts as Chile through AppRule's prefs; the tests
 * switch it, filter by competition, star items with long presses, and play an event's channel.
 * Stored preferences and the latest toast are checked to confirm what the UI changed.
 */
package com.eltavex.canales

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.espresso.Espresso.pressBack
import com.eltavex.canales.data.EventFavoritesPreference
import com.eltavex.canales.data.WatchCountryPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    /**
     * Stored before launch, so the agenda starts with Chile's listings.
     */
    @get:Rule(order = 0) val app = AppRule(prefs = mapOf("watch_country" to "CL"))
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openEvents() {
        rule.waitForText("📰  News")
        // The 🏆 nav icon opens the events page.
        rule.onNodeWithText("🏆").performClick()
        rule.waitForText("🏆  Events")
    }

    @Test
    fun theAgendaListsTheServersLiveAndUpcomingEventsWithWhereToWatch() {
        openEvents()
        // Live now, from the server's feed (its times are relative to now).
        rule.waitForText("Live now")
        rule.waitForText("Colo-Colo – Universidad de Chile", substring = true)
        assertTrue(rule.shows("📺 TVN", substring = true))
        rule.waitForText("Flamengo – River Plate", substring = true)
        assertTrue(app.server.requests.any { it.endsWith("/events.json") })
    }

    @Test
    fun homeHighlightsPutTheLiveLocalLeagueMatchFirstThenTheCupAheadOfThePromos() {
        // The server's feed adds its promo at the row's end and its matches ahead of the row's first
        // card (Cobreloa – Everton too before 19:00 UTC): scroll back to the start.
        rule.waitForText("Documentaries of the week", substring = true)
        // The matcher selects the horizontally scrollable row that holds the promo card, then
        // scrolls it to the match card.
        rule.onNode(hasScrollToKeyAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and hasAnyDescendant(hasText("Nosferatu restored", substring = true)))
            .performScrollToNode(hasText("Colo-Colo", substring = true))
        // Left edges give the order: live local-league match, then the cup match, then the promo.
        assertTrue(rule.leftOf("Colo-Colo") < rule.leftOf("Flamengo"))
        assertTrue(rule.leftOf("Flamengo") < rule.leftOf("Nosferatu restored"))
    }

    @Test
    fun choosingAWatchCountryChangesTheListAndALongPressStarsIt() {
        openEvents()
        rule.waitForText("Colo-Colo", substring = true)
        // Switching to Mexico must remove the Chilean channel label, then the page scrolls down to
        // the match.
        rule.onNodeWithText("🇲🇽  Mexico").performClick()
        // The match may fall on tomorrow, a group further down the page.
        rule.waitUntil(5_000) { !rule.shows("📺 TVN", substring = true) }
        val page = rule.onNode(hasScrollToKeyAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        page.performScrollToNode(hasText("América – Guadalajara", substring = true))
        // The same match is watched on another service there.
        assertFalse(rule.shows("📺 TVN", substring = true))
        // The same match now lists a different service.
        assertTrue(rule.shows("📺 ESPN", substring = true))
        // The stored country is read back against the list of allowed codes.
        assertEquals("MX", WatchCountryPreference(AppRule.context).get(listOf("CL", "MX", "US")))
        page.performScrollToNode(hasText("🇨🇱  Chile"))
        // A long press stars the country chip, adding the ★ prefix and a toast.
        rule.onNodeWithText("🇨🇱  Chile").performTouchInput { longClick() }
        rule.waitForText("★ 🇨🇱  Chile")
        assertEquals("Chile starred", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCompetitionFilterNarrowsAndALongPressStarsAndClearsIt() {
        openEvents()
        rule.waitForText("Flamengo", substring = true)
        // The league filter hides the cup match but keeps the league one.
        rule.onNodeWithText("⚽ Primera").performClick()
        rule.waitUntil(5_000) { !rule.shows("Flamengo", substring = true) }
        assertTrue(rule.shows("Colo-Colo", substring = true))
        // A long press on the cup chip stars it and clears the filter, so the cup match returns,
        // and it becomes the only stored favourite.
        rule.onNodeWithText("🏆 Libertadores").performTouchInput { longClick() }
        rule.waitForText("Flamengo", substring = true)
        assertEquals("Copa Libertadores added to favourites", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("libertadores"), EventFavoritesPreference(AppRule.context).competitions())
    }

    @Test
    fun anEventWithACatalogChannelPlaysItAndBackReturnsToTheEvent() {
        openEvents()
        // Clicking an event plays its catalog channel, whose player header begins with the channel
        // name.
        rule.waitForText("Colo-Colo", substring = true).performClick()
        rule.waitForText("24 Horas  ·  ", substring = true)
        pressBack()
        rule.waitForText("🏆  Events")
        // Back returns to the agenda and focus must come back to the same event card.
        rule.waitUntil(5_000) { runCatching { rule.onNodeWithText("Colo-Colo", substring = true).assertIsFocused() }.isSuccess }
    }
}
