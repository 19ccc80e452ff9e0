/*
 * Robolectric tests for the data repositories and Analytics against a FeedServer that each test
 * starts and closes. Repositories serve their bundled data until a fetch succeeds, then keep the
 * fetched copy; the server's failing list makes chosen files fail to test that path. Analytics
 * sends queued events on flush in the background, so its test sleeps and polls.
 */
package com.eltavex.canales.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.eltavex.canales.server.FeedServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = FeedServer().use()

    @After
    fun stop() = server.close()

    @Test
    fun catalogIsBundledThenTheServersIsCachedAndAFailureKeepsIt() = runBlocking {
        val repository = ChannelRepository(context)
        assertEquals(1, repository.loadLocal().version)
        // The server copy is version 2 and replaces the bundled version 1 in the cache.
        assertEquals(2, repository.fetchRemote()?.version)
        assertEquals(2, repository.loadLocal().version)
        server.failing += "channels.json"
        // A failed fetch returns null and leaves the cached version 2 in place.
        assertNull(repository.fetchRemote())
        assertEquals(2, repository.loadLocal().version)
    }

    @Test
    fun promosAndEventsAreBundledThenTheServers() = runBlocking {
        val promos = PromoRepository(context)
        assertEquals(listOf("p1", "p2"), promos.loadLocal().map { it.id })
        assertEquals(3, promos.fetchRemote()?.size)
        assertEquals(3, promos.loadLocal().size)
        val events = EventsRepository(context)
        assertEquals(1, events.loadLocal().version)
        val fetched = events.fetchRemote()!!
        // The fetched feed holds at least one event live at the current time.
        assertTrue(fetched.events.any { it.isLive(System.currentTimeMillis()) })
        assertEquals(2, events.loadLocal().version)
    }

    @Test
    fun releaseIsOfferedAndADownloadFailingItsChecksumIsRefused() = runBlocking {
        val updates = UpdateRepository(context)
        val release = updates.fetchLatest()!!
        assertTrue(release.isNewer)
        var progress = 0f
        val apk = updates.download(release) { progress = it }
        // The file's length matches the advertised size and progress ends at 1.
        assertEquals(release.sizeBytes, apk.length())
        assertEquals(1f, progress)
        try {
            // The changed sha256 must make download throw with reason CHECKSUM.
            updates.download(release.copy(sha256 = "0".repeat(64))) {}
            fail("a wrong checksum must be refused")
        } catch (e: UpdateException) {
            assertEquals(UpdateException.Reason.CHECKSUM, e.reason)
        }
        // A failing download is reported with reason SERVER, not CHECKSUM.
        server.failing += "canales.apk"
        try {
            updates.download(release) {}
            fail("a failed download must be refused")
        } catch (e: UpdateException) {
            assertEquals(UpdateException.Reason.SERVER, e.reason)
        }
    }

    @Test
    fun offAirChannelsComeFromTheLiveStatus() = runBlocking {
        val catalog = ChannelRepository(context).fetchRemote()!!
        // Of the fetched catalog, only mx-noticias is off air according to the live status.
        assertEquals(setOf("mx-noticias"), offlineChannelIds(catalog))
        assertEquals(listOf("chilemembers"), LiveStatusFeed.membersOnly("UCchilelive0000000000001").map { it.videoId })
        assertEquals("worldlive01", YouTubeLiveResolver.currentLiveVideoId("UCworldlive000000000001"))
    }

    @Test
    fun analyticsSendsNothingWithoutConsentAndKeepsEventsWhenSendingFails() {
        // Without consent, tracked events are not sent; the sleep gives a background flush time to
        // arrive.
        Analytics.setConsent(false)
        Analytics.track("ignored")
        Analytics.flush()
        Thread.sleep(300)
        assertTrue(server.analytics.isEmpty())

        Analytics.setConsent(true)
        Analytics.track("open", "cl-24h", 1.5, mapOf("favorites" to listOf("a"), "n" to 2))
        // This address makes the next flush fail, and the event must stay queued through it.
        System.setProperty("canales.server", "http://127.0.0.1:1")
        Analytics.flush()
        Thread.sleep(500)
        // use() again sends requests back to the server, so the second flush delivers the kept
        // event.
        server.use()
        Analytics.flush()
        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to five seconds because sending happens off this thread.
        while (server.analytics.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(listOf("\"open\""), server.analytics.map { it["type"].toString() })
        // Props are sent as a JSON object, with lists and numbers kept.
        assertEquals("{\"favorites\":[\"a\"],\"n\":2}", server.analytics.single()["props"].toString())
    }
}
