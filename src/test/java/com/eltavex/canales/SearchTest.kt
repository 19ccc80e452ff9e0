/*
 * UI tests for the search and trending screens, each starting from the loaded home page. Queries
 * go into the screen's one text field. Results either open pages and channels inside the app or
 * start an ACTION_VIEW intent, which Robolectric records instead of launching, so the tests read
 * the link back.
 */
package com.eltavex.canales

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.espresso.Espresso.pressBack
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Seeds the watch_country preference with CL before the activity starts.
     */
    @get:Rule(order = 0) val app = AppRule(prefs = mapOf("watch_country" to "CL"))
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clears before typing so each query replaces the last one instead of being appended.
     */
    private fun search(query: String) {
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(query)
    }

    /**
     * Pops the next intent the app started and returns its link only when it is a view intent,
     * otherwise null; each call consumes one intent.
     */
    private fun openedLink(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    private fun openSearch() {
        rule.waitForText("📰  News")
        rule.onNodeWithText("🔍").performClick()
        rule.waitForText("Type at least 2 letters")
    }

    @Test
    fun aQueryGivesSectionsEventsAndChannelsThatOpen() {
        openSearch()
        search("c")
        // One letter is below the two-letter minimum, so the hint stays.
        assertTrue(rule.shows("Type at least 2 letters"))
        search("colo")
        // An event result opens the player on a channel, here 24 Horas.
        rule.waitForText("Colo-Colo – Universidad de Chile", substring = true).performClick()
        rule.waitForText("24 Horas  ·  ", substring = true)
        pressBack()
        search("flamengo")
        // Flamengo matches one upcoming event, counted in the header.
        rule.waitForText("Upcoming · 1")
        search("chile")
        rule.waitForText("Go to 🇨🇱  Chile").performClick()
        rule.waitForText("🇨🇱  Chile")
    }

    @Test
    fun titlesPromosAndYouTubeOpenTheirLinks() {
        openSearch()
        search("padrino")
        rule.waitForText("El Padrino", substring = true).performClick()
        rule.waitForText("Netflix").performClick()
        assertEquals("https://netflix.example/title/1", openedLink())
        pressBack()
        search("final")
        rule.waitForText("The final, live", substring = true).performClick()
        assertEquals("https://espn.example/final", openedLink())
        rule.waitForText("Search “final” on YouTube", substring = true).performClick()
        // The query goes into YouTube's search_query parameter.
        assertEquals("https://www.youtube.com/results?search_query=final", openedLink())
    }
}

@RunWith(RobolectricTestRunner::class)
class TrendingTest {
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun trendingShowsRankedRowsAndAPosterOpensItsOptions() {
        rule.waitForText("📰  News")
        rule.onNodeWithText("🔥").performClick()
        rule.waitForText("Netflix")
        rule.waitForText("#1", substring = true)
        // Invokes the poster's click action directly instead of injecting a touch.
        rule.onNodeWithText("Casablanca", substring = true).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("Casablanca (1942)")
        rule.onNodeWithText("subscription").performClick()
        assertEquals(
            "https://max.example/title/2",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString,
        )
    }

    @Test
    fun withoutTheFeedTrendingSaysItHasNothing() {
        // With the trending feed failing, the screen falls back to its empty message.
        app.server.failing += "trending.json"
        rule.waitForText("📰  News")
        rule.onNodeWithText("🔥").performClick()
        rule.waitForText("No trending titles right now.")
    }
}
