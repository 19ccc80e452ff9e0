/*
 * Robolectric UI tests that launch MainActivity and drive the player with clicks, D-pad keys and
 * back presses. AppRule is ordered before the compose rule, so its server and consent setting
 * exist when the activity starts. Most tests open a channel through openChile and then wait for
 * its title line, "name  ·  n/m", where n/m is the channel's place in the row being zapped. Some
 * steps also check what reached app.server: playlist requests, failures forced through its failing
 * list, and analytics events.
 */
package com.eltavex.canales

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.espresso.Espresso.pressBack
import com.eltavex.canales.data.CaptionsPreference
import com.eltavex.canales.data.FavoritesPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Consent is on because the last test waits for a play_end analytics event.
     */
    @get:Rule(order = 0) val app = AppRule(consent = true)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the home page, opens the Chile page, then clicks the first node whose text
     * contains the channel name.
     */
    private fun openChile(channel: String) {
        rule.waitForText("📰  News")
        rule.onNodeWithText("🇨🇱").performClick()
        rule.waitForText("🇨🇱  Chile")
        rule.waitForText(channel, substring = true).performClick()
    }

    /**
     * Sends one key press to the root, so whichever node holds focus handles it.
     */
    private fun key(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    @Test
    fun aChannelPlaysItsHlsStreamOrItsYouTubeLiveVideo() {
        openChile("24 Horas")
        rule.waitForText("24 Horas  ·  2/5")
        // Passes only once the player has asked the server for this channel's HLS playlist, within
        // ten seconds.
        rule.waitUntil(10_000) { app.server.requests.any { it == "/hls/24h.m3u8" } }
        pressBack()
        rule.waitForText("Noticias Chile", substring = true).performClick()
        // The live-status feed names the stream the YouTube player plays.
        rule.waitForText("Noticias Chile en vivo")
    }

    @Test
    fun anOffAirChannelShowsItsMessage() {
        rule.waitForText("📰  News")
        rule.onNodeWithText("🇲🇽").performClick()
        // The channel opened here is second of two on the Mexico page and shows its off-air
        // message instead of playing.
        rule.waitForText("Noticias México", substring = true).performClick()
        rule.waitForText("Noticias México  ·  2/2")
        rule.waitForText("Off air")
    }

    @Test
    fun aFailingStreamShowsItsMessage() {
        // Marked failing before the channel opens, so its first playlist request already fails.
        app.server.failing += "24h.m3u8"
        openChile("24 Horas")
        rule.waitForText("Signal unavailable", substring = true)
    }

    @Test
    fun upAndChannelKeysZapThroughTheSectionsOrder() {
        openChile("Noticias Chile")
        rule.waitForText("Noticias Chile  ·  1/5")
        rule.waitForText("Noticias Chile en vivo")
        key(Key.DirectionUp)
        rule.waitForText("24 Horas  ·  2/5")
        // The YouTube channel's streams stay with it: the HLS channel shows none, and ▶ switches none.
        key(Key.DirectionRight)
        // Lets the Right key take effect before asserting that neither YouTube title appeared.
        rule.waitForIdle()
        assertFalse(rule.shows("Noticias Chile en vivo") || rule.shows("Solo miembros"))
        // Channel keys step through the same order as Up: from 2/5 to 3/5 and back.
        key(Key.ChannelUp)
        rule.waitForText("Deportes Chile  ·  3/5")
        key(Key.ChannelDown)
        rule.waitForText("24 Horas  ·  2/5")
    }

    @Test
    fun theGuideShowsTheRowAndItsPagesPlayAnotherSection() {
        openChile("24 Horas")
        rule.waitForText("24 Horas  ·  2/5")
        // The guide hides by itself a few seconds after its last key, so each step checks at once.
        key(Key.DirectionDown)
        rule.onNodeWithText("News · 2").assertExists()
        // The playing card is second in its row: one ◀ reaches the first card, the next opens the pages.
        key(Key.DirectionLeft)
        key(Key.DirectionLeft)
        rule.onNodeWithText("Sections").assertExists()
        // Picking another section from the pages plays its channel, first of two in that row.
        rule.onNodeWithText("Mexico").performClick()
        rule.onNodeWithText("Canal México", substring = true).performClick()
        rule.waitForText("Canal México  ·  1/2")
    }

    @Test
    fun captionsAndFavouriteToggleFromTheOptions() {
        openChile("24 Horas")
        rule.waitForText("24 Horas  ·  2/5")
        key(Key.DirectionCenter)
        rule.waitForText("Captions: off").performClick()
        rule.waitForText("Captions: on")
        // The toggle is stored, not only shown.
        assertTrue(CaptionsPreference(AppRule.context).get())
        rule.onNodeWithText("☆ Add to favourites").performClick()
        rule.waitForText("★ 24 Horas  ·  2/5")
        // The favourite is saved under the channel id, and the title gains a star.
        assertEquals(listOf("cl-24h"), FavoritesPreference(AppRule.context).get())
    }

    @Test
    fun backReturnsToTheCardThatOpenedItAndTheWatchTimeIsSent() {
        openChile("24 Horas")
        rule.waitForText("24 Horas  ·  2/5")
        pressBack()
        rule.waitForText("🇨🇱  Chile")
        // Focus may land after the page appears, so the focus check is retried until it passes or
        // five seconds run out.
        rule.waitUntil(5_000) { runCatching { rule.onNodeWithText("24 Horas", substring = true).assertIsFocused() }.isSuccess }
        // Moving the activity to CREATED stops it, which is expected to send play_end; the type is
        // compared as JSON text, quotes included.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.waitUntil(10_000) { app.server.analytics.any { it["type"].toString() == "\"play_end\"" } }
    }
}
