/*
 * Robolectric UI tests of the Classics page, run through MainActivity against the feed server that
 * AppRule starts. Each test opens the page from home, then checks film details, playback with
 * saved progress, and cine channels that play a schedule and zap with the arrow keys. Saved
 * progress is read back through ClassicProgress to tie what the player did to what the page
 * offers.
 */
package com.eltavex.canales

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.espresso.Espresso.pressBack
import com.eltavex.canales.data.AppLanguage
import com.eltavex.canales.data.ChannelRepository
import com.eltavex.canales.data.ClassicProgress
import com.eltavex.canales.data.cineSlotAt
import com.eltavex.canales.data.title
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClassicsTest {
    /**
     * Order 0 makes the server start and preferences get written before the order 1 rule launches
     * the activity.
     */
    @get:Rule(order = 0) val app = AppRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waiting for the News header first ensures home has loaded before the nav icon is clicked.
     */
    private fun openClassics() {
        rule.waitForText("📰  News")
        rule.onNodeWithText("🎬").performClick()
        rule.waitForText("🎬  Classics")
    }

    /**
     * Sends one key press to the root so it reaches whatever node holds focus.
     */
    private fun key(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    @Test
    fun theClassicsPageShowsGenresAndCineChannelsAndAFilmOpensItsDetails() {
        openClassics()
        rule.waitForText("🎭  Drama")
        assertTrue(rule.shows("😂  Comedy"))
        assertTrue(rule.shows("🎬  Silent Cinema", substring = true))
        rule.onNodeWithText("Nosferatu").performClick()
        rule.waitForText("Nosferatu (1922)")
        assertTrue(rule.shows("An estate agent travels to Transylvania."))
        assertTrue(rule.shows("Public domain"))
        assertTrue(rule.shows("Play"))
    }

    @Test
    fun aFilmPlaysSeeksAndItsPositionIsOfferedNextTime() {
        // 600,000 ms is ten minutes, which the details must offer as "Resume at 10:00"; the
        // activity is recreated after the write so the page is built with the value stored.
        ClassicProgress(AppRule.context).set("nosferatu", 600_000L, 5_640_000L)
        rule.activityRule.scenario.recreate()
        openClassics()
        rule.onNodeWithText("Nosferatu").performClick()
        rule.waitForText("Resume at 10:00").performClick()
        // A film with a video URL plays through ExoPlayer. (Robolectric has no video decoder, so
        // the player ends and closes by itself once it has loaded.) At its end it starts over.
        rule.waitUntil(10_000) {
            // waitForIdle inside the poll lets composition and playback advance between checks of
            // the server's request log.
            rule.waitForIdle()
            app.server.requests.any { it == "/hls/nosferatu.m3u8" }
        }
        rule.waitForText("🎬  Classics")
        // Reaching the end resets the stored position to zero, so no resume is offered for this
        // film.
        assertEquals(0L, ClassicProgress(AppRule.context).get("nosferatu"))
        // A YouTube film: seven steps of 10 s forward, then Back keeps the position.
        rule.waitForText("The General").performClick()
        rule.waitForText("Play").performClick()
        rule.waitForText("The General (1926)")
        // Seven steps of 10 s give 70,000 ms, which is what must be stored and later shown as
        // "Resume at 1:10".
        repeat(7) { key(Key.DirectionRight) }
        pressBack()
        rule.waitForText("🎬  Classics")
        assertEquals(70_000L, ClassicProgress(AppRule.context).get("general"))
        rule.onNodeWithText("The General").performClick()
        rule.waitForText("Resume at 1:10")
    }

    @Test
    fun aCineChannelPlaysTheScheduledFilmZapsAndBackReturnsToItsTile() {
        openClassics()
        rule.waitForText("🎬  Silent Cinema", substring = true).performClick()
        val catalog = ChannelRepository(AppRule.context).loadLocal()
        // Works out from the bundled catalog which film the first cine channel schedules right
        // now; the !! fails the test if no slot covers this moment.
        val film = cineSlotAt(catalog.cineChannels[0], catalog.classics.associateBy { it.id }, System.currentTimeMillis())!!.classic
        // The scheduled film: a YouTube one shows its title; one with a video URL is loaded by
        // ExoPlayer (which, without decoders here, ends at once and lets the loop move on).
        if (film.youtubeVideoId != null) {
            rule.waitForText(film.title(AppLanguage.EN), substring = true)
        } else {
            rule.waitUntil(10_000) {
                rule.waitForIdle()
                // Only the path of the film's URL is compared, because the server records request
                // paths.
                app.server.requests.any { it == URI(film.videoUrl).path }
            }
        }
        rule.waitForText("🎬  Silent Cinema · ▲▼")
        // Down zaps to the next channel, whose header must then show the comedy channel.
        key(Key.DirectionDown)
        rule.waitForText("😂  Comedy Cinema · ▲▼")
        pressBack()
        rule.waitForText("🎬  Classics")
        // Back must return focus to the tile of the channel last zapped to; the assertion is
        // retried for up to 5 s.
        rule.waitUntil(5_000) { runCatching { rule.onNodeWithText("😂  Comedy Cinema", substring = true).assertIsFocused() }.isSuccess }
    }
}
