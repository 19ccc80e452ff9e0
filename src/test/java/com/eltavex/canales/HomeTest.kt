/*
 * Robolectric tests of the home screen through MainActivity and AppRule's feed server. With the
 * server's catalog failing at start, the bundled one shows until a refresh succeeds; the other
 * tests cover section order, the saved section, local areas, favourites, highlights and weather.
 * Positions are compared by left edges, and saved choices are read back from preferences.
 */
package com.eltavex.canales

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.eltavex.canales.data.NavKey
import com.eltavex.canales.data.NavPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * channels.json fails as well, so the app must fall back to its bundled catalog.
     */
    @get:Rule(order = 0) val app = AppRule(failing = setOf("release.json", "channels.json"))
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsTheBundledCatalogThenTheServersAfterItsFetch() {
        // The server's catalog fails at start: the bundled one shows, news first.
        rule.waitForText("📰  News")
        rule.waitForText("NY Local", substring = true)
        // A channel only the server's catalog has must not show yet.
        assertFalse(rule.shows("Cultura en Vivo", substring = true))
        // Once the server answers again, refresh must fetch its catalog and the 🎭 section must
        // show that channel.
        app.server.failing -= "channels.json"
        rule.onNodeWithText("↻").performScrollTo().performClick()
        rule.onNodeWithText("🎭").performClick()
        rule.waitForText("Cultura en Vivo", substring = true)
    }

    @Test
    fun sectionsShowTheirRowsByPopularityOffAirLastAndAreSaved() {
        rule.waitForText("📰  News")
        rule.onNodeWithText("🇲🇽").performClick()
        rule.waitForText("🇲🇽  Mexico")
        // Mexico's most popular channel is off air on the live status, so it comes last.
        rule.waitUntil(10_000) { rule.leftOf("Canal México") < rule.leftOf("Noticias México") }
        assertEquals(NavKey.Country("MX"), NavPreference(AppRule.context).get())
        rule.onNodeWithText("🔍").performClick()
        rule.waitForText("Type at least 2 letters")
        // Opening search must not replace the saved section.
        assertEquals(NavKey.Country("MX"), NavPreference(AppRule.context).get())
    }

    @Test
    fun areaPickerChangesTheLocalRowsAndALongPressStarsAnArea() {
        // The heading shows the area and its channel count; choosing Florida must drop the New
        // York channel.
        rule.waitForText("Local news in English · New York · 1")
        rule.onNodeWithText("Florida").performClick()
        rule.waitForText("Local news · Florida · 1")
        assertFalse(rule.shows("NY Local", substring = true))
        // A long press stars the area, adding the ★ prefix and a toast.
        rule.onNodeWithText("Florida").performTouchInput { longClick() }
        rule.waitForText("★ Florida")
        assertEquals("Florida starred", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longPressingACardMakesItAFavouriteShownOnTheFavouritesPage() {
        rule.onNodeWithText("🇨🇱").performClick()
        // A long press on a card marks it with ★, and the favourites page then counts one card.
        rule.waitForText("24 Horas", substring = true).performTouchInput { longClick() }
        rule.waitForText("★", substring = true)
        rule.onNodeWithText("⭐").performClick()
        rule.waitForText("Favourites · 1")
        assertTrue(rule.shows("24 Horas", substring = true))
    }

    @Test
    fun refreshRunsTheFetchesAndClearsItsSpinner() {
        rule.waitForText("📰  News")
        // The log is cleared so only requests made by the refresh are counted.
        app.server.requests.clear()
        rule.onNodeWithText("↻").performScrollTo().performClick()
        // Refresh must make four matching requests across these feeds, and the ↻ label must come
        // back once it ends.
        rule.waitUntil(10_000) { app.server.requests.count { "release.json" in it || "promos.json" in it || "events.json" in it || "channels.json" in it } == 4 }
        rule.waitForText("↻")
    }

    @Test
    fun highlightsShowTheWatchCountrysMatchesAndPromosThatOpen() {
        // With no match listed for the device's country, both highlights are promos.
        rule.waitForText("Highlights · 2")
        // The watch country follows the device (US here): no match is watched there, so promos only.
        assertTrue(rule.shows("The final, live", substring = true))
        rule.onNodeWithText("The final, live", substring = true).performClick()
        // Clicking a promo must start an activity for its link.
        assertEquals(
            "https://espn.example/final",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString,
        )
    }

    @Test
    fun weatherShowsTheServersReportForTheSavedPlace() {
        // With no saved place, the server's default report and its place name show.
        rule.waitForText("☀️  24°C", substring = true)
        assertTrue(rule.shows("Santiago", substring = true))
    }
}
